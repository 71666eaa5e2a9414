package com.lenovo.lsf.lenovoid.data2;

/**
 * The secondary (safe) phone or e-mail bound to an account.
 */
public final class BindAccountInfo {
	/**
	 * The phone or e-mail as the server sent it. AccountInfo hands this value back as the phone
	 * number.
	 */
	private String accountName;

	public final String getAccountName() {
		return this.accountName;
	}

	public final void setAccountName(String accountName) {
		this.accountName = accountName;
	}
}
