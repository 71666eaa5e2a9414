/*
 * Shortcuts for showing errors and toasts. The error methods all open the AlertDialogHelper dialog
 * with the same fixed arguments and an OK button string, and differ only in the message. The
 * helpers for fixed errors pick a string resource and go through showErrorMessageById.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.widget.Toast;

public final class MessageUtils {

    /**
     * errorMessage is a string resource name, not the text itself, and is resolved through
     * ResourceProxy.
     */
    public static void showErrorMessage(Context context, String errorMessage) {
        AlertDialogHelper.show(context, null,
                ResourceProxy.getIdentifier(context, "string", errorMessage),
                null, -1,
                ResourceProxy.getIdentifier(context, "string", "lenovouser_btn_ok"),
                true, null, false);
    }

    public static void showErrorMessageById(Context context, int errorMessageId) {
        AlertDialogHelper.show(context, null, errorMessageId,
                null, -1,
                ResourceProxy.getIdentifier(context, "string", "lenovouser_btn_ok"),
                true, null, false);
    }

    /**
     * As with showErrorMessage, message is a resource name; the int overload goes to ToastUtil
     * instead.
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, ResourceProxy.getIdentifier(context, "string", message), Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, int messageId) {
        ToastUtil.show(context, messageId);
    }

    public static void showPhoneError(Context context) {
        showErrorMessageById(context,
                ResourceProxy.getIdentifier(context, "string", "error_phone_detail"));
    }

    public static void showEmailError(Context context) {
        showErrorMessageById(context,
                ResourceProxy.getIdentifier(context, "string", "error_email_format"));
    }

    /**
     * CaptchaDialog uses this when confirm is tapped with no network.
     */
    public static void showNetworkError(Context context) {
        showErrorMessageById(context,
                ResourceProxy.getIdentifier(context, "string", "lenovouser_login_networkfailure"));
    }

    public static void showPasswordError(Context context) {
        showErrorMessageById(context,
                ResourceProxy.getIdentifier(context, "string", "error_pwd_format"));
    }

}
