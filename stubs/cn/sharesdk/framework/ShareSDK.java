// Stand-in for ShareSDK's ShareSDK: one Platform object per platform name for the whole process.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();
	private static Context appContext;
	private static int connTimeout;
	private static int readTimeout;

	public static void initSDK(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * Only stored in this stub and read by nothing, whereas ShareSDK applies these timeouts to its
	 * network requests.
	 */
	public static void setConnTimeout(int timeout) {
		connTimeout = timeout;
	}

	public static void setReadTimeout(int timeout) {
		readTimeout = timeout;
	}

	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			platforms.put(name, platform);
		}
		return platform;
	}

	public static Platform getPlatform(Context context, String name) {
		initSDK(context);
		return getPlatform(name);
	}
}
