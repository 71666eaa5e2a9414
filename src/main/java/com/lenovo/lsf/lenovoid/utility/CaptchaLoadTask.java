/*
 * Loads one captcha image for a CaptchaDialog: a fresh token is made on the UI thread, the image
 * for that token is fetched in the background, and the result is put into the dialog's image view.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.data2.PassportApi;

import java.util.UUID;

final class CaptchaLoadTask extends AsyncTask {

    final CaptchaDialog owner;

    CaptchaLoadTask(CaptchaDialog dialog) {
        this.owner = dialog;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Drawable drawable = (Drawable) obj;
        // Cleared first, so the dialog can start another load even when this one failed.
        owner.loadTask = null;
        if (drawable != null) {
            owner.captchaImage.setImageDrawable(drawable);
        } else {
            owner.showToast(ResourceProxy.getIdentifier(owner.context, "string",
                                    "lenovouser_register_error6"));
        }
    }

    @Override
    protected final void onPreExecute() {
        // A random UUID without dashes has 32 hex characters; the first 20 are kept as the token.
        String token = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 20);
        owner.captchaToken = token;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return PassportApi.getCaptchaImage(owner.context, owner.captchaToken);
    }
}
