/*
 * Tests AccountInfoActivity against a PassportServer, with one account logged in before each test
 * through AccountCentreTest.logIn. Fields of the server's Account record are changed directly to
 * set what the centre should show, and the test then waits for the screen's text and visibility to
 * match. The tests cover display and logout, the refresh of the activation and real-name state
 * after the screen restarts, and the redirect to the login hub when the server has already ended
 * the session.
 */
package com.lenovo.lsf.lenovoid.ui;

import static com.lenovo.lsf.lenovoid.ui.AccountCentreTest.PHONE;
import static com.lenovo.lsf.lenovoid.ui.Screens.click;
import static com.robot.td.minirobot.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.PassportServer;
import com.lenovo.lsf.lenovoid.data.AccountDataStore;
import com.lenovo.lsf.lenovoid.data2.PassportApi;
import com.lenovo.lsf.lenovoid.userauth.LegacySession;
import com.robot.td.minirobot.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Map;

/** The account centre against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoActivityTest {
    PassportServer passport;
    PassportServer.Account account;

    @Before
    public void start() throws Exception {
        // FileProvider keeps its roots in a static cache; each test has another files directory
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // get(null) reads the static map. Clearing it before any screen starts makes the next
        // FileProvider call rebuild its roots for this test's directory.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        passport = PassportServer.start();
        LenovoIDApi.init(RuntimeEnvironment.getApplication(), "LENOVO_ID_APP_ID_PLACEHOLDER", null);
        account = passport.addAccount(PHONE, "secret1");
        // The login result is not asserted here, unlike in AccountCentreTest's own setup.
        AccountCentreTest.logIn("secret1");
    }

    @After
    public void stop() {
        passport.stop();
    }

    @Test
    public void showsTheLoggedInAccountAndLogoutEndsTheSession() throws Exception {
        // The server-side fields are set before the screen opens, so its first requests already
        // return them.
        account.alias = "Robo";
        account.bound = "robo@mail.example";
        account.safeQuestion = true;
        account.realName = true;
        account.realMobile = "13900000000";
        AccountInfoActivity centre = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        assertEquals(PHONE, ((TextView) centre.findViewById(R.id.tv_account)).getText().toString());
        // All three values are awaited in one condition because they may appear in any order. The
        // strong rating is checked with the safe question, bound mail and real-name flags set
        // above.
        waitFor(() -> centre.getString(R.string.com_lenovo_lsf_info_rate_strong).equals(centre.safeRate.getText().toString())
                && "Robo".equals(centre.userAlias.getText().toString())
                && "13900000000".equals(centre.realnameState.getText().toString()));
        assertEquals("robo@mail.example", centre.safeMailState.getText().toString());
        assertEquals(PHONE, centre.safePhoneState.getText().toString());
        // The activation prompt shows because the account is not marked verified.
        assertEquals(View.VISIBLE, centre.activationTextView.getVisibility());

        // The ticket is read before logout so that the server can be asked about it afterwards.
        String tgt = AccountDataStore.getCachedValue(centre, "TgtData", PHONE);
        click(centre, "bt_logout");
        // Logout asks for confirmation, and the positive button of the latest dialog confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(centre::isFinishing);
        assertEquals(LegacySession.LOGGED_OUT, LegacySession.getLoginStatus(centre));
        // The server now rejects the old ticket with BAD_TICKET, and a request with no ticket
        // gives the same error string as before any login.
        assertEquals(PassportServer.BAD_TICKET, PassportApi.getUserInfoByTgt(centre, PHONE, tgt).getRemark());
        assertEquals("USS-C0202", PassportApi.getUserInfoByTgt(centre, PHONE, null).getRemark());
    }

    @Test
    public void showsTheNewStateOnReturnFromActivationAndTheRealNameCheck() throws Exception {
        ActivityController<AccountInfoActivity> controller = Robolectric.buildActivity(AccountInfoActivity.class)
                .setup();
        AccountInfoActivity centre = controller.get();
        // Both loading tasks must end before the server record changes; otherwise a request still
        // running could already see the new values.
        waitFor(() -> centre.infoTask == null && centre.userDetailTask == null);
        assertEquals(View.VISIBLE, centre.activationTextView.getVisibility());
        account.verified = true;
        account.realName = true;
        // Walking the controller through pause, stop, restart, start and resume makes the screen
        // reload, as it does on return from the activation and real-name screens.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> centre.activationTextView.getVisibility() == View.GONE
                && centre.getString(R.string.com_lenovo_lsf_info_realname_done).equals(centre.realnameState.getText().toString()));
    }

    @Test
    public void aSessionTheServerDroppedOpensTheLogin() throws Exception {
        // The ticket is ended on the server while the app still holds it, so the centre finds the
        // session dropped.
        PassportApi.logout(RuntimeEnvironment.getApplication(),
                AccountDataStore.getCachedValue(RuntimeEnvironment.getApplication(), "TgtData", PHONE));
        AccountInfoActivity centre = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        // The centre closes itself and starts the login hub.
        waitFor(centre::isFinishing);
        assertEquals(PsLoginActivity.class.getName(),
                shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
    }
}
