/*
 * Plain mutable holder: every field starts null and is set one at a time through its setter, with
 * no check or conversion. A value the server left out stays null, and reading a field gives back
 * exactly the text that was set.
 */
package com.lenovo.lsf.lenovoid;

/**
 * The account's extra info from user/getUserExtraInfo; every value is the server's text ("true",
 * "false", ...), and errorCode holds the "USS-" code when the call failed.
 */
public final class UserExtraInfo {
	private String uid;
	private String thirdPartyName;
	/**
	 * Kept as text like the other flags, so a caller compares it against the server's "true"
	 * rather than reading a boolean.
	 */
	private String isHalf;
	private String userName;
	private String aliasName;
	private String enabled;
	private String verified;
	private String hasSafeQuestions;
	private String realNameAuthenticated;
	private String appkey;
	private String errorCode;

	public final void setUid(String uid) {
		this.uid = uid;
	}

	public final String getThirdPartyName() {
		return this.thirdPartyName;
	}

	public final void setThirdPartyName(String thirdPartyName) {
		this.thirdPartyName = thirdPartyName;
	}

	public final String getIsHalf() {
		return this.isHalf;
	}

	public final void setIsHalf(String isHalf) {
		this.isHalf = isHalf;
	}

	public final String getUserName() {
		return this.userName;
	}

	public final void setUserName(String userName) {
		this.userName = userName;
	}

	public final void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	public final void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public final void setVerified(String verified) {
		this.verified = verified;
	}

	public final void setHasSafeQuestions(String hasSafeQuestions) {
		this.hasSafeQuestions = hasSafeQuestions;
	}

	public final void setRealNameAuthenticated(String realNameAuthenticated) {
		this.realNameAuthenticated = realNameAuthenticated;
	}

	public final String getAppkey() {
		return this.appkey;
	}

	public final void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public final String getErrorCode() {
		return this.errorCode;
	}

	/**
	 * Setting it leaves every other field as it was, so a caller checks getErrorCode before
	 * trusting the rest.
	 */
	public final void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
