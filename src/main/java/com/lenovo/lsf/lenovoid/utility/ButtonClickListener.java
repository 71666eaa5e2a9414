/*
 * Click handler that first closes the AlertDialogHelper dialog and then, when a callback was
 * given, reports onFailure to it.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {

    final ResultCallback callback;

    ButtonClickListener(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        AlertDialogHelper.dismiss();
        if (callback != null)
            callback.onFailure();
    }
}
