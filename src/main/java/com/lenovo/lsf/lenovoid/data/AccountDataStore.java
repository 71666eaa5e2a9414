/*
 * Facade over account persistence. Most methods pass straight through to DBDataStorage.
 * getAccountNames and getCachedValue first try the system AccountManager or the token store when
 * AppUtils reports a user-app package, and use DBDataStorage otherwise. The user-value methods
 * route by lpsid: "LenovoUser" values go to SecureStore under the key "LenovoUser#attribute", and
 * any other lpsid goes to SharedPrefsStore. removeUserValue reads through getUserValue first, so
 * both use the same routing.
 */
package com.lenovo.lsf.lenovoid.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.userauth.SecureStore;
import com.lenovo.lsf.lenovoid.utility.AppUtils;

import java.util.Locale;

public final class AccountDataStore {
	private static AccountDataStore instance;

	/**
	 * Creates the instance on the first call under the class lock; later calls return that same
	 * object, which holds no state.
	 */
	public static synchronized AccountDataStore getInstance() {
		synchronized (AccountDataStore.class) {
			if (instance == null) {
				instance = new AccountDataStore();
			}
		}
		return instance;
	}

	private AccountDataStore() {
	}
	/**
	 * 设置指定lpsid的cachedId值
	 */
	public static void storeUserId(Context context, String lpsId, String cachedId) {
		DBDataStorage.saveUserId(context, lpsId, cachedId);
	}
	/**
	 * 读取指定lpsid的cachedId值
	 */
	public static String loadUserId(Context context, String lpsId) {
		return DBDataStorage.getUserId(context, lpsId);
	}

	/**
	 * 更新st地址
	 */
	public static void storeLocation(Context context, String lpsId,
			String url) {
		DBDataStorage.saveLocation(context, lpsId, url);
	}
	/**
	 * 读取st地址
	 */
	public static String loadLocation(Context context, String lpsId) {
		return DBDataStorage.getLocation(context, lpsId);
	}
	/**
	 * Adds the account once; true when a new row was written.
	 */
	public static boolean addAccount(Context context, String lpsId) {
		return DBDataStorage.insertAccount(context, lpsId);

	}
	/**
	 * 删除token、cachedId等数据
	 */
	public static void clearValues(Context context, String lpsId) {
		DBDataStorage.removeAccount(context, lpsId);
	}
	/**
	 * 清除LPSID为lpsId的一些数据，如token、st等信息
	 */
	public static void clearAccountValues(Context context, String lpsId) {
		DBDataStorage.removeAuthTokenByAccount(context, lpsId);
	}

	public static boolean storeAccountToken(Context context, String lpsId,
			String tokenColumnName, String tokenValue, String tokenTtlColumnName,
			String tokenTtlValue) {
		return DBDataStorage.setAuthToken(context, lpsId, tokenColumnName, tokenValue,
				tokenTtlColumnName, tokenTtlValue);
	}

	public static String loadAccountToken(Context context, String lpsId,
			String column, String tokenColumnName) {
		return DBDataStorage.getAuthTokenByColumnName(context, lpsId, column, tokenColumnName);
	}

	public static String loadAccountTokenSso(Context context, String lpsId,
			String column, String tokenColumnName) {
		return DBDataStorage.getSsoAuthTokenByColumnName(context, lpsId, column, tokenColumnName);
	}

	public static void clearAccountTokens(Context context, String lpsId) {
		DBDataStorage.deleteSsoAuthToken(context, lpsId);
	}

	/**
	 * 获取账户列表
	 */
	public static String[] getAccountNames(Context context) {
		// The AccountManager path is taken for a user-app package or when contacts are enabled. It
		// returns null, not an empty array, when no account of the package's type exists, so
		// callers must check for null.
		if (AppUtils.isUserAppPackage(context)
				|| AppUtils.isContactEnabled(context)) {
			AccountManager accountManager = AccountManager.get(context);
			Account[] accounts = accountManager
					.getAccountsByType(AppUtils.getAccountPackage(context));
			if (accounts == null || accounts.length <= 0) {
				return null;
			}
			String names[] = new String[accounts.length];
			int i = 0;
			for (Account account : accounts) {
				names[i++] = account.name;
			}
			return names;
		}
		return DBDataStorage.getAccounts(context);
	}

	public static void storeSsoValue(Context context, String key,
			String value, String accountName) {
		DBDataStorage.setUserData(context, key, value, accountName);
	}

	public static String getCachedValue(Context context, String key,
			String accountName) {
		// For a user-app package the value is first read as a token of the "LenovoUser" row, with
		// key as the column and SecureStore's account-specific token key. A null or empty result
		// falls through to DBDataStorage.getUserData, as does every call from other packages.
		if (AppUtils.isUserAppPackage(context)) {
			String cachedValue = loadAccountToken(context,
					"LenovoUser", key,
					SecureStore.getTokenKey(context, accountName));
			if (!TextUtils.isEmpty(cachedValue))
				return cachedValue;
		}
		return DBDataStorage.getUserData(context, key, accountName);
	}

	public static void storeCachedValue(Context context, String key,
			String value) {
		DBDataStorage.saveMetaValue(context, key, value);
	}

	public static void recordHistory(Context context, String username) {
		if (context == null || TextUtils.isEmpty(username))
			return;
		// Names are lower-cased with the default locale before they are stored, so "Alice" and
		// "alice" land as the same entry; a null context or an empty name stores nothing.
		DBDataStorage.recordHistory(context, username.toLowerCase(Locale.getDefault()));
	}

	public static String getUserValue(Context ctx, String lpsid,
			String attribute, Account acct) {
		try {
			if ("LenovoUser".equals(lpsid)) {
				// st values are stored with extra "#"-separated parts; only the first part is returned
				if (attribute.indexOf("st") >= 0) {
					// The match is by substring, so any attribute containing "st" takes this path;
					// e.g. a stored "abc#123" comes back as "abc".
					String st = SecureStore.getValue(ctx, lpsid + "#" + attribute, acct);
					if (st != null) {
						return st.split("#")[0];
					}
				}
				// A null st value, or an attribute without "st", returns the stored value
				// unchanged.
				return SecureStore.getValue(ctx, lpsid + "#" + attribute, acct);
			}
			return SharedPrefsStore.getUserDataValue(ctx, lpsid, attribute,
					acct);
		} catch (Exception e) {
			// Any exception ends in null, the same answer as a missing value.
			e.printStackTrace();
		}
		return null;
	}

	public static boolean putUserValue(Context ctx, String lpsid,
			String attribute, String sdata, Account acct) {
		try {
			if ("LenovoUser".equals(lpsid)) {
				SecureStore.putValue(ctx, lpsid + "#" + attribute, sdata, acct);
				// After the SecureStore write, an attribute containing "st" also records its key
				// name in StNameCache and returns that result. "Userid" is mirrored into the
				// userid preferences. Any other LenovoUser attribute returns true once written.
				if (attribute.indexOf("st") >= 0)
					return SharedPrefsStore.putStNameCache(ctx, lpsid, attribute);
				if ("Userid".equals(attribute))
					return SharedPrefsStore.putUserIdValue(ctx, lpsid, attribute, sdata, acct);
			} else {
				return SharedPrefsStore.putUserDataValue(ctx, lpsid, attribute, sdata, acct);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static boolean removeUserValue(Context ctx, String lpsid,
			String attribute, Account acct) {
		try {
			// A missing value, or a read that threw, returns false without writing anything, so
			// the result tells whether there was something to remove.
			String old = getUserValue(ctx, lpsid, attribute, acct);
			if (old == null)
				return false;
			if ("LenovoUser".equals(lpsid)) {
				// SecureStore entries are cleared by writing null rather than by a remove call.
				SecureStore.putValue(ctx, lpsid + "#" + attribute, null, acct);
			} else {
				return SharedPrefsStore.removeUserDataValue(ctx, lpsid,
						attribute, acct);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
