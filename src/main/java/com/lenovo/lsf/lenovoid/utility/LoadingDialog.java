/*
 * Keeps one shared progress dialog with a message: show creates it on first use and updates its
 * text, and dismiss closes it and drops it.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

public final class LoadingDialog {

    private static Dialog progressDialog;

    public static void show(Context context, int messageId) {
        // An existing dialog is reused and keeps the context it was built with until dismiss
        // clears it.
        if (progressDialog == null) {
            progressDialog = new Dialog(context, ResourceProxy.getIdentifierRaw(
                    context, "style", "CustomProgressDialog"));
        }
        // The content is set on every call, even when the dialog is already showing.
        progressDialog.setContentView(ResourceProxy.getIdentifierRaw(context,
                "layout", "com_lenovo_lsf_loading_dialog"));
        Window window = progressDialog.getWindow();
        try {
            window.setBackgroundDrawableResource(ResourceProxy.getIdentifierRaw(context, "color", "com_lenovo_lsf_transparent_color"));
            TextView messageView = (TextView) window.findViewById(ResourceProxy.getIdentifierRaw(context, "id", "loading_bar_msg"));
            messageView.setText(messageId);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            // Cancelable is turned off after show, so back and outside taps do not close it and
            // dismiss must be called.
            progressDialog.setCancelable(false);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismiss() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The dialog is dropped even when it is not showing (its show failed), so the next
                // show builds a new one for the current context.
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
