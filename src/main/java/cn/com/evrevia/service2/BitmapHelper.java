package cn.com.evrevia.service2;

import android.content.Context;

import cn.com.evrevia.R;
import cn.com.evrevia.app.MyApplication;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.a_2;

public class BitmapHelper {
	private Context context;
	private BitmapUtils bitmapUtils;
	private a_2 cache;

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
			bitmapUtils.a(R.drawable.yellowpage_navigation_banner_default_icon);
			bitmapUtils.b(R.drawable.yellowpage_navigation_banner_default_icon);
		}

		return bitmapUtils;
	}

	public a_2 getCache() {
		if (cache == null) {
			cache = new a_2();
		}

		return cache;
	}
}
