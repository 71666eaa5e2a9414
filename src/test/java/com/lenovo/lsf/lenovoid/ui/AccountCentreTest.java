/*
 * Drives the account-centre screens through Robolectric against a PassportServer, with one account
 * created and logged in by password before each test. Screens are built with setup and filled and
 * clicked by view id name through Screens. waitFor then blocks until a condition holds, such as a
 * task field turning null or the screen finishing. Each follow-up screen is opened from the intent
 * the previous one started, and results are fed back with receiveResult to check that the earlier
 * screen closes too. logIn and PHONE are also used by AccountInfoActivityTest.
 */
package com.lenovo.lsf.lenovoid.ui;

import static com.lenovo.lsf.lenovoid.ui.Screens.click;
import static com.lenovo.lsf.lenovoid.ui.Screens.link;
import static com.lenovo.lsf.lenovoid.ui.Screens.type;
import static com.robot.td.minirobot.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.PassportServer;
import com.robot.td.minirobot.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Password change, account-info page, activation, real-name check. */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {
    static final String PHONE = "13800000000";
    PassportServer passport;

    @Before
    public void start() throws Exception {
        passport = PassportServer.start();
        LenovoIDApi.init(RuntimeEnvironment.getApplication(), "LENOVO_ID_APP_ID_PLACEHOLDER", null);
        passport.addAccount(PHONE, "secret1");
        // Each test starts logged in, and setup fails early if the password login is refused.
        assertTrue(logIn("secret1"));
    }

    @After
    public void stop() {
        passport.stop();
    }

    /** Password login on the login hub; true when it logs in. */
    static boolean logIn(String password) throws Exception {
        PsLoginActivity login = Robolectric.buildActivity(PsLoginActivity.class).setup().get();
        type(login, "et_account", PHONE);
        type(login, "et_password", password);
        click(login, "b_login");
        // Once loginTask is null the request has ended, and the finishing flag is the result. The
        // password-change test relies on a refused password leaving the hub open.
        waitFor(() -> login.loginTask == null);
        return login.isFinishing();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Every screen receives the account through the current_account extra.
        return Robolectric.buildActivity(screen, intent.putExtra("current_account", PHONE)).setup().get();
    }

    @Test
    public void passwordChangeThenLoginWithTheNewOneAndAWrongOldOneRefused() throws Exception {
        ChangePasswordFirstActivity first = open(ChangePasswordFirstActivity.class, new Intent());
        // The forgot-password link only starts FindPasswordActivity. Taking that started activity
        // here leaves later checks to see only what follows.
        click(first, "tv_change_pwd_findPW");
        assertEquals(FindPasswordActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        type(first, "et_common_input", "wrong1");
        click(first, "bt_common_button");
        waitFor(() -> first.verifyTask == null);
        // A wrong current password starts nothing and shows the error3 string as a toast.
        assertNull(shadowOf(first).getNextStartedActivity());
        assertEquals(first.getString(R.string.com_lenovo_lsf_psauthen_error3), ShadowToast.getTextOfLatestToast());

        type(first, "et_common_input", "secret1");
        click(first, "bt_common_button");
        waitFor(() -> first.verifyTask == null);
        // The right password starts the completion screen for a result, and that intent builds the
        // second screen.
        Intent next = shadowOf(first).getNextStartedActivityForResult().intent;
        ChangePasswordCompleteActivity complete = Robolectric.buildActivity(ChangePasswordCompleteActivity.class,
                next).setup().get();
        type(complete, "et_common_input", "secret2");
        click(complete, "bt_common_button");
        waitFor(complete::isFinishing);
        // The completion screen finishes with result 4. Feeding 4 back closes the first screen
        // with the same code.
        assertEquals(4, shadowOf(complete).getResultCode());
        shadowOf(first).receiveResult(next, 4, null);
        assertTrue(first.isFinishing());
        assertEquals(4, shadowOf(first).getResultCode());

        // The change reached the server: the old password is now refused and the new one is
        // accepted.
        assertFalse(logIn("secret1"));
        assertTrue(logIn("secret2"));
    }

    @Test
    public void accountInfoPageLoadsForTheTicketAndClosesOnItsSuccessCallback() throws Exception {
        AccountH5InfoActivity page = Robolectric.buildActivity(AccountH5InfoActivity.class).setup().get();
        waitFor(() -> page.accountInfoTask == null);
        String url = shadowOf(page.webView).getLastLoadedUrl();
        // The loaded URL carries a service ticket after lpsust= and ends with a secret built from
        // the account's server id.
        assertTrue(url, url.startsWith(passport.url() + "wauthen2/sdk/select?select=accountinfo&lpsust=ST-"));
        assertTrue(url, url.endsWith("&secret=secret-" + passport.accounts.get(PHONE).id));

        // The page ends at its callback address: 33 characters, then the query with the result
        String callback = "https://passport.example/sdkback?code=";
        // The callback with code 0151 is intercepted, returns true and opens an alert dialog,
        // while the page stays open.
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView,
                callback + "0151"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(page.isFinishing());
        // The link that Screens.link builds from the loaded URL, sent to pageClient, closes the
        // page and shows the saved-info toast.
        page.pageClient.shouldOverrideUrlLoading(page.webView, link(url));
        assertTrue(page.isFinishing());
        assertEquals(page.getString(R.string.com_lenovo_lsf_string_user_save_info_successful),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activationByPhoneCodeAndTheResendCountdownRestarts() throws Exception {
        ActivationbyPhoneActivity screen = open(ActivationbyPhoneActivity.class, new Intent());
        // Opening the screen sends a code by itself, so the test waits until the server has
        // recorded one.
        waitFor(() -> passport.code(PHONE) != null);
        String code = passport.code(PHONE);
        assertFalse(screen.resendButton.isEnabled());
        // The resend button starts disabled; advancing the main looper by 61 seconds enables it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(screen.resendButton.isEnabled());
        click(screen, "ac_resend_btn");
        // Resending replaces the server's code and disables the button again.
        waitFor(() -> !code.equals(passport.code(PHONE)));
        assertFalse(screen.resendButton.isEnabled());

        // The first code has been replaced, so it is refused with a toast and the screen stays
        // open. The current code then activates the account and closes the screen.
        type(screen, "ac_verify_code_etext", code);
        click(screen, "ac_active");
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertFalse(screen.isFinishing());
        type(screen, "ac_verify_code_etext", passport.code(PHONE));
        click(screen, "ac_active");
        waitFor(screen::isFinishing);
        assertTrue(passport.accounts.get(PHONE).verified);
    }

    @Test
    public void realNameCheckByPhoneCode() throws Exception {
        RealnameAuthActivity first = Robolectric.buildActivity(RealnameAuthActivity.class).setup().get();
        type(first, "et_common_input", "13900000000");
        click(first, "bt_common_button");
        waitFor(() -> first.submitTask == null);
        Intent next = shadowOf(first).getNextStartedActivityForResult().intent;
        RealnameAuthSecondActivity second = Robolectric.buildActivity(RealnameAuthSecondActivity.class, next)
                .setup().get();
        String code = passport.code("13900000000");
        // A code that is always wrong: six ones if the real code starts with 0, otherwise six
        // zeros. For example, 012345 gets 111111.
        type(second, "et_common_input", code.charAt(0) == '0' ? "111111" : "000000");
        // Typing alone submits the code, with no button click, and authTask turning null marks the
        // check as done.
        waitFor(() -> second.authTask == null);
        assertFalse(second.isFinishing());
        type(second, "et_common_input", code);
        waitFor(second::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        // The real-name flag lands on the logged-in account, not on the number the code went to.
        assertTrue(passport.accounts.get(PHONE).realName);
        shadowOf(first).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(first.isFinishing());
    }
}
