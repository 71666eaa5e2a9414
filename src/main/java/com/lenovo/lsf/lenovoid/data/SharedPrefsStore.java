/*
 * Keeps per-user string values in private SharedPreferences files: "userdata" for general values,
 * "userid" for a single user id, and "StNameCache" for the names of st keys. Keys are built as
 * lpsid#attribute#accountName, or lpsid#attribute without an account, so a read finds a write only
 * with the same lpsid, attribute and account. Every write commits synchronously, and exceptions
 * are turned into false or null.
 */
package com.lenovo.lsf.lenovoid.data;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Map;
import java.util.Set;

public final class SharedPrefsStore {
	private static Bundle bundle = new Bundle();

	public static boolean removeUserDataValue(Context ctx, String lpsid,
			String attribute, Account acct) {

		try {
			SharedPreferences sp = ctx.getSharedPreferences(
					"userdata",//userdata
					Context.MODE_PRIVATE);
			SharedPreferences.Editor userDataEditor = sp.edit();// 获取编辑器
			String spkey = "";
			if (acct != null)
				spkey = lpsid + "#" + attribute + "#" + acct.name;
			else
				spkey = lpsid + "#" + attribute;
			// The key is removed and committed at once; the result is the commit's success.
			userDataEditor.remove(spkey);
			return userDataEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean putUserDataValue(Context context, String lpsid,
			String attribute, String value, Account account) {
		boolean result = false;
		try {
			SharedPreferences sp = context.getSharedPreferences(
					"userdata",// userdata
					Context.MODE_PRIVATE);
			SharedPreferences.Editor userDataEditor = sp.edit();// 获取编辑器
			String spkey = "";
			if (account != null && account.name != null) {
				spkey = lpsid + "#" + attribute + "#" + account.name;
			} else
				spkey = lpsid + "#" + attribute;
			userDataEditor.putString(spkey, value);
			result = userDataEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean putUserIdValue(Context context, String lpsid,
			String attribute, String value, Account account) {
		boolean result = false;
		try {
			// Wiping the file first leaves only the newest id stored; a failed wipe is ignored and
			// the write still goes ahead.
			clearPreferences(context, "userid");
		} catch (Exception e) {
		}
		try {
			SharedPreferences sp = context.getSharedPreferences("userid",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor userDataEditor = sp.edit();// 获取编辑器
			String spkey = "";
			if (account != null && account.name != null) {
				spkey = lpsid + "#" + attribute + "#" + account.name;
			} else
				spkey = lpsid + "#" + attribute;
			userDataEditor.putString(spkey, value);
			result = userDataEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean putStNameCache(
			Context context, String lpsid, String attribute) {
		try {
			// An attribute without "st" writes nothing yet still returns true. The commit result
			// is not checked, so true only means no exception was thrown.
			if (attribute.indexOf("st") >= 0) {
				SharedPreferences sp = context.getSharedPreferences(
						"StNameCache",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor userDataEditor = sp.edit(); // 获取编辑器
				String spkey = lpsid + "#" + attribute;
				// The key is also stored as its own value, so the file acts as a set of st key
				// names.
				userDataEditor.putString(spkey, spkey);
				userDataEditor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static String getUserDataValue(Context ctx, String lpsid,
			String attribute, Account acct) {
		try {
			SharedPreferences sp = ctx.getSharedPreferences("userdata",
					Context.MODE_PRIVATE);
			String spkey = "";
			if (acct != null && acct.name != null)
				spkey = lpsid + "#" + attribute + "#" + acct.name;
			else
				spkey = lpsid + "#" + attribute;
			// An absent key gives null. A value of another type under the key makes getString
			// throw, which also ends in null.
			if (!sp.contains(spkey)) {
				return null;
			}
			return sp.getString(spkey, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static boolean clearPreferences(Context context, String xmlName) {
		try {
			SharedPreferences sp = context.getSharedPreferences(xmlName,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor userDataEditor = sp.edit();// 获取编辑器
			Map<String, ?> allStatus = sp.getAll();
			// An empty or unreadable map returns true without a commit.
			if (allStatus == null || allStatus.isEmpty())
				return true;
			Set<? extends Map.Entry<String, ?>> entries = allStatus.entrySet();
			for (Map.Entry<String, ?> es : entries) {
				// Keys are removed one at a time on the editor and committed once below, so the
				// wipe applies as a whole.
				userDataEditor.remove(es.getKey().toString());
			}
			return userDataEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

}
