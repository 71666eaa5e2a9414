/*
 * Shows the app's dialogs: a two-button choice, a dialog without a title whose content a callback
 * builds, and a one-button tip. The choice reports through onSelectCallBack with the dialog and
 * which side was pressed. Tips are posted to the main thread, so they can be asked for from any
 * thread. The other two dialogs are built on the calling thread.
 */
package com.robot.td.minirobot.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.robot.td.minirobot.R;

/**
 * The app's dialogs. Tips may be asked for from worker threads, so they are shown from the main
 * thread.
 */
public class DialogUtils {

    public interface onSelectCallBack {
        /**
         * @param leftPressed true for the left button
         */
        void onSelect(Dialog dialog, boolean leftPressed);
    }

    public interface CallBack {
        /**
         * Fills the dialog's layout; the callback shows the dialog itself.
         */
        void initView(Dialog dialog, ViewGroup layout);
    }

    private DialogUtils() {
    }

    public static void showSelectDialog(Activity activity, String title, String leftText, String rightText,
                                        final onSelectCallBack callBack) {
        // A one-element array lets the button listeners, written before the dialog exists, reach
        // it once create returns.
        final AlertDialog[] dialog = new AlertDialog[1];
        dialog[0] = new AlertDialog.Builder(activity)
                .setMessage(title)
                .setNegativeButton(leftText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The negative button sits on the left, so it reports leftPressed as true.
                        callBack.onSelect(dialog[0], true);
                    }
                })
                .setPositiveButton(rightText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callBack.onSelect(dialog[0], false);
                    }
                })
                .create();
        dialog[0].show();
    }

    public static void showCustomDialog(Activity activity, CallBack callBack) {
        Dialog dialog = new Dialog(activity);
        // The title feature must be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout layout = new FrameLayout(activity);
        dialog.setContentView(layout);
        callBack.initView(dialog, layout);
    }

    public static void showTipRes(Activity activity, int resId) {
        // Resolves the string on the calling thread, then passes it on to showTip.
        showTip(activity, ResUtils.getString(resId));
    }

    public static void showTip(final Activity activity, final String text) {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage(text)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        });
    }
}
