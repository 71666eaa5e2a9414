/*
 * Back-key handler for the AlertDialogHelper dialog. Back reports onSuccess to the callback, if
 * any, then closes the dialog and consumes the key; other keys return false so the dialog handles
 * them.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class KeyBackListener implements DialogInterface.OnKeyListener {

    final ResultCallback callback;

    KeyBackListener(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (callback != null)
                callback.onSuccess();
            AlertDialogHelper.dismiss();
            return true;
        }
        return false;
    }
}
