/*
 * Reads and writes values in the app's private SharedPreferences file named by prefsName, fetched
 * from the application context on each call. Getters fall back to fixed defaults (false, null or
 * 0) unless a default is passed, and every writer commits synchronously. putEncryptedStrings and
 * getDecryptedString store string values as hex text encrypted through DesUtil and read them back
 * decrypted.
 */
package cn.com.evrevia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.crypto.DesUtil;

import java.io.UnsupportedEncodingException;

public final class PrefsUtil2 {

	/**
	 * Name of the preferences file that every method here reads or writes.
	 */
	private static String prefsName = "record";
	private static String cacheName = "cache";

	private static SharedPreferences getPrefs() {
		// MODE_PRIVATE limits the file to this app; Android returns the same SharedPreferences
		// instance for the same name, so repeated lookups are cheap.
		return MyApplication.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	/**
	 * 获取持久偏好值
	 * @param key
	 * @return
	 */
	public static boolean getBoolean3(String key) {
		return getPrefs().getBoolean(key, false);
	}

	/**
	 * 获取持久偏好值
	 * @param key
	 * @param def
	 * @return
	 */
	public static boolean getBoolean2(String key, boolean def) {
		return getPrefs().getBoolean(key, def);
	}

	/**
	 * 获取持久偏好值
	 * @param key
	 * @return
	 */
	public static String getString2(String key) {
		return getPrefs().getString(key, null);
	}

	/**
	 * 获取持久偏好值
	 * @param key
	 * @return
	 */
	public static boolean getBoolean(String key) {
		return getPrefs().getBoolean(key, false);
	}

	/**
	 * 获取持久偏好值
	 * @param key
	 * @param def
	 * @return
	 */
	public static boolean getBoolean(String key, boolean def) {
		return getPrefs().getBoolean(key, def);
	}

	/**
	 * 获取持久偏好值
	 * @param key
	 * @return
	 */
	public static String getString(String key) {
		return getPrefs().getString(key, null);
	}

	/**
	 * 获取持久偏好值
	 * @param key
	 * @return
	 */
	public static String getDecryptedString(String key) {
		// Returns null when the key is absent; if decryption throws, the raw stored text is
		// returned instead of failing.
		String value = getPrefs().getString(key, null);

		try {
			if (value != null) {
				return DesUtil.decryptFromHex(value);
			}
		} catch (Exception e) {
		}

		return value;
	}

	/**
	 * 获取持久偏好值
	 * @param key
	 * @return
	 */
	public static int getInt2(String key) {
		return getPrefs().getInt(key, 0);
	}

	/**
	 * 获取持久偏好值
	 * @param key
	 * @return
	 */
	public static int getInt3(String key, int def) {
		return getPrefs().getInt(key, def);
	}

	/**
	 * 获取持久偏好值
	 * @param key
	 * @return
	 */
	public static Long getLong2(String key) {
		// The primitive long is boxed, so the result is never null.
		return getPrefs().getLong(key, 0L);
	}

	/**
	 * 存储持久偏好值
	 * @param key
	 * @param obj
	 */
	public static void putBoolean(String key, Boolean obj) {
		Editor ed = getPrefs().edit();
		// obj must not be null, since it is unboxed for putBoolean.
		ed.putBoolean(key, obj);
		// commit writes to disk on the calling thread and blocks until it finishes.
		ed.commit();
	}

	/**
	 * 存储持久偏好值
	 * @param key
	 * @param obj
	 */
	public static void putInt(String key, int obj) {
		Editor ed = getPrefs().edit();
		ed.putInt(key, obj);
		ed.commit();
	}

	/*
	 * 存储持久偏好值
	 */
	public static void putLong(String key, Long obj) {
		Editor ed = getPrefs().edit();
		// obj must not be null, since it is unboxed for putLong.
		ed.putLong(key, obj);
		ed.commit();
	}

	/*
		* 存储持久偏好值
		*/
	public static void putStrings(String... strings) {
		// Arguments are key/value pairs: putStrings("a", "1", "b", "2") stores a=1 and b=2 in one
		// commit; an odd count throws ArrayIndexOutOfBoundsException on the last key.
		Editor editor = getPrefs().edit();
		for (int i = 0, len = strings.length; i < len; i = i + 2)
			editor.putString(strings[i], strings[i+1]);
		editor.commit();
	}

	/*
		* 存储加密的持久偏好值
		*/
	public static void putEncryptedStrings(String... strings) {
		// Same pairing as putStrings, but each value is encrypted to hex first; a pair whose
		// encryption throws UnsupportedEncodingException is skipped, and the rest are still
		// committed.
		Editor editor = getPrefs().edit();
		for (int i = 0, len = strings.length; i < len; i = i + 2)
			try {
				String str = DesUtil.encryptToHex(strings[i+1]);
				editor.putString(strings[i], str);
			} catch (UnsupportedEncodingException e) {
			}
		editor.commit();
	}

	/*
     * 移除持久偏好值
     */
	public static void remove(String name) {
		// Removing a key that is absent has no effect, and commit still runs.
		Editor ed = getPrefs().edit();
		ed.remove(name);
		ed.commit();
	}
}
