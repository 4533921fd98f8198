/*
 * Static number parsers that trim the text and return 0 for null, empty or malformed input. A
 * result of 0 therefore cannot be told apart from a real zero.
 */
package cn.com.evrevia.util;

/**
 * Number parsing that never throws: empty or malformed text gives 0.
 */
public class IdParser {

	public static int toInt(String str) {
		if (EmptyUtils.isEmpty(str)) {
			return 0;
		}
		try {
			// Trimming lets " 42 " parse as 42; text beyond int range, such as "3000000000",
			// throws and gives 0.
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static int parse(String str) {
		return toInt(str);
	}

	public static int parseId(String str) {
		return toInt(str);
	}

	public static float toFloat(String str) {
		if (EmptyUtils.isEmpty(str)) {
			return 0;
		}
		try {
			return Float.parseFloat(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static float parseFloat(String str) {
		return toFloat(str);
	}
}
