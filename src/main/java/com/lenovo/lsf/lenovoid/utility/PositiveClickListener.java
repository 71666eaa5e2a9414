/*
 * Click handler that, while holding AlertDialogHelper's class lock, closes its dialog unless
 * keepOpen is set, then reports onFailure to the callback, if any.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.view.View;

final class PositiveClickListener implements View.OnClickListener {

    final ResultCallback callback;

    PositiveClickListener(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        synchronized (AlertDialogHelper.class) {
            if (!AlertDialogHelper.keepOpen)
                AlertDialogHelper.dismiss();
        }
        if (callback != null)
            callback.onFailure();
    }
}
