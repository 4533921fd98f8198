/*
 * Hashes the static salt followed by the input, encoded as UTF-8, with MD5, and renders the digest
 * through a sixteen-entry digit table as 32 hex characters.
 */
package cn.com.evrevia.crypto;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class Md5Util {

	private static byte[] hexDigits = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57,
			97, 98, 99, 100, 101, 102 };
	private static String salt = "SALT_PLACEHOLDER";

	public static String md5Hex(String strIn) throws UnsupportedEncodingException {
	    strIn = salt + strIn;
		if (null == strIn) return "";
		byte[] strbs = strIn.getBytes("utf-8");
		String retVal = "";
		try {
	        MessageDigest digest = MessageDigest.getInstance("MD5");
	        digest.update(strbs);
	        byte[] tmp = digest.digest();
	        retVal = toHex(tmp);
		} catch(Exception e) {

		}
		return retVal;
	}

	/**
	 * Writes each byte as two table entries, high nibble first, so 16 digest bytes give 32
	 * characters; the loop pads with "00" only below 16 characters, so 3 input bytes (6
	 * characters) get five pairs appended.
	 */
	public static String toHex(byte[] md5Bytes) {
		if (null == md5Bytes) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		int nSize = md5Bytes.length;
		for (int i = 0; i < nSize; i++) {
			sb.append((char) hexDigits[(md5Bytes[i] & 0xf0) >> 4]);
			sb.append((char) hexDigits[md5Bytes[i] & 0xf]);
		}
		while (sb.length() < 16) {
			sb.append("00");
		}
		return sb.toString();
	}
}
