package cn.com.evrevia.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES/CBC/PKCS5Padding with the first 8 UTF-8 bytes of key and iv. Cipher text travels as Base64
 * (basic alphabet, no line breaks).
 */
public class DesCipher {

	private final SecretKeySpec keySpec;

	private final IvParameterSpec ivSpec;

	public DesCipher(String key, String iv) {
		this.keySpec = new SecretKeySpec(first8(key), "DES");
		this.ivSpec = new IvParameterSpec(first8(iv));
	}

	private static byte[] first8(String s) {
		byte[] src = s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		byte[] dest = new byte[8];
		System.arraycopy(src, 0, dest, 0, Math.min(src.length, 8));
		return dest;
	}

	public String encrypt(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(data));
	}

	/**
	 * Throws on text that is not Base64 (e.g. plain JSON) or not valid cipher text.
	 */
	public byte[] decrypt(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		return cipher.doFinal(java.util.Base64.getDecoder().decode(data));
	}
}
