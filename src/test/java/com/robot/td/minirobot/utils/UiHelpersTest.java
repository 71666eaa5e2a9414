package com.robot.td.minirobot.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Toasts, tips and permission requests asked for from worker threads (the editor's JS thread, the recorder). */
@RunWith(RobolectricTestRunner.class)
public class UiHelpersTest {

    private final BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    private final StringBuilder answers = new StringBuilder();

    private static void onWorker(Runnable task) throws InterruptedException {
        Thread thread = new Thread(task);
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void toastAndTipFromAWorkerShowOnTheMainThread() throws Exception {
        onWorker(new Runnable() {
            public void run() {
                Utils.showToastRes(R.string.ok);
                DialogUtils.showTip(activity, "too long");
            }
        });
        assertEquals("OK", ShadowToast.getTextOfLatestToast());
        assertEquals("too long", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void permissionRequestAnswersOnceEitherByCancelOrBySystemRequest() throws Exception {
        final PermissionUtils.onDialogClickListener listener = new PermissionUtils.onDialogClickListener() {
            public void onCancel() { answers.append("cancel "); }
            public void onConfirm() { answers.append("confirm"); }
        };
        final String[] perms = {android.Manifest.permission.RECORD_AUDIO};
        Runnable request = new Runnable() {
            public void run() {
                PermissionUtils.requestPermissions(activity, perms, "why", 1, listener);
            }
        };
        onWorker(request);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        onWorker(request);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("cancel confirm", answers.toString());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
