package com.robot.td.minirobot.utils.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Callback of CHOkHttpHelper's requests: hands the response body, or the IOException the request
 * failed with, to onSuccess or onFailure on the main thread.
 */
public abstract class CHBaseCallback implements Callback {
    public abstract void onSuccess(String body);

    public abstract void onFailure(IOException e);

    @Override
    public void onFailure(Call call, final IOException e) {
        // OkHttp calls back on its own thread, and views may only be touched from the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onFailure(e);
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // The body is read here, off the main thread. string() closes the body and throws if
            // the connection drops partway.
            final String body = response.body().string();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(body);
                }
            });
        } catch (IOException e) {
            // A body that fails to read is reported as a failure, again on the main thread.
            onFailure(call, e);
        }
    }
}
