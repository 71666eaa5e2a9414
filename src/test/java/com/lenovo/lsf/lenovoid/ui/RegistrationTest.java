/*
 * Registers an account by phone and by e-mail against a PassportServer created for each test.
 * Phone registration runs in two screens. The code step sends the SMS and opens the password step
 * once a code is typed, and the password step registers and logs in. Results go back to the code
 * step by receiveResult or a direct onActivityResult call. When the server rejects the code, the
 * password step returns result code 140 with the typed password, and the code step keeps it and
 * shows an alert. E-mail registration needs the picture code whose answer the server holds for the
 * screen's current captchaToken.
 */
package com.lenovo.lsf.lenovoid.ui;

import static com.lenovo.lsf.lenovoid.ui.LoginTest.PHONE;
import static com.lenovo.lsf.lenovoid.ui.LoginTest.REALM;
import static com.lenovo.lsf.lenovoid.ui.LoginTest.assertLoggedIn;
import static com.lenovo.lsf.lenovoid.ui.Screens.click;
import static com.lenovo.lsf.lenovoid.ui.Screens.type;
import static com.robot.td.minirobot.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lenovo.lsf.lenovoid.PassportServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Registration by phone and by e-mail, against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    PassportServer passport;

    @Before
    public void start() throws Exception {
        passport = PassportServer.start();
    }

    @After
    public void stop() {
        passport.stop();
    }

    /**
     * Waits for finishing because the password step closes both after registering and after a
     * rejected code. The caller reads the result code to tell the two apart.
     */
    RegistByPhoneActivityThirdStep passwordStep(Intent intent, String password) throws Exception {
        RegistByPhoneActivityThirdStep step = Robolectric.buildActivity(RegistByPhoneActivityThirdStep.class,
                intent).setup().get();
        type(step, "et_common_input", password);
        click(step, "bt_common_button");
        waitFor(step::isFinishing);
        return step;
    }

    @Test
    public void phoneRegistrationSendsCodeThenPasswordLogsIn() throws Exception {
        RegistByPhoneActivitySecondStep codeStep = Robolectric.buildActivity(RegistByPhoneActivitySecondStep.class,
                new Intent().putExtra("rid", REALM)).setup().get();
        type(codeStep, "et_account", PHONE);
        // On this screen b_login requests the SMS code rather than logging in.
        click(codeStep, "b_login");
        waitFor(() -> passport.code(PHONE) != null && codeStep.sendSmsCodeTask == null);
        type(codeStep, "et_password", passport.code(PHONE));
        // Nothing is clicked after typing the code. The screen opens the next step by itself once
        // a code is entered, so the test polls until a started activity appears.
        waitFor(() -> shadowOf(codeStep).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(codeStep).getNextStartedActivityForResult().intent;
        assertEquals(passport.code(PHONE), next.getStringExtra("captcha"));

        RegistByPhoneActivityThirdStep step = passwordStep(next, "secret12");
        // Registration also logs the new account in, so the same end state as a login is required.
        assertLoggedIn(step, PHONE);
        assertEquals("secret12", passport.accounts.get(PHONE).password);
        // Hands the password step's result to the code step, which must close as well.
        shadowOf(codeStep).receiveResult(next, shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
        assertTrue(codeStep.isFinishing());
    }

    @Test
    public void wrongCodeComesBackAs140WithThePassword() throws Exception {
        // "123456" was never issued because no code was requested, so the server rejects it.
        Intent intent = new Intent().putExtra("current_account", PHONE).putExtra("rid", REALM)
                .putExtra("captcha", "123456");
        RegistByPhoneActivityThirdStep step = passwordStep(intent, "secret12");
        assertEquals(140, shadowOf(step).getResultCode());
        assertEquals("secret12", shadowOf(step).getResultIntent().getStringExtra("pwd"));
        // A rejected code must not create the account.
        assertTrue(passport.accounts.isEmpty());

        RegistByPhoneActivitySecondStep codeStep = Robolectric.buildActivity(RegistByPhoneActivitySecondStep.class,
                intent).setup().get();
        // Calls onActivityResult directly with request code 1 to deliver the 140 reply. The code
        // step must keep the returned password and show an alert.
        codeStep.onActivityResult(1, 140, shadowOf(step).getResultIntent());
        assertEquals("secret12", codeStep.returnedPassword);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void emailRegistrationWithCaptchaImage() throws Exception {
        RegistByEmailActivity screen = Robolectric.buildActivity(RegistByEmailActivity.class,
                new Intent().putExtra("rid", REALM)).setup().get();
        // The screen loads its picture code when it is created, so the image is there before
        // anything is typed.
        waitFor(() -> screen.captchaTask == null);
        assertNotNull(screen.localVerifyCodeImage.getDrawable());
        String mail = "kid@example.com";
        type(screen, "accountName", mail);
        type(screen, "accountPassword", "secret12");
        type(screen, "verifyCode", "00000");
        click(screen, "commit_login");
        // A rejected submit may start a new captchaTask, so both tasks must have cleared before
        // the next code is read.
        waitFor(() -> screen.submitTask == null && screen.captchaTask == null);
        assertTrue(passport.accounts.isEmpty());

        // The answer is read for the screen's current token, which can differ from the first one
        // if a failed submit loaded a new picture.
        type(screen, "verifyCode", passport.captcha(screen.captchaToken));
        click(screen, "commit_login");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Registration completes only when the dialog's neutral button is pressed, and
        // assertLoggedIn is checked after that.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertLoggedIn(screen, mail);
        assertEquals("secret12", passport.accounts.get(mail).password);
    }

    @Test
    public void aPasswordBroughtBackIsCutToTwentyCharacters() {
        // 24 characters in, 20 kept, the same limit as in the reset's final step.
        RegistByPhoneActivityThirdStep step = Robolectric.buildActivity(RegistByPhoneActivityThirdStep.class,
                new Intent().putExtra("pwd", "secret12secret12secret12")).setup().get();
        assertEquals("secret12secret12secr", step.passwordInput.getText().toString());
    }
}
