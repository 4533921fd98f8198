/*
 * Encrypts and decrypts bytes with DES under one key derived from the static desKey string. It
 * also converts bytes to and from lowercase hex so that ciphertext can be carried as text.
 * encryptToHex runs a string through encrypt and then bytesToHex, and decryptFromHex undoes it
 * with hexToBytes, decrypt and new String. Both cipher methods pass the key bytes through
 * toDesKey.
 */
package cn.com.evrevia.crypto;

import java.io.UnsupportedEncodingException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesUtil {
    private static String desKey = "DES_KEY_PLACEHOLDER";
	/**
	 * @param src
	 *            加密数据
	 * @return byte[]
	 * @throws UnsupportedEncodingException
	 */
	public static byte[] encrypt(byte[] src) throws UnsupportedEncodingException {
	    byte[] result = null;
	    byte[] key=desKey.getBytes();
	    if (src != null && key != null)  {
	        try {
	            // Only the algorithm is named, so the provider's default mode and padding apply,
	            // and both sides must share them.
	            Cipher cipher = Cipher.getInstance("DES");
	            cipher.init(Cipher.ENCRYPT_MODE, toDesKey(key));
	            result = cipher.doFinal(src);
	        } catch (Exception e) { }
	    }
	    return result;
	}
	/**
	 * @param src
	 *            解密数据
	 * @return byte[]
	 * @throws UnsupportedEncodingException
	 */
	public static byte[] decrypt(byte[] src) throws UnsupportedEncodingException {
	    byte[] result = null;
	    byte[] key=desKey.getBytes();
	    if (src != null && key != null)  {
	        try {
	            Cipher cipher = Cipher.getInstance("DES");
	            cipher.init(Cipher.DECRYPT_MODE, toDesKey(key));
	            result = cipher.doFinal(src);
	        } catch (Exception e) {
	            // A wrong key, bad padding or a length that is not a multiple of the 8-byte block
	            // all end as a null result.
	            result = null;
	        }
	    }
	    return result;
	}

	public static String bytesToHex(byte[] bytes) {
		String hex = "";
		for ( int i = 0; i < bytes.length; i++ )
		{
			// Masking with 0xFF drops sign extension, and single digits get a leading zero, so
			// (byte)-1 gives "ff" and 10 gives "0a".
			String stmp = Integer.toHexString( bytes[i] & 0xFF );
			if ( stmp.length() == 1 )
			{
				hex += ("0" + stmp);
			}
			else
			{
				hex += stmp;
			}
		}
		return hex;
	}

	public static byte[] hexToBytes(String str) {
	    if (str == null) {
	        return null;
	    }
	    str = str.trim();
	    int len = str.length();
	    // Null, blank or odd-length input returns null, as does any pair that fails to parse;
	    // "0aff" gives {10, -1}, since decode yields 255 and the cast wraps it.
	    if (len == 0 || len % 2 == 1) {
	        return null;
	    }
	    byte[] b = new byte[len / 2];
	    try {
	        for (int i = 0; i < str.length(); i += 2) {
	            b[i / 2] = (byte) Integer.decode("0x" + str.substring(i, i + 2)).intValue();
	        }
	        return b;
	    } catch (Exception e) {
	        return null;
	    }
	}

	/**
	 * Copies at most the first eight key bytes, and a shorter key is zero-filled, so a five-byte
	 * key leaves bytes 5 to 7 as zero.
	 */
	public static Key toDesKey(byte[] key) {
	    byte[] dest = new byte[8];
	    for (int i = 0; i < key.length && i < dest.length; i++) {
	        dest[i] = key[i];
	    }
	    Key secretKey = new SecretKeySpec(dest, "DES");
	    return secretKey;
	}


	public static String decryptFromHex(String strIn) throws Exception{
        String result = "";
        try {
            // A null from hexToBytes or decrypt makes new String throw, so every failure leaves as
            // the wrapped exception.
            result = new String(decrypt(hexToBytes(strIn)));
        } catch (Exception e) {
            throw new Exception("Decryption failed", e);
        }
        return result;
    }

	public static String encryptToHex(String strIn) throws UnsupportedEncodingException {
		return bytesToHex(encrypt(strIn.getBytes()));
    }
}
