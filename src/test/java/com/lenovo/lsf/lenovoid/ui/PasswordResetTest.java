/*
 * Runs a password reset from the login hub through FindPasswordActivity and
 * FindPasswordFinalActivity, then logs in with the new password. Robolectric does not chain
 * activity results, so each result is passed up by hand with receiveResult, from the final step to
 * the first step and then to the hub. Result code 8 must travel unchanged through both levels, and
 * the hub then fills its password field from the result. The account starts with "old12345", so
 * the failure test can check that a rejected code leaves it unchanged.
 */
package com.lenovo.lsf.lenovoid.ui;

import static com.lenovo.lsf.lenovoid.ui.LoginTest.PHONE;
import static com.lenovo.lsf.lenovoid.ui.LoginTest.REALM;
import static com.lenovo.lsf.lenovoid.ui.LoginTest.assertLoggedIn;
import static com.lenovo.lsf.lenovoid.ui.Screens.click;
import static com.lenovo.lsf.lenovoid.ui.Screens.type;
import static com.robot.td.minirobot.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lenovo.lsf.lenovoid.PassportServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Password reset from the login hub, then login with the new password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {
    PassportServer passport;

    @Before
    public void start() throws Exception {
        passport = PassportServer.start();
        // The seeded password is what wrongCodeKeepsTheOldPassword checks is still in place
        // afterwards.
        passport.addAccount(PHONE, "old12345");
    }

    @After
    public void stop() {
        passport.stop();
    }

    /**
     * Waits until both submitTask and resetTask are null, so it returns after a success or a
     * failure alike. Callers then assert which outcome happened.
     */
    FindPasswordFinalActivity newPassword(Intent intent, String password) throws Exception {
        FindPasswordFinalActivity step = Robolectric.buildActivity(FindPasswordFinalActivity.class, intent)
                .setup().get();
        type(step, "et_common_input", password);
        click(step, "bt_common_button");
        waitFor(() -> step.submitTask == null && step.resetTask == null);
        return step;
    }

    @Test
    public void resetThenLoginWithTheNewPassword() throws Exception {
        PsLoginActivity hub = Robolectric.buildActivity(PsLoginActivity.class,
                new Intent().putExtra("rid", REALM).putExtra("appPackageName", "app")).setup().get();
        // Nothing is typed into the reset screens later, so the account must reach them through
        // the intent the hub builds here.
        type(hub, "et_account", PHONE);
        click(hub, "b_findPW");
        Intent open = shadowOf(hub).getNextStartedActivityForResult().intent;
        FindPasswordActivity first = Robolectric.buildActivity(FindPasswordActivity.class, open).setup().get();
        click(first, "tv_login_phonecode");
        waitFor(() -> passport.code(PHONE) != null && first.sendCodeTask == null);
        type(first, "et_password", passport.code(PHONE));
        click(first, "b_login");
        Intent next = shadowOf(first).getNextStartedActivityForResult().intent;
        // The code typed on the first step is handed to the final step as the "captcha" extra, not
        // resent.
        assertEquals(passport.code(PHONE), next.getStringExtra("captcha"));

        FindPasswordFinalActivity last = newPassword(next, "new12345");
        assertEquals("app", last.callerPackage);
        assertEquals(8, shadowOf(last).getResultCode());
        assertEquals("new12345", passport.accounts.get(PHONE).password);
        Intent result = shadowOf(last).getResultIntent();
        // Forwards the final step's reply to the first step. That step must pass code 8 and the
        // same data on as its own result.
        shadowOf(first).receiveResult(next, 8, result);
        assertEquals(8, shadowOf(first).getResultCode());

        shadowOf(hub).receiveResult(open, 8, shadowOf(first).getResultIntent());
        // The hub fills its password field from the returned result, so the click below logs in
        // without typing.
        assertEquals("new12345", hub.passwordInput.getText().toString());
        click(hub, "b_login");
        waitFor(hub::isFinishing);
        assertLoggedIn(hub, PHONE);
    }

    @Test
    public void wrongCodeKeepsTheOldPassword() throws Exception {
        // No code was ever requested in this test, so the server holds no code matching "000000"
        // and must reject the reset.
        Intent intent = new Intent().putExtra("current_account", PHONE).putExtra("captcha", "000000");
        FindPasswordFinalActivity last = newPassword(intent, "new12345");
        assertFalse(last.isFinishing());
        assertEquals("old12345", passport.accounts.get(PHONE).password);
    }

    @Test
    public void aPasswordPassedInIsCutToTwentyCharacters() {
        // "secret12" three times is 24 characters. The field keeps the first 20: "secret12" +
        // "secret12" + "secr".
        FindPasswordFinalActivity step = Robolectric.buildActivity(FindPasswordFinalActivity.class,
                new Intent().putExtra("pwd", "secret12secret12secret12")).setup().get();
        assertEquals("secret12secret12secr", step.passwordInput.getText().toString());
    }
}
