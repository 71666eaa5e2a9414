/*
 * Click handler that closes the AlertDialogHelper dialog and then, when a callback was given,
 * reports onCancel to it.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.view.View;

final class NegativeClickListener implements View.OnClickListener {

    final ResultCallback callback;

    NegativeClickListener(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        AlertDialogHelper.dismiss();
        if (callback != null)
            callback.onCancel();
    }
}
