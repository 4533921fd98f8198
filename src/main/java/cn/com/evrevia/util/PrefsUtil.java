/*
 * Static accessors for the private preferences file named by prefsName, each taking the caller's
 * Context. Reads give false, null or the caller's default for missing keys. The generic put
 * chooses the stored type from the value's runtime class. Every setter opens its own editor and
 * commits one key.
 */
package cn.com.evrevia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Context-taking access to the same private preferences file PrefsUtil2 uses. Every write
 * commits synchronously.
 */
public final class PrefsUtil {

	private static String prefsName = "record";

	/**
	 * Looked up on every call; the framework keeps one SharedPreferences instance per file name,
	 * so repeated lookups reuse it.
	 */
	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key) {
		return getPrefs(context).getBoolean(key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean def) {
		return getPrefs(context).getBoolean(key, def);
	}

	public static boolean getFlag(Context context, String key) {
		return getPrefs(context).getBoolean(key, false);
	}

	public static long getLong(Context context, String key, long def) {
		return getPrefs(context).getLong(key, def);
	}

	public static String getString(Context context, String key) {
		return getPrefs(context).getString(key, null);
	}

	/**
	 * 获取持久偏好值（任意类型，以字符串返回）
	 */
	public static String getValue(Context context, String key) {
		// getAll holds values of any stored type, so an int 5 comes back as "5" and a boolean as
		// "true".
		Object value = getPrefs(context).getAll().get(key);
		return value == null ? null : String.valueOf(value);
	}

	public static void put(Context context, String key, boolean value) {
		putBoolean(context, key, value);
	}

	/**
	 * 存储持久偏好值; null 移除该键
	 */
	public static void put(Context context, String key, Object value) {
		Editor ed = getPrefs(context).edit();
		// A null value removes the key rather than storing null.
		if (value == null) {
			ed.remove(key);
		} else if (value instanceof Boolean) {
			ed.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			ed.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			ed.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			ed.putFloat(key, (Float) value);
		} else {
			// Types without their own branch, such as Double, are stored as text: 2.5d becomes
			// "2.5" and reads back through getString or getValue.
			ed.putString(key, String.valueOf(value));
		}
		// commit writes synchronously on the calling thread, and its boolean result is ignored.
		ed.commit();
	}

	public static void putBoolean(Context context, String key, boolean value) {
		Editor ed = getPrefs(context).edit();
		ed.putBoolean(key, value);
		ed.commit();
	}

	public static void putInt(Context context, String key, int value) {
		Editor ed = getPrefs(context).edit();
		ed.putInt(key, value);
		ed.commit();
	}

	public static void putLong(Context context, String key, long value) {
		Editor ed = getPrefs(context).edit();
		ed.putLong(key, value);
		ed.commit();
	}

	public static void putString(Context context, String key, String value) {
		Editor ed = getPrefs(context).edit();
		ed.putString(key, value);
		ed.commit();
	}
}
