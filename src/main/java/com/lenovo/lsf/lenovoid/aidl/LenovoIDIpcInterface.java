/*
 * Contract of the account binder service: each method maps to one transaction code in
 * LenovoIDIpcStub, which decodes arguments and encodes results, while LenovoIDIpcImpl supplies the
 * behaviour. Value-returning methods reply within the transaction, and authenticate, startAuthen
 * and registerUkiListener also accept remote listener binders for results delivered by callback.
 */
package com.lenovo.lsf.lenovoid.aidl;

import android.os.Bundle;
import android.os.IInterface;

import java.util.Map;

public abstract interface LenovoIDIpcInterface extends IInterface {
	public abstract int getLoginStatus();

	public abstract String getCurrentUsername();

	public abstract String queryAccount(String st, String realm);

	public abstract String getAccessToken();

	public abstract String getClientId();

	public abstract void openUserSettings();

	public abstract String getProfileUrl();

	public abstract String performAction(String account, String password,
			String realm, String tgt);

	public abstract String getNickname();

	public abstract String getAddress();

	public abstract String getBirthday();

	public abstract void showLogin();

	public abstract void clearSession();

	public abstract String queryAccountInfo(String key, String account);

	/**
	 * As LenovoIDIpcImpl fills it, the map holds keys userid, error, isbinded and phonenum.
	 */
	public abstract Map getUkiInfo(String st, String realm);

	public abstract String authenticate(String realm, boolean showLogin,
			AuthenListener listener, Bundle extras);

	public abstract void startAuthen(String realm, AuthenListener listener,
			boolean showLogin, Bundle extras);

	public abstract void registerUkiListener(UkiInfoListener listener,
			String realm);
}
