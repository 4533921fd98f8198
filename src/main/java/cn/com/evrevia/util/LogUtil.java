/*
 * Both log forms end in an empty method body, so nothing is written.
 */
package cn.com.evrevia.util;

public class LogUtil {
	public static void log(String TAG, String info) {
	}

	public static void log(String info) {
		log("cn.com.evrevia", info);
	}
}
