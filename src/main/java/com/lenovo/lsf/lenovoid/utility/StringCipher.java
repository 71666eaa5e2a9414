package com.lenovo.lsf.lenovoid.utility;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, so the same text and key always give the same result, which the database lookups
 * rely on) with a key derived from a key string, as Base64 text.
 */
public final class StringCipher {
	/**
	 * Key of the server's encrypted values: the realm they are asked for (see getSdkCode).
	 */
	private static final String SERVER_KEY = "sdk.passport.example";

	private static Cipher cipher(int mode, String key) throws Exception {
		// Any key string works: its SHA-256 is cut to the first 16 bytes, giving an AES-128 key.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"));
		return cipher;
	}

	/**
	 * Null stays null.
	 */
	public static String encrypt(String plain, String key) {
		if (plain == null)
			return null;
		try {
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key)
					.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			// Encryption failures give null, the same result as a null input.
			return null;
		}
	}

	/**
	 * Text that does not decrypt is returned as it is.
	 */
	public static String decrypt(String cipherText, String key) {
		if (cipherText == null)
			return null;
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, key)
					.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			// A value that was never encrypted passes through unchanged. A caller cannot tell that
			// apart from a failed decryption.
			return cipherText;
		}
	}

	public static String decrypt(String cipherText) {
		return decrypt(cipherText, SERVER_KEY);
	}
}
