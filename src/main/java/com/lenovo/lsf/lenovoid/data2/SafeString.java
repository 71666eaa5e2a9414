/*
 * Wraps a string; of maps null or empty input to the shared EMPTY instance, whose getValue returns
 * a fixed message instead of the empty string.
 */
package com.lenovo.lsf.lenovoid.data2;

import android.text.TextUtils;

public class SafeString {
	public static final SafeString EMPTY = new UnknownSafeString("");
	private String value;

	SafeString(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	public static SafeString of(String value) {
		if (TextUtils.isEmpty(value))
			return EMPTY;
		return new SafeString(value);
	}
}
