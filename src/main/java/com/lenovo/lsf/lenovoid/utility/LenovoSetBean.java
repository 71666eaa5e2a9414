package com.lenovo.lsf.lenovoid.utility;

/**
 * The SDK's feature switches; the initial values are the defaults when no settings file exists.
 */
public final class LenovoSetBean {
	/**
	 * A renamed field needs its key string in LenovoSetLoader renamed too.
	 */
	public boolean is_contect_apk = true;
	public boolean show_oversea_style = false;
	public boolean login_coo_phone = true;
	public boolean login_coo_mail = true;
	public boolean show_uki = true;
}
