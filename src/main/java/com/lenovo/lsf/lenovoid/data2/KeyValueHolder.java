/*
 * Mutable holder for three strings (key, value and extra), with plain getters and setters and no
 * validation.
 */
package com.lenovo.lsf.lenovoid.data2;

public final class KeyValueHolder {
	private String key;
	private String value;
	private String extra;

	public final String getKey() {
		return this.key;
	}

	public final void setKey(String key) {
		this.key = key;
	}

	public final String getValue() {
		return this.value;
	}

	public final void setValue(String value) {
		this.value = value;
	}

	public final String getExtra() {
		return this.extra;
	}

	public final void setExtra(String extra) {
		this.extra = extra;
	}
}
