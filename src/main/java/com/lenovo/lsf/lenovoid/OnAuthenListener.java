package com.lenovo.lsf.lenovoid;

/**
 * Result of an authentication: success and the service ticket, or the "USS-" error code.
 */
public interface OnAuthenListener {
	/**
	 * Called on the thread that ran the authentication, which from startAuthen is a background
	 * thread.
	 */
	void onFinished(boolean success, String result);
}
