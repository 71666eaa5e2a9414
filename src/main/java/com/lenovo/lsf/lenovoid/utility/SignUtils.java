/*
 * Hex digests of a text's UTF-8 bytes, MD5 through the shared instance.
 */
package com.lenovo.lsf.lenovoid.utility;

import java.security.MessageDigest;

/**
 * Request signatures: hex digests.
 */
public final class SignUtils {
	private static final SignUtils instance = new SignUtils();

	public static SignUtils getInstance() {
		return instance;
	}

	/**
	 * MD5 of the text, in hex.
	 */
	public final String hash(String text) {
		return digest(text, "MD5");
	}

	public static String digest(String data, String algorithm) {
		try {
			StringBuilder hex = new StringBuilder();
			// Each byte is masked to 0..255 and padded to two digits, so -1 becomes "ff" and 10
			// becomes "0a"; null data or an unknown algorithm throws inside the try and returns
			// null.
			for (byte b : MessageDigest.getInstance(algorithm).digest(data.getBytes("UTF-8")))
				hex.append(String.format("%02x", b & 0xFF));
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
