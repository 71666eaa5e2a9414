/*
 * Background task that fetches a verification code or link for the first execute argument, read as
 * a string, using the constructor's context.
 */
package com.lenovo.lsf.lenovoid.userauth.task;

import android.content.Context;
import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.data2.PassportApi;

public abstract class AuthTask extends AsyncTask {
    private Context context;

    @Override
    protected Object doInBackground(Object... params) {
        return PassportApi.getVerifyCodeOrLink(context, ((String[]) params)[0]);
    }

    public AuthTask(Context context) {
        this.context = context;
    }
}
