package com.lenovo.lsf.lenovoid.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.lenovo.lsf.lenovoid.PassportServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job S17: the picture-code dialog loads its image from the stand-in, checks the code, calls back. */
@RunWith(RobolectricTestRunner.class)
public class CaptchaDialogTest {
    PassportServer passport;
    String[] confirmed;

    @Before
    public void start() throws Exception {
        passport = PassportServer.start();
    }

    @After
    public void stop() {
        passport.stop();
    }

    void loaded(CaptchaDialog dialog) throws Exception {
        for (int i = 0; i < 2000 && (dialog.loadTask != null || dialog.captchaImage.getDrawable() == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(dialog.captchaImage.getDrawable());
    }

    void confirm(Dialog window, CaptchaDialog dialog, String code) throws Exception {
        dialog.captchaInput.setText(code);
        Thread.sleep(1001);
        window.findViewById(ResourceProxy.getIdentifier2(window.getContext(), "id", "tv_confirm")).performClick();
    }

    @Test
    public void imageLoadsCodeIsCheckedAndCallbackGetsTokenAndCode() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        CaptchaDialog dialog = new CaptchaDialog(screen);
        dialog.show(new CaptchaCallback() {
            public void onCancel() {
            }

            public void onConfirm(String token, String captchaCode) {
                confirmed = new String[] { token, captchaCode };
            }
        });
        Dialog window = ShadowDialog.getLatestDialog();
        loaded(dialog);
        confirm(window, dialog, "12");
        assertNull(confirmed);
        assertEquals(View.VISIBLE, dialog.errorText.getVisibility());

        String token = dialog.captchaToken;
        confirm(window, dialog, passport.captcha(token));
        assertEquals(token, confirmed[0]);
        assertEquals(passport.captcha(token), confirmed[1]);
        assertTrue(window.isShowing());

        dialog.showError(140);
        loaded(dialog);
        assertNotEquals(token, dialog.captchaToken);
        assertEquals(View.VISIBLE, dialog.errorText.getVisibility());
        dialog.reset();
        assertFalse(window.isShowing());
    }
}
