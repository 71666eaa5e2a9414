package com.lenovo.lsf.lenovoid;

/**
 * Receives the profile ("UKI") info asked for with UserAuthManager.requestUkiInfo.
 */
public interface OnUkiInfoListener {
	/**
	 * Called on a background thread; switch to the main thread before touching views.
	 */
	void onResult(UkiInfo ukiInfo);
}
