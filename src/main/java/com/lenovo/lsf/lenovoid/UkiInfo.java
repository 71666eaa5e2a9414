package com.lenovo.lsf.lenovoid;

/**
 * Profile ("UKI") info: the error code (null on success), alias, gender and avatar URL.
 */
public final class UkiInfo {
	/**
	 * Also set to the "USS-" code of the ticket request when no ticket could be had; alias, gender
	 * and avatar are then null.
	 */
	private final String errorcode;
	private final String alias;
	private final String gender;
	private final String avatar;

	public UkiInfo(String errorcode, String alias, String gender, String avatar) {
		this.errorcode = errorcode;
		this.alias = alias;
		this.gender = gender;
		this.avatar = avatar;
	}

	public final String getErrorcode() {
		return this.errorcode;
	}

	public final String getAlias() {
		return this.alias;
	}

	public final String getGender() {
		return this.gender;
	}

	public final String getAvatar() {
		return this.avatar;
	}
}
