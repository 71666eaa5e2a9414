package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;

/**
 * Alert and tip dialogs, shown through AlertDialogHelper.
 */
public final class DialogUtils {

	public static void showAlertDialog(Context context, String titleName, int messageId,
			int positiveId, int negativeId, boolean cancelable, ResultCallback callback) {
		AlertDialogHelper.showDialog(context, titleName, messageId, positiveId, negativeId,
				cancelable, callback);
	}

	/**
	 * A tip: a title id, a message text and one button.
	 */
	public static void showTipDialog(Context context, int titleId, String message, int buttonId,
			ResultCallback callback) {
		AlertDialogHelper.open(context, titleId, message, null, -1, -1, buttonId, false, callback,
				false);
	}
}
