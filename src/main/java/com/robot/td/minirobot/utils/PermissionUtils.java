/*
 * Checks and requests Android runtime permissions. hasPermission asks ContextCompat about the app
 * context, and isAllGranted reads the results array the system hands back. requestPermissions
 * first shows a rationale dialog, and only on confirm forwards the request to the system, which
 * then answers through the activity.
 */
package com.robot.td.minirobot.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.robot.td.minirobot.R;

/**
 * Runtime permissions.
 */
public class PermissionUtils {

    /**
     * Receives the choice made in the rationale dialog; exactly one of the two methods runs for
     * each dialog.
     */
    public interface onDialogClickListener {
        void onCancel();

        void onConfirm();
    }

    private PermissionUtils() {
    }

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(Utils.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An empty array yields true, since no entry is checked; any single entry that is not granted
     * yields false.
     */
    public static boolean isAllGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Explains the request first. Confirming asks the system, whose answer arrives in the
     * activity's onRequestPermissionsResult with requestCode; cancelling calls onCancel. Either way
     * exactly one answer comes, so the dialog cannot be dismissed otherwise.
     */
    public static void requestPermissions(final Activity activity, final String[] permissions, final String rationale,
                                          final int requestCode, final onDialogClickListener listener) {
        // The dialog is built and shown inside the Runnable handed to Utils.runOnUiThread, not on
        // the calling thread.
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage(rationale)
                        .setCancelable(false)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onCancel();
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // onConfirm runs before the system request is made. The listener
                                // must be non-null, because both buttons call it.
                                listener.onConfirm();
                                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                            }
                        })
                        .show();
            }
        });
    }
}
