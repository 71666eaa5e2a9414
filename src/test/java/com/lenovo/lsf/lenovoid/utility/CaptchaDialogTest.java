/*
 * Exercises CaptchaDialog on a bare Activity with the image served by PassportServer. The dialog
 * loads a picture and its token in loadTask. A wrong code shows errorText and never reaches the
 * callback. The right code for the current token reaches onConfirm along with that token, and the
 * dialog stays open. showError loads a new picture under a new token and keeps the error shown,
 * and reset closes the dialog.
 */
package com.lenovo.lsf.lenovoid.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.lenovo.lsf.lenovoid.PassportServer;
import com.robot.td.minirobot.AppTests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The picture-code dialog loads its image from the stand-in, checks the code, calls back. */
@RunWith(RobolectricTestRunner.class)
public class CaptchaDialogTest {
    PassportServer passport;
    /**
     * Stays null until onConfirm runs, so a null value proves the callback was not called.
     */
    String[] confirmed;

    @Before
    public void start() throws Exception {
        passport = PassportServer.start();
    }

    @After
    public void stop() {
        passport.stop();
    }

    /**
     * Sleeps 1001 ms before clicking so the confirm press falls outside the dialog's one-second
     * window after the previous press. The view is found through ResourceProxy because the
     * dialog's ids are looked up by name.
     */
    void confirm(Dialog window, CaptchaDialog dialog, String code) throws Exception {
        dialog.captchaInput.setText(code);
        Thread.sleep(1001);
        window.findViewById(ResourceProxy.getIdentifier(window.getContext(), "id", "tv_confirm")).performClick();
    }

    @Test
    public void imageLoadsCodeIsCheckedAndCallbackGetsTokenAndCode() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        CaptchaDialog dialog = new CaptchaDialog(screen);
        dialog.setCallback(new CaptchaCallback() {
            public void onCancel() {
            }

            public void onConfirm(String token, String captchaCode) {
                confirmed = new String[] { token, captchaCode };
            }
        });
        dialog.show();
        Dialog window = ShadowDialog.getLatestDialog();
        AppTests.waitFor(() -> dialog.loadTask == null && dialog.captchaImage.getDrawable() != null);
        // "12" is not the answer for the loaded token, so no callback is made and the error text
        // appears.
        confirm(window, dialog, "12");
        assertNull(confirmed);
        assertEquals(View.VISIBLE, dialog.errorText.getVisibility());

        // Read after loading because the token exists only once the picture has arrived. The
        // answer is looked up by this token.
        String token = dialog.captchaToken;
        confirm(window, dialog, passport.captcha(token));
        assertEquals(token, confirmed[0]);
        assertEquals(passport.captcha(token), confirmed[1]);
        // The dialog does not close itself on confirm, so closing is left to the caller through
        // reset.
        assertTrue(window.isShowing());

        // Error 140 must load a new picture. A new token proves it was not just redrawn.
        dialog.showError(140);
        AppTests.waitFor(() -> dialog.loadTask == null && dialog.captchaImage.getDrawable() != null);
        assertNotEquals(token, dialog.captchaToken);
        assertEquals(View.VISIBLE, dialog.errorText.getVisibility());
        dialog.reset();
        assertFalse(window.isShowing());
    }
}
