/*
 * Mutable record of a login response, filled through setters and read through getters; every field
 * starts null except errorFlag, which starts false.
 */
package com.lenovo.lsf.lenovoid.data2;

public final class LoginResultInfo {
	private String username;
	private String userId;
	private String tgtData;
	private String screenName;
	private String profileUrl;
	/**
	 * errorFlag is public and has no accessors, unlike the other fields, so callers set and read
	 * it directly.
	 */
	public boolean errorFlag;
	private String resultData;
	/**
	 * ttl is stored as a string and is never parsed into a number here.
	 */
	private String ttl;
	/**
	 * extraData has a setter only, and toString leaves it out.
	 */
	private String extraData;

	@Override
	public final String toString() {
		// Prints userId, username, tgtData, ttl, screenName, profileUrl, errFlag and resultData,
		// quoting each string; a null field prints as the word null, for example userId='null'.
		return "LoginResultInfo{userId='" + this.userId + '\''
				+ ", username='" + this.username + '\'' + ", tgtData='"
				+ this.tgtData + '\'' + ", ttl='" + this.ttl + '\''
				+ ", screenName='" + this.screenName + '\'' + ", profileUrl='"
				+ this.profileUrl + '\'' + ", errFlag=" + this.errorFlag
				+ ", resultData='" + this.resultData + '\'' + '}';
	}

	public final String getUsername() {
		return this.username;
	}

	public final void setUsername(String username) {
		this.username = username;
	}

	public final String getResultData() {
		return this.resultData;
	}

	public final void setResultData(String resultData) {
		this.resultData = resultData;
	}

	public final String getUserId() {
		return this.userId;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}

	public final String getTgtData() {
		return this.tgtData;
	}

	public final void setTgtData(String tgtData) {
		this.tgtData = tgtData;
	}

	public final String getTtl() {
		return this.ttl;
	}

	public final void setTtl(String ttl) {
		this.ttl = ttl;
	}

	public final String getScreenName() {
		return this.screenName;
	}

	public final void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public final String getProfileUrl() {
		return this.profileUrl;
	}

	public final void setProfileUrl(String profileUrl) {
		this.profileUrl = profileUrl;
	}

	public final void setExtraData(String extraData) {
		this.extraData = extraData;
	}
}
