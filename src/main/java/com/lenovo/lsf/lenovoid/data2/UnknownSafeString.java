/*
 * SafeString whose getValue ignores the stored value and always returns one fixed message.
 */
package com.lenovo.lsf.lenovoid.data2;

final class UnknownSafeString extends SafeString {
	UnknownSafeString(String value) {
		super(value);
	}

	@Override
	public final String getValue() {
		return "未知异常";
	}
}
