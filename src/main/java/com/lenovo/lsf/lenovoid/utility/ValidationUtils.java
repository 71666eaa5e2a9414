package com.lenovo.lsf.lenovoid.utility;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Input checks: an 11-digit mobile number starting with 1, an e-mail address, a password of 6
 * to 20 characters (old passwords: 1 to 20), a 6-digit SMS code.
 */
public final class ValidationUtils {
	/**
	 * matches() needs the whole text to fit, so this is exactly "1" and ten more digits:
	 * "12345678901" passes, "123456789012" fails.
	 */
	private static final Pattern PHONE = Pattern.compile("1\\d{10}");
	private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	private static final Pattern SMS_CODE = Pattern.compile("\\d{6}");

	/**
	 * Null never matches.
	 */
	private static boolean matches(Pattern pattern, String text) {
		return text != null && pattern.matcher(text).matches();
	}

	public static boolean isValidPhone(String text) {
		return matches(PHONE, text);
	}

	public static boolean isValidEmail(String text) {
		return matches(EMAIL, text);
	}

	public static boolean isValidPassword(String text) {
		// The length counts UTF-16 chars: 6 to 20 inclusive.
		return text != null && text.length() >= 6 && text.length() <= 20;
	}

	public static boolean isValidOldPassword(String text) {
		return text != null && text.length() >= 1 && text.length() <= 20;
	}

	public static boolean isValidSmsCode(String text) {
		return matches(SMS_CODE, text);
	}

	public static boolean isNotEmpty(String text) {
		return !TextUtils.isEmpty(text);
	}
}
