/*
 * Reads and writes typed values in one private preferences file named by NAME, which sp() reopens
 * on each call. Getters fall back to false, 0 or the empty string when a key is missing. The
 * boolean and int setters use apply, which updates memory at once and writes to disk in the
 * background; the long and string setters use commit, which blocks until the write ends.
 */
package com.robot.td.minirobot.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, in one SharedPreferences file. The commit setters write at once: the
 * Bluetooth watchdog and the app-kill service use them.
 */
public class SpUtils {

    private static final String NAME = "config";

    private SpUtils() {
    }

    /**
     * No handle is kept here, because the platform caches one instance per file name and returns
     * it on each call.
     */
    private static SharedPreferences sp() {
        return Utils.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static long getLong(String key) {
        return sp().getLong(key, 0);
    }

    public static String getString(String key) {
        return sp().getString(key, "");
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static void commitLong(String key, long value) {
        sp().edit().putLong(key, value).commit();
    }

    public static void commitString(String key, String value) {
        sp().edit().putString(key, value).commit();
    }
}
