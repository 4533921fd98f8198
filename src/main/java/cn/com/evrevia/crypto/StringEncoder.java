package cn.com.evrevia.crypto;

import java.io.UnsupportedEncodingException;

/**
 * Encodes a string as Base64 (basic alphabet, no line breaks) over its UTF-8 bytes.
 */
public class StringEncoder {

	public static String encode(String src) throws UnsupportedEncodingException {
		return java.util.Base64.getEncoder().encodeToString(src.getBytes("UTF-8"));
	}
}
