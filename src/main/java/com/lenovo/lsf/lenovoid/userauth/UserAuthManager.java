package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lenovo.lsf.lenovoid.AccountInfo;
import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.OnUkiInfoListener;
import com.lenovo.lsf.lenovoid.UkiInfo;
import com.lenovo.lsf.lenovoid.data.AccountDataStore;
import com.lenovo.lsf.lenovoid.data2.PassportApi;
import com.lenovo.lsf.lenovoid.data2.UkiResult;
import com.lenovo.lsf.lenovoid.data2.UserAccount;
import com.lenovo.lsf.lenovoid.utility.AppUtils;
import com.lenovo.lsf.lenovoid.utility.IdConfig;

/**
 * The SDK's core for LenovoIDApi and the IPC service: the session (LegacySession), service
 * tickets and what the passport server says about the account. Calls that reach the server
 * block, so they run off the main thread. Profile values are asked for the realm given to init.
 */
public final class UserAuthManager {
	private static final UserAuthManager instance = new UserAuthManager();
	private static Context appContext;
	private static String clientId;

	public enum LoginStatus {
		LOGGED_OUT(LegacySession.LOGGED_OUT), LOGGED_IN(LegacySession.LOGGED_IN);

		private final int value;

		LoginStatus(int value) {
			this.value = value;
		}

		public int value() {
			return this.value;
		}
	}

	private UserAuthManager() {
	}

	public static UserAuthManager getInstance() {
		return instance;
	}

	public static void init(Context context, String appId) {
		// The application context is kept rather than the caller's, so a screen passed in is not
		// held after it closes.
		appContext = context.getApplicationContext();
		clientId = appId;
		// Loads the manifest meta-data settings. Calls made before init run without them.
		IdConfig.getInstance().loadMetaData(context);
	}

	public static LoginStatus getLoginStatus(Context context) {
		return LegacySession.getLoginStatus(context) == LegacySession.LOGGED_IN
				? LoginStatus.LOGGED_IN : LoginStatus.LOGGED_OUT;
	}

	public static String getCurrentUsername(Context context) {
		return LegacySession.getUserName(context);
	}

	/**
	 * The login ticket of the signed-in account; null before init or when signed out.
	 */
	public static String getAccessToken() {
		// Reads the store with the kept context, which is why this needs init and no argument.
		return appContext == null ? null : AccountDataStore.getCachedValue(appContext, "TgtData",
				getCurrentUsername(appContext));
	}

	/**
	 * The app id given to init.
	 */
	public static String getClientId() {
		return clientId;
	}

	/**
	 * A service ticket for the realm, or "USS-C0202" when no one is signed in.
	 */
	public static String getStData(Context context, String realm) {
		// With no one signed in, the username is null, which the passport call answers with
		// "USS-C0202".
		return PassportApi.getStData(context, realm, getCurrentUsername(context));
	}

	/**
	 * The account of a service ticket; an error code given instead of a ticket comes back as the
	 * error message.
	 */
	public static AccountInfo getAccountInfo(Context context, String st, String realm) {
		UserAccount account = new UserAccount();
		// No request is made; the error becomes the remark that AccountInfo reports.
		if (AppUtils.isUss(st))
			account.setRemark(st);
		else
			account = PassportApi.getUserInfoByToken(context, st, realm);
		return new AccountInfo(account);
	}

	/**
	 * The account name of a service ticket, or the error code.
	 */
	public static String queryAccount(Context context, String st, String realm) {
		UserAccount account = PassportApi.getUserInfoByToken(context, st, realm);
		// A remark means failure, so the name is returned only when there is none.
		return account.getRemark() != null ? account.getRemark() : account.getUsername();
	}

	/**
	 * A value the SDK keeps for an account, such as "TgtData".
	 */
	public static String queryAccountInfo(Context context, String key, String account) {
		return AccountDataStore.getCachedValue(context, key, account);
	}

	/**
	 * Checks the password of an account on the server: null when right, else the error code.
	 */
	public static String performAction(Context context, String account, String password,
			String realm, String tgt) {
		return PassportApi.checkLogState(context, account, password, realm, tgt);
	}

	public static String getProfileUrl(Context context) {
		String st = getStData(context, clientId);
		// Null both when no ticket could be had and when the answer had no URL.
		return AppUtils.isUss(st) ? null : PassportApi.getUkiImageInfo(context, clientId, st)
				.getValue();
	}

	private static UkiResult getUkiResult(Context context) {
		String st = getStData(context, clientId);
		// Profile values use the app id from init as the realm; before init it is null.
		if (!AppUtils.isUss(st))
			return PassportApi.getUkiUserInfo(context, clientId, st);
		UkiResult result = new UkiResult();
		// The ticket error goes into the result, so the getters below then return null.
		result.setError(st);
		return result;
	}

	public static String getNickname(Context context) {
		return getUkiResult(context).getNickname();
	}

	public static String getAddress(Context context) {
		return getUkiResult(context).getAddress();
	}

	public static String getBirthday(Context context) {
		return getUkiResult(context).getBirthday();
	}

	/**
	 * authenticate on a thread of its own.
	 */
	public static void startAuthen(final Context context, final String realm,
			final boolean showLogin, final OnAuthenListener listener, final Bundle extras) {
		// authenticate blocks on the server, so it runs here. The listener is called on this
		// thread, not the main one.
		new Thread() {
			@Override
			public void run() {
				instance.authenticate(context, realm, showLogin, listener, extras);
			}
		}.start();
	}

	/**
	 * Gets a service ticket for the realm and tells the listener; when no one is signed in and
	 * showLogin is set, the login screen opens.
	 */
	public String authenticate(Context context, String realm, boolean showLogin,
			OnAuthenListener listener, Bundle extras) {
		String st = getStData(context, realm);
		boolean ok = !AppUtils.isUss(st);
		// The login screen opens only when no account is signed in. A signed-in account whose
		// ticket request failed just gets the error.
		if (!ok && showLogin && getLoginStatus(context) == LoginStatus.LOGGED_OUT)
			showLogin(context);
		// The listener always hears back, with the ticket or the error code, even after the login
		// screen was opened.
		if (listener != null)
			listener.onFinished(ok, st);
		return st;
	}

	public void requestUkiInfo(final Context context, final OnUkiInfoListener listener,
			final String realm) {
		new Thread() {
			@Override
			public void run() {
				String st = getStData(context, realm);
				if (AppUtils.isUss(st)) {
					// A ticket failure is reported through the error code with all profile fields
					// null.
					listener.onResult(new UkiInfo(st, null, null, null));
					return;
				}
				UkiResult result = PassportApi.getUkiUserInfo(context, realm, st);
				// Both profile requests use the same ticket. Only the profile request's error
				// reaches the listener; a failed image request just leaves the avatar null.
				String avatar = PassportApi.getUkiImageInfo(context, realm, st).getValue();
				listener.onResult(new UkiInfo(result.getError(), result.getNickname(),
						result.getGender(), avatar));
			}
		}.start();
	}

	/**
	 * Opens the login hub.
	 */
	public void showLogin(Context context) {
		Intent intent = new Intent();
		intent.setClassName(context, "com.lenovo.lsf.lenovoid.ui.PsLoginActivity");
		// Needed because the context may not be an Activity, for example the application context
		// or a service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Signs out: the server drops the login ticket and the local account is removed.
	 */
	public void clearSession(Context context) {
		String name = getCurrentUsername(context);
		// Nothing to do when no one is signed in.
		if (name == null)
			return;
		// The server is told first, while the ticket can still be read; clearValues removes it
		// locally.
		PassportApi.logout(context, AccountDataStore.getCachedValue(context, "TgtData", name));
		AccountDataStore.clearValues(context, name);
	}
}
