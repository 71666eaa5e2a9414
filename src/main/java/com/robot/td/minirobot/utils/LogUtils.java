package com.robot.td.minirobot.utils;

import android.util.Log;

/**
 * Logging under one tag.
 */
public class LogUtils {
    private static final String TAG = "minirobot";

    private LogUtils() {
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
