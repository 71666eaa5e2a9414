/*
 * Gives static access to the application's resources through the context that Utils supplies.
 * Strings come from Resources, and colors go through ContextCompat so that they resolve the same
 * way on every platform level.
 */
package com.robot.td.minirobot.utils;

import android.content.res.Resources;
import android.support.v4.content.ContextCompat;

/**
 * Resources of the application.
 */
public class ResUtils {

    private ResUtils() {
    }

    public static Resources getResources() {
        return Utils.getContext().getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(Utils.getContext(), resId);
    }
}
