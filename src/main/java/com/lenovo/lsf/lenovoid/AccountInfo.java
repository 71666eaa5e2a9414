package com.lenovo.lsf.lenovoid;

import com.lenovo.lsf.lenovoid.data2.UserAccount;

/**
 * What a service ticket says about its account: the user id, or the "USS-" error in
 * getErrorMessage, and the bound (safe) phone number if there is one.
 */
public final class AccountInfo {
	/**
	 * The "USS-" code of the failed lookup. In the shown code it is null when the ticket resolved
	 * to an account.
	 */
	private final String userId;
	private final String errorMessage;
	private final boolean binded;
	private final String phoneNumber;

	public AccountInfo(UserAccount account) {
		this.userId = account.getUserId();
		this.errorMessage = account.getRemark();
		// Bound only when the answer named a bind account, so isBinded and a non-null phone number
		// always go together.
		this.binded = account.getBindAccountInfo() != null;
		this.phoneNumber = this.binded ? account.getBindAccountInfo().getAccountName() : null;
	}

	public final String getUserId() {
		return this.userId;
	}

	public final String getErrorMessage() {
		return this.errorMessage;
	}

	public final boolean isBinded() {
		return this.binded;
	}

	public final String getPhoneNumber() {
		return this.phoneNumber;
	}
}
