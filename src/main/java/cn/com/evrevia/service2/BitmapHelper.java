/*
 * Lazily builds and hands out one shared xUtils BitmapUtils, tied to the application context and
 * set to show the same default icon while loading and after a failed load, plus one shared
 * HttpUtils; getInstance creates the singleton on first use.
 */
package cn.com.evrevia.service2;

import android.content.Context;

import cn.com.evrevia.R;
import cn.com.evrevia.app.MyApplication;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;

public class BitmapHelper {
	private Context context;
	private BitmapUtils bitmapUtils;
	private HttpUtils cache;

	private static BitmapHelper instance;

	private BitmapHelper() {
		context = MyApplication.getInstance();
	}

	public static BitmapHelper getInstance() {
		if (instance == null) {
			instance = new BitmapHelper();
		}

		return instance;
	}

	public BitmapUtils getBitmapUtils() {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(context);
			bitmapUtils.configDefaultLoadingImage(R.drawable.yellowpage_navigation_banner_default_icon);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.yellowpage_navigation_banner_default_icon);
		}

		return bitmapUtils;
	}

	public HttpUtils getCache() {
		if (cache == null) {
			cache = new HttpUtils();
		}

		return cache;
	}
}
