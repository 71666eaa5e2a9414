/*
 * Server-side implementation of the account binder calls: each method takes the application
 * context held by the owning LenovoIDIpcService and delegates to UserAuthManager, through either
 * its static helpers or its singleton. Remote callback binders are wrapped in
 * AuthenListenerAdapter or UkiInfoListenerAdapter so UserAuthManager can report through its own
 * listener types, and the adapters forward those reports back across the binder. The context is
 * read from the service on every call, and the service assigns it in onBind before handing out
 * this binder.
 */
package com.lenovo.lsf.lenovoid.aidl;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.AccountInfo;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.utility.AppUtils;

import java.util.HashMap;
import java.util.Map;

final class LenovoIDIpcImpl extends LenovoIDIpcStub {
	final LenovoIDIpcService service;

	LenovoIDIpcImpl(LenovoIDIpcService service) {
		this.service = service;
	}

	@Override
	public final int getLoginStatus() {
		// Only the status object's int value() is returned, since the interface declares an int
		// result.
		return UserAuthManager.getLoginStatus(this.service.context).value();
	}

	@Override
	public final String getCurrentUsername() {
		return UserAuthManager.getCurrentUsername(this.service.context);
	}

	@Override
	public final String queryAccount(String st, String realm) {
		return UserAuthManager.queryAccount(this.service.context, st,
				realm);
	}

	@Override
	public final String getAccessToken() {
		return UserAuthManager.getAccessToken();
	}

	@Override
	public final String getClientId() {
		return UserAuthManager.getClientId();
	}

	@Override
	public final void openUserSettings() {
		Context context = this.service.context;
		try {
			Intent intent = new Intent();
			// Chooses the settings activity in the user app when AppUtils reports that app
			// enabled, and the same activity class in the base package otherwise.
			if (AppUtils.isUserAppEnabled(context))
				intent.setClassName("com.lenovo.lsf.user",
						"com.lenovo.lsf.account.PsUserSettingActivity");
			else
				intent.setClassName("com.lenovo.lsf",
						"com.lenovo.lsf.account.PsUserSettingActivity");
			String username = UserAuthManager.getCurrentUsername(context);
			// An account extra is attached only for a non-empty username, and its account type
			// comes from AppUtils.getAccountPackage.
			if (!TextUtils.isEmpty(username))
				intent.putExtra("account", new Account(username,
						AppUtils.getAccountPackage(context)));
			// NEW_TASK is needed because the activity is started from the application context
			// rather than from an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return;
		} catch (Exception exception) {
			// Any failure, such as the target activity not being found, is printed and ignored, so
			// the remote caller receives a normal empty reply.
			exception.printStackTrace();
		}
	}

	@Override
	public final String getProfileUrl() {
		return UserAuthManager.getProfileUrl(this.service.context);
	}

	@Override
	public final String performAction(String account, String password,
			String realm, String tgt) {
		return UserAuthManager.performAction(this.service.context, account,
				password, realm, tgt);
	}

	@Override
	public final String getNickname() {
		return UserAuthManager.getNickname(this.service.context);
	}

	@Override
	public final String getAddress() {
		return UserAuthManager.getAddress(this.service.context);
	}

	@Override
	public final String getBirthday() {
		return UserAuthManager.getBirthday(this.service.context);
	}

	@Override
	public final void showLogin() {
		UserAuthManager.getInstance().showLogin(this.service.context);
	}

	@Override
	public final void clearSession() {
		UserAuthManager.getInstance().clearSession(this.service.context);
	}

	@Override
	public final String queryAccountInfo(String key, String account) {
		return UserAuthManager.queryAccountInfo(this.service.context, key,
				account);
	}

	@Override
	public final Map getUkiInfo(String st, String realm) {
		// Flattens AccountInfo into a map with keys userid, error, isbinded and phonenum, because
		// the stub sends the result with Parcel.writeMap; isbinded is boxed as a Boolean.
		AccountInfo accountInfo = UserAuthManager.getAccountInfo(
				this.service.context, st, realm);
		HashMap map = new HashMap();
		map.put("userid", accountInfo.getUserId());
		map.put("error", accountInfo.getErrorMessage());
		map.put("isbinded", Boolean.valueOf(accountInfo.isBinded()));
		map.put("phonenum", accountInfo.getPhoneNumber());
		return map;
	}

	@Override
	public final String authenticate(String realm, boolean showLogin,
			AuthenListener listener, Bundle extras) {
		AuthenListenerAdapter adapter = null;
		// The adapter stays null when the caller sent no listener binder, and that null is passed
		// on to UserAuthManager.authenticate.
		if (listener != null)
			adapter = new AuthenListenerAdapter(this, listener);
		// The string UserAuthManager returns becomes the transaction reply for code 17.
		return UserAuthManager.getInstance().authenticate(
				this.service.context, realm, showLogin, adapter, extras);
	}

	@Override
	public final void startAuthen(String realm, AuthenListener listener,
			boolean showLogin, Bundle extras) {
		// Unlike authenticate, this method builds the adapter even when listener is null, and it
		// returns nothing to the caller.
		AuthenListenerAdapter callback = new AuthenListenerAdapter(this,
				listener);
		UserAuthManager.startAuthen(this.service.context, realm, showLogin,
				callback, extras);
	}

	@Override
	public final void registerUkiListener(UkiInfoListener listener,
			String realm) {
		// The adapter converts each UkiInfo result into a map before sending it to the remote
		// listener.
		UkiInfoListenerAdapter adapter = new UkiInfoListenerAdapter(this,
				listener);
		UserAuthManager.getInstance().requestUkiInfo(this.service.context,
				adapter, realm);
	}
}
