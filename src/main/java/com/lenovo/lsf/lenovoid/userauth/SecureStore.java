package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.lenovo.lsf.lenovoid.STInfo;

/**
 * Values of the user app ("com.lenovo.lsf.user"), kept as user data of its system account.
 */
public final class SecureStore {

	/**
	 * The token column of the local database that holds the value of this key.
	 */
	public static String getTokenKey(Context context, String key) {
		// The same column for every key, so the key does not change the result.
		return "authtoken";
	}

	public static String getValue(Context context, String key, Account account) {
		// AccountManager user data belongs to one system account, so a value exists only for the
		// account given.
		return AccountManager.get(context).getUserData(account, key);
	}

	public static void putValue(Context context, String key, String value, Account account) {
		AccountManager.get(context).setUserData(account, key, value);
	}

	public static STInfo createStInfo(boolean ok, String st, String ttl) {
		return new STInfo(ok, st, ttl);
	}
}
