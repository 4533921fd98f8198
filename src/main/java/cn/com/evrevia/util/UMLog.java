package cn.com.evrevia.util;

import android.util.Log;

/**
 * Logger of the number attribution lookups: bugs at error level, the rest at info level.
 */
public class UMLog {

	private static final String TAG = "UMLog";

	private static UMLog instance;

	private UMLog() {
	}

	public static synchronized UMLog getInstance() {
		if (instance == null) {
			instance = new UMLog();
		}
		return instance;
	}

	public void logBug(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public void logInfo(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
