package com.lenovo.lsf.lenovoid.aidl;

import android.os.Bundle;
import android.os.IInterface;

import java.util.Map;

public abstract interface LenovoIDIpcInterface extends IInterface {
	public abstract int getLoginStatus();

	public abstract String getCurrentUsername();

	public abstract String queryAccount(String first, String second);

	public abstract String getAccessToken();

	public abstract String getClientId();

	public abstract void openUserSettings();

	public abstract String getProfileUrl();

	public abstract String performAction(String first, String second,
			String third, String fourth);

	public abstract String getNickname();

	public abstract String getAddress();

	public abstract String getBirthday();

	public abstract void showLogin();

	public abstract void clearSession();

	public abstract String queryAccountInfo(String first, String second);

	public abstract Map getUkiInfo(String first, String second);

	public abstract String authenticate(String value, boolean flag,
			AuthenListener listener, Bundle extras);

	public abstract void startAuthen(String value, AuthenListener listener,
			boolean flag, Bundle extras);

	public abstract void registerUkiListener(UkiInfoListener listener,
			String value);
}
