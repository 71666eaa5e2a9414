/*
 * Drives the login screens under Robolectric against a PassportServer that each test starts fresh
 * and stops afterwards. Tests fill fields and press views by resource-id name through Screens,
 * then call waitFor, which runs the main looper until background work has settled. A screen sends
 * an SMS code only after its send view is clicked, so passport.code(PHONE) stays null until then.
 * assertLoggedIn is the end check for every successful login here, and PasswordResetTest and
 * RegistrationTest import it too.
 */
package com.lenovo.lsf.lenovoid.ui;

import static com.lenovo.lsf.lenovoid.ui.Screens.click;
import static com.lenovo.lsf.lenovoid.ui.Screens.type;
import static com.robot.td.minirobot.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.PassportServer;
import com.lenovo.lsf.lenovoid.userauth.LegacySession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** SMS login and the login hub's password login, against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Shared by static import with the reset and registration tests; passport.code(PHONE) looks up
     * the last code the server issued to this number.
     */
    static final String PHONE = "13800000000";
    /**
     * Sent as the "rid" extra. assertLoggedIn reads the stored ticket back under this same value,
     * so every intent that should end in a login must carry it.
     */
    static final String REALM = "YOUR_LENOVO_REALM_ID";
    PassportServer passport;

    @Before
    public void start() throws Exception {
        // A new server per test means accounts and issued codes never carry over between tests.
        passport = PassportServer.start();
    }

    @After
    public void stop() {
        passport.stop();
    }

    static void assertLoggedIn(Activity screen, String account) {
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertTrue(result.getStringExtra("st").startsWith("ST-"));
        assertEquals(account, result.getStringExtra("name"));
        assertEquals(account, LegacySession.getUserName(screen));
        assertTrue(LenovoIDApi.getStData(screen, REALM).startsWith("ST-"));
    }

    @Test
    public void smsLoginReturnsTicketAndStoresSession() throws Exception {
        Intent intent = new Intent().putExtra("rid", REALM);
        PsLoginPhoneCodeActivity screen = Robolectric.buildActivity(PsLoginPhoneCodeActivity.class, intent)
                .setup().get();
        // Screens.click sleeps until 1050 ms have passed since the previous click, so consecutive
        // clicks in a test are never dropped.
        type(screen, "et_account", PHONE);
        click(screen, "tv_login_phonecode");
        // Both halves are needed. The server may have recorded the code before voiceCodeTask is
        // cleared, and the checks below need the screen's own state after the request.
        waitFor(() -> passport.code(PHONE) != null && screen.voiceCodeTask == null);
        // After a successful send, the send view stays disabled.
        assertFalse(screen.findViewById(screen.getViewId("tv_login_phonecode")).isEnabled());

        // Types exactly the code the server issued, so only this success path is exercised.
        type(screen, "et_password", passport.code(PHONE));
        click(screen, "b_login");
        // Login runs off the main thread, so the test waits for the screen to close instead of
        // asserting right after the click.
        waitFor(screen::isFinishing);
        assertLoggedIn(screen, PHONE);
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("ret", false));
        // The lifetime is compared as the string "3456000" because the screen passes it on as a
        // string extra.
        assertEquals("3456000", shadowOf(screen).getResultIntent().getStringExtra("ttl"));
    }

    @Test
    public void passwordLoginFromTheHub() throws Exception {
        // The account must exist on the server before the hub logs in.
        passport.addAccount(PHONE, "secret12");
        PsLoginActivity hub = Robolectric.buildActivity(PsLoginActivity.class,
                new Intent().putExtra("rid", REALM)).setup().get();
        type(hub, "et_account", PHONE);
        type(hub, "et_password", "wrong123");
        click(hub, "b_login");
        // A failed login leaves the screen open, so the wait is for loginTask to clear rather than
        // for finishing.
        waitFor(() -> hub.loginTask == null);
        assertFalse(hub.isFinishing());
        // The toast text is compared with the localized string that getStringId resolves, so it
        // holds under any locale.
        assertEquals(hub.getString(hub.getStringId("psauthen_error3")), ShadowToast.getTextOfLatestToast());

        type(hub, "et_password", "secret12");
        click(hub, "b_login");
        waitFor(hub::isFinishing);
        assertLoggedIn(hub, PHONE);
    }

    @Test
    public void hubOpensTheOtherWaysAndPassesTheirLoginOn() throws Exception {
        PsLoginActivity hub = Robolectric.buildActivity(PsLoginActivity.class,
                new Intent().putExtra("rid", REALM).putExtra("appPackageName", "app")).setup().get();
        String[][] ways = { { "tv_login_phonecode", "PsLoginPhoneCodeActivity" },
                { "tv_regist_by_phone", "RegistByPhoneActivitySecondStep" },
                { "tv_regist_by_email", "RegistByEmailActivity" }, { "b_findPW", "FindPasswordActivity" } };
        // getNextStartedActivity removes the intent it returns, so each pass sees only the screen
        // its own click opened. "rid" and "appPackageName" must be forwarded to every one of the
        // four screens.
        for (String[] way : ways) {
            click(hub, way[0]);
            Intent next = shadowOf(hub).getNextStartedActivity();
            assertTrue(next.getComponent().getClassName().endsWith("." + way[1]));
            assertEquals(REALM, next.getStringExtra("rid"));
            assertEquals("app", next.getStringExtra("appPackageName"));
        }
        Intent login = new Intent().putExtra("st", "ST-1");
        // Simulates the phone-code screen returning OK. The hub must finish and hand the same "st"
        // extra on to its own caller.
        shadowOf(hub).receiveResult(new Intent(hub, PsLoginPhoneCodeActivity.class), Activity.RESULT_OK, login);
        assertTrue(hub.isFinishing());
        assertEquals("ST-1", shadowOf(hub).getResultIntent().getStringExtra("st"));
    }
}
