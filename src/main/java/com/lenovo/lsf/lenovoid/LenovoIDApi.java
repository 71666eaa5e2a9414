package com.lenovo.lsf.lenovoid;

import android.content.Context;

import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;

/**
 * The SDK's entry for the host app. getStData and getUserId reach the passport server, so they
 * must be called off the main thread.
 */
public final class LenovoIDApi {

	/**
	 * Keeps the app id and loads the SDK settings of the manifest; a listener given is told
	 * whether an account is signed in, with its name.
	 */
	public static void init(Context context, String appId, OnAuthenListener listener) {
		// Must run before the ticket calls, which read the app id kept here.
		UserAuthManager.init(context, appId);
		// The listener is called at once on the caller's thread, from the local session only; no
		// server call is made.
		if (listener != null)
			listener.onFinished(UserAuthManager.getLoginStatus(context)
					== UserAuthManager.LoginStatus.LOGGED_IN,
					UserAuthManager.getCurrentUsername(context));
	}

	/**
	 * A service ticket for the realm, or a "USS-" error code ("USS-C0202": no one signed in).
	 */
	public static String getStData(Context context, String realm) {
		return UserAuthManager.getStData(context, realm);
	}

	/**
	 * The account of the ticket; never null, an error shows in getErrorMessage.
	 */
	public static AccountInfo getUserId(Context context, String st, String realm) {
		// An error code passed as st skips the server and comes back as the error message.
		return UserAuthManager.getAccountInfo(context, st, realm);
	}
}
