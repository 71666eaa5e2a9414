/*
 * Mutable record of a user account: id, username, a verified flag, device id, location,
 * bind-account details and a remark.
 */
package com.lenovo.lsf.lenovoid.data2;

public final class UserAccount {
	private String userId;
	private String username;
	/**
	 * verified starts false until setVerified is called.
	 */
	private boolean verified = false;
	/**
	 * deviceId has a setter but no getter, so it is read only by toString.
	 */
	private String deviceId;
	private String location;
	/**
	 * The BindAccountInfo reference is stored as given, and toString prints it through its own
	 * toString, or as null.
	 */
	private BindAccountInfo bindAccountInfo;
	private String remark;

	public final String getUserId() {
		return this.userId;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}

	public final String getUsername() {
		return this.username;
	}

	public final void setUsername(String username) {
		this.username = username;
	}

	public final boolean isVerified() {
		return this.verified;
	}

	public final void setVerified(boolean verified) {
		this.verified = verified;
	}

	public final void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public final String getLocation() {
		return this.location;
	}

	public final void setLocation(String location) {
		this.location = location;
	}

	public final BindAccountInfo getBindAccountInfo() {
		return this.bindAccountInfo;
	}

	public final void setBindAccountInfo(BindAccountInfo bindAccountInfo) {
		this.bindAccountInfo = bindAccountInfo;
	}

	public final void setRemark(String remark) {
		this.remark = remark;
	}

	public final String getRemark() {
		return this.remark;
	}

	@Override
	public final String toString() {
		// Joins fields as name = value pairs separated by " , " and leaves out remark, for example
		// "userId = 7 , Username = null , isVerified = false , ..."; null fields print as null.
		StringBuffer buffer = new StringBuffer();
		buffer.append("userId = ").append(this.userId).append(" , ").append("Username = ").append(this.username).append(" , ").append("isVerified = ").append(this.verified).append(" , ").append("deviceId = ").append(this.deviceId).append(" , ").append("location = ").append(this.location).append(" , ").append("bindAccountInfo = ").append(this.bindAccountInfo);

		return buffer.toString();
	}
}
