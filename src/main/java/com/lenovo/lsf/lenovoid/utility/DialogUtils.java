package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;

/**
 * The tip dialog, shown through AlertDialogHelper.
 */
public final class DialogUtils {

	/**
	 * A tip: a title id, a message text and one button.
	 */
	public static void showTipDialog(Context context, int titleId, String message, int buttonId,
			ResultCallback callback) {
		// Neutral button only, and not cancelable, so back alone does not close the tip.
		AlertDialogHelper.open(context, titleId, message, null, -1, -1, buttonId, false, callback,
				false);
	}
}
