package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * The IMEI of the first SIM slot; null where the system does not give it.
 */
public final class SimInfoHelper {
	private final TelephonyManager telephonyManager;

	private SimInfoHelper(Context context) {
		this.telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static SimInfoHelper getInstance(Context context) {
		// A new helper on every call; nothing is cached.
		return new SimInfoHelper(context);
	}

	public final String getDeviceId() {
		try {
			// getImei exists from API 26 (O) on; older systems get null. A missing permission
			// throws, and that also gives null.
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephonyManager.getImei(0) : null;
		} catch (Exception e) {
			return null;
		}
	}
}
