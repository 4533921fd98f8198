/*
 * Hashes text with the algorithms listed in Algorithm, which holds only MD5. The digest is
 * returned as two lower-case hex characters per byte.
 */
package cn.com.evrevia.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests as lower-case hex over the UTF-8 bytes of the text.
 */
public class DigestUtils {

	public enum Algorithm {
		MD5("MD5");

		private final String name;

		Algorithm(String name) {
			this.name = name;
		}
	}

	public static String hash(Algorithm algorithm, String text) {
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm.name);
			byte[] digest = md.digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Masking each nibble with 0xF keeps negative bytes from sign-extending; e.g. byte
				// -1 (0xFF) gives "ff".
				sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Turns the checked exception into an unchecked one, so callers need no try block.
			throw new IllegalStateException(e);
		}
	}
}
