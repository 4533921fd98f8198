/*
 * One logger shared through getInstance that sends every message to android.util.Log under a fixed
 * tag. The short names d and i, and logInfo, forward to debug and info. log writes at verbose
 * level.
 */
package cn.com.evrevia.util;

import android.util.Log;

/**
 * The project's logger: one shared instance writing to android.util.Log under one tag.
 * setEnabled(false) silences every level.
 */
public class Logger2 {

	private static final String TAG = "evrevia";

	private static Logger2 instance;

	/**
	 * Static, so setEnabled affects every caller at once; logging starts switched on.
	 */
	private static boolean enabled = true;

	private Logger2() {
	}

	public static synchronized Logger2 getInstance() {
		if (instance == null) {
			instance = new Logger2();
		}
		return instance;
	}

	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	public void d(String msg) {
		debug(msg);
	}

	public void debug(String msg) {
		if (enabled) {
			// String.valueOf turns a null message into "null" instead of passing null to Log.
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public void i(String msg) {
		info(msg);
	}

	public void info(String msg) {
		if (enabled) {
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public void log(String msg) {
		if (enabled) {
			Log.v(TAG, String.valueOf(msg));
		}
	}

	public void logInfo(String msg) {
		info(msg);
	}

	public void error(String msg) {
		if (enabled) {
			Log.e(TAG, String.valueOf(msg));
		}
	}
}
