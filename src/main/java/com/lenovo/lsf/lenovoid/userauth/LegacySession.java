package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;

import com.lenovo.lsf.lenovoid.data.AccountDataStore;

/**
 * The signed-in account of this app, from the SDK's local database: the first stored account
 * that has a login ticket ("TgtData").
 */
public class LegacySession {
	public static final int LOGGED_OUT = 1;
	public static final int LOGGED_IN = 2;

	public static String getUserName(Context context) {
		// Names are checked in the order the store returns them; the first with a login ticket
		// wins.
		String[] names = AccountDataStore.getAccountNames(context);
		if (names != null) {
			for (String name : names) {
				if (AccountDataStore.getCachedValue(context, "TgtData", name) != null)
					return name;
			}
		}
		// No stored accounts, or none with a ticket, means signed out.
		return null;
	}

	public static int getLoginStatus(Context context) {
		// Returns LOGGED_OUT (1) or LOGGED_IN (2). LoginStatus mirrors these two values.
		return getUserName(context) == null ? LOGGED_OUT : LOGGED_IN;
	}

	public static String getUserId(Context context) {
		String name = getUserName(context);
		return name == null ? null : AccountDataStore.loadUserId(context, name);
	}
}
