/*
 * Shows a string resource as a long toast; keeps no state.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {

	public static void show(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}
}
