/*
 * Mutable record of a Uki lookup result: an error string plus profile fields such as gender,
 * nickname, address, birthday, and first and last name, all starting null.
 */
package com.lenovo.lsf.lenovoid.data2;

public final class UkiResult {
	private String error;
	/**
	 * username has a setter but no getter and appears only through toString.
	 */
	private String username;
	private String gender;
	private String nickname;
	private String address;
	private String birthday;
	/**
	 * firstName and lastName have plain getters and setters and are read back unchanged.
	 */
	private String firstName;
	private String lastName;

	public final String getError() {
		return this.error;
	}

	public final void setError(String error) {
		this.error = error;
	}

	public final void setUsername(String username) {
		this.username = username;
	}

	public final String getGender() {
		return this.gender;
	}

	public final void setGender(String gender) {
		this.gender = gender;
	}

	public final String getNickname() {
		return this.nickname;
	}

	public final void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public final String getFirstName() {
		return this.firstName;
	}

	public final String getAddress() {
		return this.address;
	}

	public final void setAddress(String address) {
		this.address = address;
	}

	public final String getLastName() {
		return this.lastName;
	}

	public final String getBirthday() {
		return this.birthday;
	}

	public final void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public final void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public final void setLastName(String lastName) {
		this.lastName = lastName;
	}

	@Override
	public final String toString() {
		// The output is labelled UKIResult and quotes every field, so null fields show as 'null',
		// for example error='null' and username='null'.
		return "UKIResult{error='" + this.error + '\''
				+ ", username='" + this.username + '\'' + ", gender='"
				+ this.gender + '\'' + ", nickname='" + this.nickname + '\''
				+ ", address='" + this.address + '\'' + ", birthday='"
				+ this.birthday + '\'' + ", firstName='" + this.firstName
				+ '\'' + ", lastName='" + this.lastName + '\'' + '}';
	}
}
