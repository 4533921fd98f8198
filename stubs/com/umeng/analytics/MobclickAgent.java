// Stand-in for the Umeng analytics SDK's MobclickAgent: events and page/session tracking record nothing;
// online config answers from the properties file named by system property "evrevia.onlineconfig"
// (no file or no key: "", i.e. unset).
package com.umeng.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Properties;

public class MobclickAgent {
	private static UmengOnlineConfigureListener onlineConfigureListener;

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
	}

	public static String getConfigParams(Context context, String key) {
		return loadOnlineConfig().getProperty(key, "");
	}

	/**
	 * Loads the local file and, as the online service does when data arrives, hands the values to the
	 * listener registered at that moment (posted to the main thread). Nothing is delivered when the file
	 * is missing or empty.
	 */
	public static void updateOnlineConfig(Context context) {
		final Properties props = loadOnlineConfig();
		if (props.isEmpty()) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengOnlineConfigureListener listener = onlineConfigureListener;
				if (listener != null) {
					JSONObject data = new JSONObject();
					try {
						for (String name : props.stringPropertyNames()) {
							data.put(name, props.getProperty(name));
						}
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
					listener.onDataReceived(data);
				}
			}
		});
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
		onlineConfigureListener = listener;
	}

	private static Properties loadOnlineConfig() {
		Properties props = new Properties();
		String path = System.getProperty("evrevia.onlineconfig");
		if (path != null && path.length() > 0) {
			try {
				InputStream in = new FileInputStream(path);
				try {
					props.load(new InputStreamReader(in, "UTF-8"));
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// no file: every key is unset
			}
		}
		return props;
	}
}
