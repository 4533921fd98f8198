package cn.com.evrevia.httpitf;

import com.lidroid.xutils.a_2;

public class ItfFactory {
	private static ItfFactory mInstance;
	private a_2 mHttpUtils;

	private ItfFactory() {
	}

	public static ItfFactory getInstance() {
		if (mInstance == null) {
			synchronized (ItfFactory.class) {
				if (mInstance == null) {
					mInstance = new ItfFactory();
				}
			}
		}
		return mInstance;
	}

	public a_2 getHttpUtils() {
		if (mHttpUtils == null) {
			synchronized (ItfFactory.class) {
				if (mHttpUtils == null) {
					mHttpUtils = new a_2();
				}
			}
		}
		return mHttpUtils;
	}
}
