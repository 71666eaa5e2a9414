package com.robot.td.minirobot.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.robot.td.minirobot.base.MyApplication;

/**
 * Static helpers over the application context.
 */
public class Utils {

    /**
     * Bound to the main looper when the class loads. Whichever thread first touches Utils, this
     * handler always posts to the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private Utils() {
    }

    /**
     * The application instance. It has no activity theme and outlives every screen.
     */
    public static Context getContext() {
        return MyApplication.getInstance();
    }

    /**
     * The handler of the main thread.
     */
    public static Handler getHandler() {
        return handler;
    }

    /**
     * Returns an empty name if the package manager cannot find this package.
     */
    public static String getVersionName() {
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static View inflate(int layoutId) {
        // With no parent, the root element's layout_* attributes are dropped until the view is
        // added somewhere.
        return View.inflate(getContext(), layoutId, null);
    }

    /**
     * Runs the task at once on the main thread, or posts it there from any other thread.
     */
    public static void runOnUiThread(Runnable task) {
        // Loopers are compared, not threads. A worker thread without a looper gets null here and
        // is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

    public static void showToastRes(int resId) {
        showToast(ResUtils.getString(resId));
    }

    /**
     * Callers may be on a worker thread (the JS bridge), so the toast is shown from the main thread.
     */
    public static void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
