package com.robot.td.minirobot.utils;

import android.content.Context;

import com.robot.td.minirobot.base.MyApplication;

/**
 * Static helpers over the application context.
 */
public class Utils {

    private Utils() {
    }

    public static Context getContext() {
        return MyApplication.getInstance();
    }
}
