/*
 * Holds one process-wide HttpUtils client. getInstance lazily creates the factory and getHttpUtils
 * lazily creates the client, each re-checking for null inside a lock on the class so a racing
 * second caller finds the first object instead of building another.
 */
package cn.com.evrevia.httpitf;

import com.lidroid.xutils.HttpUtils;

public class ItfFactory {
	private static ItfFactory mInstance;
	private HttpUtils mHttpUtils;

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

	public HttpUtils getHttpUtils() {
		if (mHttpUtils == null) {
			synchronized (ItfFactory.class) {
				if (mHttpUtils == null) {
					mHttpUtils = new HttpUtils();
				}
			}
		}
		return mHttpUtils;
	}
}
