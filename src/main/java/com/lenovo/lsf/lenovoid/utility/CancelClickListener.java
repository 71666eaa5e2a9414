/*
 * Cancel handler that only forwards onCancel to the callback when one was given; it does not
 * dismiss anything itself.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnCancelListener {

    final ResultCallback callback;

    CancelClickListener(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (callback != null)
            callback.onCancel();
    }
}
