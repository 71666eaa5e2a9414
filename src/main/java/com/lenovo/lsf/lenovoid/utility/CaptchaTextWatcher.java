/*
 * Clears the error state that CaptchaDialog sets for a bad code: after each edit of the input it
 * hides the error text and sets the focus background again.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class CaptchaTextWatcher implements TextWatcher {

    final CaptchaDialog owner;

    CaptchaTextWatcher(CaptchaDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // INVISIBLE rather than GONE keeps the space of the error line, so the layout does not
        // shift.
        this.owner.errorText.setVisibility(View.INVISIBLE);
        owner.captchaInput
                .setBackgroundResource(ResourceProxy
                        .getIdentifier(owner.context, "drawable",
                                "edite_background_focus"));
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {

    }
}
