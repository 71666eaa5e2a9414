package com.robot.td.minirobot.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.robot.td.minirobot.model.db.bean.ModeBean;
import com.robot.td.minirobot.model.db.bean.ShortcutBean;

import java.io.File;
import java.util.List;

/**
 * App-wide settings and shared state.
 */
public class Global {

    /**
     * Manifest meta-data that picks the app type (0..3); the manifest ships 2.
     */
    public static final String APP_TYPE = "APP_TYPE";

    /**
     * Plain statics, so they are lost when the process ends.
     */
    private static int controlType;
    private static ModeBean modeBean;
    private static List<ShortcutBean> shortcutBeans;

    private Global() {
    }

    /**
     * Read on every call, so a changed setting takes effect at once.
     */
    public static int getAppType() {
        try {
            Context context = Utils.getContext();
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // 0 whenever there is no meta-data, no APP_TYPE key or no package info.
            return metaData == null ? 0 : metaData.getInt(APP_TYPE);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The control type of the model being driven; 3 has no gears.
     */
    public static int getControlType() {
        // 0 until setControlType is called.
        return controlType;
    }

    public static void setControlType(int type) {
        controlType = type;
    }

    public static int getScreenWidth() {
        // The app's area with the system bars excluded, in the current orientation; the display
        // methods below include the bars.
        return ResUtils.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return ResUtils.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The full size of the display, bars included; 0 when it cannot be read.
     */
    public static int getDisplayWidth() {
        return realMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return realMetrics().heightPixels;
    }

    private static DisplayMetrics realMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) Utils.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // getRealMetrics needs API 17 or later.
            wm.getDefaultDisplay().getRealMetrics(metrics);
        }
        return metrics;
    }

    /**
     * The mode being edited, shared by the edit screens.
     */
    public static ModeBean getModeBean() {
        // null until setModeBean is called.
        return modeBean;
    }

    public static void setModeBean(ModeBean bean) {
        modeBean = bean;
    }

    /**
     * The six shortcuts of the mode being edited.
     */
    public static List<ShortcutBean> getShortcutBeans() {
        return shortcutBeans;
    }

    public static void setShortcutBeans(List<ShortcutBean> beans) {
        // Kept as passed, not copied, so callers share and change the same list.
        shortcutBeans = beans;
    }

    public static File getPhotoDir() {
        // On shared external storage; this directory is not created here.
        return new File(Environment.getExternalStorageDirectory(), "SuperBot/photo");
    }

    public static File getVideoDir() {
        return new File(Environment.getExternalStorageDirectory(), "SuperBot/video");
    }

    public static boolean isEmpty(String text) {
        // Only null and "" count as empty; whitespace does not.
        return text == null || text.length() == 0;
    }

    /**
     * The screens fill their help pages into pageIds; selectedIds is filled by none of them.
     */
    public static boolean usePageIds() {
        return true;
    }
}
