/*
 * Holds SDK settings in a lazily created singleton. loadMetaData copies the realm, two
 * social-login switches, a multi-user flag and a third-party app name from the manifest meta-data.
 * A separate static oversea-style flag is computed once per process. reset drops the singleton so
 * the next getInstance starts from defaults, but it does not clear the cached oversea flag.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class IdConfig {
	private static IdConfig instance;

	private String thirdPartyAppName;

	private static boolean overseaEnabled;
	private static boolean overseaChecked;

	public static synchronized IdConfig getInstance() {
		if (instance == null) {
			instance = new IdConfig();
		}
		return instance;
	}

	private IdConfig() {

	}
	public static void reset() {
		synchronized (IdConfig.class) {
			instance = null;
		}
	}

	private String realm;

	public final String getThirdPartyAppName() {
		return thirdPartyAppName;
	}



	private boolean qqEnabled = true;
	private boolean weiboEnabled = true;
	private boolean multiUserEnabled = false;

	/**
	 * The realm comes from the first key, falling back to the second. Both social-login switches
	 * default to true and turn off only on "false" in any case; multi-user defaults to false and
	 * turns on only on "true". A missing bundle leaves every value as it was.
	 */
	public final void loadMetaData(Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			if (bundle == null) {
				return;
			}
			Object obj = bundle.get("lenovoid:realm");
			if (obj == null) {
				obj = bundle.get("lenovo.open.appid");
			}
			if (obj != null) {
				this.realm = obj.toString();
			}
			obj = bundle.get("lenovo.third.tencent.qq");
			if (obj != null)
				if ("false".equalsIgnoreCase(obj.toString())) {
					this.qqEnabled = false;
				}
			obj = bundle.get("lenovo.third.sina.weibo");
			if (obj != null)
				if ("false".equalsIgnoreCase(obj.toString())) {
					this.weiboEnabled = false;
				}

			obj = bundle.get("lenovo.multi.user");

			if (obj != null)
				if ("true".equalsIgnoreCase(obj.toString())) {
					this.multiUserEnabled = true;
				}

			obj = bundle.get("lenovoid:thirdPatyAppName");
			if (obj != null) {
				this.thirdPartyAppName = obj.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isAccountContactEnabled(Context context) {
		return AppUtils.isContactEnabled(context);
	}

	/**
	 * The value is decided once and cached in static fields, so later calls ignore any change.
	 * Sources are tried in order: a stored idsdk_config preference, then a loaded settings bean,
	 * then the manifest value, which counts only when exactly "true". overseaChecked is set first,
	 * so a failure still caches false.
	 */
	public static synchronized boolean isOverseaStyle(Context context) {
		if (!overseaChecked) {
			overseaChecked = true;
			overseaEnabled = false;
			SharedPreferences preferences = context.getSharedPreferences(
					"idsdk_config", Context.MODE_PRIVATE);
			if (preferences.contains("lenovoid:oversea")) {
				overseaEnabled = preferences.getBoolean("lenovoid:oversea", false);
			} else {
				LenovoSetBean lenovoSetBean = LenovoSetLoader.load(context);
				if (lenovoSetBean != null) {
					overseaEnabled = lenovoSetBean.show_oversea_style;
				} else {
					try {
						ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
								context.getPackageName(), PackageManager.GET_META_DATA);
						Bundle bundle = appInfo.metaData;
						if (bundle != null) {
							Object obj = bundle.get("lenovoid:oversea");
							if (obj != null && "true".equals(obj.toString())) {
								overseaEnabled = true;
							}
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return overseaEnabled;
	}
}
