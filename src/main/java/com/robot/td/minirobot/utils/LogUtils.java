/*
 * Sends messages to the Android log under the fixed tag minirobot. log and debug both write at
 * debug level, and logWithTag writes at debug level under the caller's own tag instead.
 */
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

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void logWithTag(String tag, String msg) {
        Log.d(tag, msg);
    }
}
