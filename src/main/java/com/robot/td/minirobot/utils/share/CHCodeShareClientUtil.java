package com.robot.td.minirobot.utils.share;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Takes a program another phone shares (CHCodeShareServerUtil): fetches it from the address and
 * port of the scanned code and hands it to the editor as the local broadcast BROADCAST_ACTION
 * with the workspace XML in MESSAGE.
 */
public class CHCodeShareClientUtil {

    /**
     * The single fetch in flight. A new fetch or stop cancels it.
     */
    private static Call call;

    public static void fetch(final Activity activity, String code) {
        stop();
        // code must be host:port alone, without the QR prefix. Each fetch gets a new client.
        call = new OkHttpClient().newCall(new Request.Builder().url("http://" + code + "/").build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Cancelling through stop or a new fetch also lands here. Only other failures show
                // the toast.
                if (!call.isCanceled()) {
                    Utils.showToastRes(R.string.block_take_failed);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on OkHttp's thread. LocalBroadcastManager delivers to its receivers on
                // the main thread.
                String xml = response.body().string();
                LocalBroadcastManager.getInstance(activity)
                        .sendBroadcast(new Intent("BROADCAST_ACTION").putExtra("MESSAGE", xml));
            }
        });
    }

    public static void stop() {
        if (call != null) {
            call.cancel();
            call = null;
        }
    }
}
