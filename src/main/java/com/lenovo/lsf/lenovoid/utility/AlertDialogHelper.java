package com.lenovo.lsf.lenovoid.utility;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * One alert dialog at a time for the whole SDK. Titles are string resource names, messages and
 * buttons resource ids (-1 for none). The buttons get the package's click listeners, which
 * report to the ResultCallback: positive → onFailure (the dialog stays open while keepOpen is
 * set), negative → onCancel, the other button → onFailure; back → onSuccess.
 */
public final class AlertDialogHelper {
	static boolean keepOpen;
	private static AlertDialog dialog;

	/**
	 * A positive and another button; the last argument is keepOpen.
	 */
	public static void show(Context context, String titleName, int messageId, View content,
			int positiveId, int buttonId, boolean cancelable, ResultCallback callback,
			boolean keepOpen) {
		// -1 as the negative id: this dialog has no negative button.
		open(context, title(context, titleName), text(context, messageId), content, positiveId,
				-1, buttonId, cancelable, callback, keepOpen);
	}

	public static void showDialog(Context context, String titleName, int messageId,
			int positiveId, int negativeId, boolean cancelable, ResultCallback callback) {
		open(context, title(context, titleName), text(context, messageId), null, positiveId,
				negativeId, -1, cancelable, callback, false);
	}

	private static int title(Context context, String titleName) {
		// A null name gives -1, which open takes as no title.
		return titleName == null ? -1 : ResourceProxy.getIdentifier(context, "string", titleName);
	}

	private static CharSequence text(Context context, int messageId) {
		return messageId == -1 ? null : context.getText(messageId);
	}

	static void open(Context context, int titleId, CharSequence message, View content,
			int positiveId, int negativeId, int buttonId, boolean cancelable,
			ResultCallback callback, boolean stayOpen) {
		// Closes any earlier dialog first, so the SDK never has two open.
		dismiss();
		synchronized (AlertDialogHelper.class) {
			// Set before the new buttons get their listeners, so they read this dialog's value and
			// not the last one's.
			keepOpen = stayOpen;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (titleId != -1)
			builder.setTitle(titleId);
		if (message != null)
			builder.setMessage(message);
		if (content != null)
			builder.setView(content);
		if (positiveId != -1)
			builder.setPositiveButton(positiveId, null);
		if (negativeId != -1)
			builder.setNegativeButton(negativeId, null);
		if (buttonId != -1)
			builder.setNeutralButton(buttonId, null);
		builder.setCancelable(cancelable);
		builder.setOnCancelListener(new CancelClickListener(callback));
		builder.setOnKeyListener(new KeyBackListener(callback));
		dialog = builder.create();
		// getButton gives null until the dialog is shown, so the button listeners can only be set
		// after show().
		dialog.show();
		// Listeners set on the buttons themselves replace the builder's, which would close the
		// dialog on every click. This is what lets keepOpen hold it open.
		if (positiveId != -1)
			dialog.getButton(DialogInterface.BUTTON_POSITIVE)
					.setOnClickListener(new PositiveClickListener(callback));
		if (negativeId != -1)
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
					.setOnClickListener(new NegativeClickListener(callback));
		if (buttonId != -1)
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
					.setOnClickListener(new ButtonClickListener(callback));
	}

	public static void dismiss() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared even when dismiss throws, so the next call does not try the same dialog
			// again.
			dialog = null;
		}
	}

	/**
	 * Shows the progress dialog with the message; it does not close on a touch outside.
	 */
	public static void setupProgressDialog(Context context, ProgressDialog progressDialog,
			String message) {
		progressDialog.setMessage(message);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
}
