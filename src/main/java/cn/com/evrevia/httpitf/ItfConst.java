/*
 * Shared interface constants: DES key and IV strings, a mutable static sUseDes toggle and a
 * mutable KEY string.
 */
package cn.com.evrevia.httpitf;

public class ItfConst {
	public static final String DES_KEY = "CHANGEME";
	public static final String DES_IV = "talke!@3";

	public static boolean sUseDes = true;

	public static String KEY = "talker";
}
