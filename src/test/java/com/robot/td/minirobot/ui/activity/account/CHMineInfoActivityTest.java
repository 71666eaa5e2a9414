/*
 * Tests the account screen against a local passport server: the account it shows, the password
 * change through phone verification, and where each entry leads. updatePassword walks the whole
 * change with one code. Each test then checks the server's stored password and whether the two
 * screens finish. The server is started and the SDK initialised before each test, and the server
 * is stopped after it.
 */
package com.robot.td.minirobot.ui.activity.account;

import static com.robot.td.minirobot.AppTests.signIn;
import static com.robot.td.minirobot.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.PassportServer;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.lenovo.CHCustomServiceWebView;
import com.robot.td.minirobot.ui.activity.tutorial.CHDevicesListActivity;
import com.robot.td.minirobot.ui.fragment.account.CHMineInfoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The app's account screens against the account SDK and its sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CHMineInfoActivityTest {
    private static final String PHONE = "13800000000";
    private PassportServer passport;
    private CHMineInfoActivity mine;

    @Before
    public void start() throws Exception {
        passport = PassportServer.start();
        LenovoIDApi.init(RuntimeEnvironment.getApplication(), "LENOVO_ID_APP_ID_PLACEHOLDER", null);
    }

    @After
    public void stop() {
        passport.stop();
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the intent of the activity the click started, or null if it started none.
     */
    private Intent click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Mine → change password → code → new password. */
    private CHPhoneVerifyActivity updatePassword(String code) throws Exception {
        signIn(RuntimeEnvironment.getApplication(), passport, PHONE);
        ActivityController<CHMineInfoActivity> mineScreen = Robolectric.buildActivity(CHMineInfoActivity.class).setup();
        mine = mineScreen.get();
        assertEquals(PHONE, text(mine, R.id.tv_mine_account));
        Intent next = click(mine, R.id.tv_mine_password);
        // Pausing and stopping the account screen puts it in the background, as when the verify
        // screen covers it.
        mineScreen.pause().stop();
        CHPhoneVerifyActivity verify = Robolectric.buildActivity(CHPhoneVerifyActivity.class, next).setup().get();
        assertEquals("Phone verification", text(verify, R.id.tv_title_top));
        verify.findViewById(R.id.tv_verify_send).performClick();
        // The test polls until the server has issued a code for the number. A null argument then
        // enters that code, and any other value is entered as given, such as a wrong code.
        waitFor(() -> passport.code(PHONE) != null);
        ((TextView) verify.findViewById(R.id.et_verify_code)).setText(code == null ? passport.code(PHONE) : code);
        verify.findViewById(R.id.tv_verify_next).performClick();
        // The password field appears in the same activity once the code is accepted, and the title
        // switches with it.
        waitFor(() -> verify.findViewById(R.id.et_update_password) != null);
        assertEquals("Update password", text(verify, R.id.tv_title_top));
        ((TextView) verify.findViewById(R.id.et_update_password)).setText("new12345");
        verify.findViewById(R.id.tv_update_confirm).performClick();
        return verify;
    }

    @Test
    public void mineShowsTheAccountAndAPasswordUpdateClosesBothScreens() throws Exception {
        CHPhoneVerifyActivity verify = updatePassword(null);
        // A successful change finishes both the verify screen and the account screen.
        waitFor(() -> verify.isFinishing() && mine.isFinishing());
        assertEquals("new12345", passport.accounts.get(PHONE).password);
    }

    @Test
    public void aWrongCodeKeepsThePasswordAndTheScreens() throws Exception {
        CHPhoneVerifyActivity verify = updatePassword("000000");
        // With the code rejected, a toast reports failure, both screens stay open, and the stored
        // password keeps its old value.
        waitFor(() -> "The password was not changed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(verify.isFinishing() || mine.isFinishing());
        assertEquals("old12345", passport.accounts.get(PHONE).password);
    }

    @Test
    public void mineLeadsToTheSdkScreensDevicesAndChat() {
        ActivityController<CHMineInfoActivity> mineScreen = Robolectric.buildActivity(CHMineInfoActivity.class).setup();
        mine = mineScreen.get();
        // Signed out, both the account and the password entries lead to the SDK's sign-in screen.
        assertEquals("Sign in", text(mine, R.id.tv_mine_account));
        assertEquals("com.lenovo.lsf.lenovoid.ui.PsLoginActivity",
                click(mine, R.id.tv_mine_account).getComponent().getClassName());
        assertEquals("com.lenovo.lsf.lenovoid.ui.PsLoginActivity",
                click(mine, R.id.tv_mine_password).getComponent().getClassName());

        signIn(RuntimeEnvironment.getApplication(), passport, PHONE);
        // Pause and resume make the screen read the signed-in account again.
        mineScreen.pause().resume();
        assertEquals(PHONE, text(mine, R.id.tv_mine_account));
        assertEquals("com.lenovo.lsf.lenovoid.ui.AccountInfoActivity",
                click(mine, R.id.tv_mine_account).getComponent().getClassName());
        Intent devices = click(mine, R.id.tv_mine_devices);
        assertEquals(CHDevicesListActivity.class.getName(), devices.getComponent().getClassName());
        // The devices screen receives the fragment's devicesUrl as its url extra.
        assertEquals(CHMineInfoFragment.devicesUrl, devices.getStringExtra("url"));
        assertEquals(CHCustomServiceWebView.class.getName(),
                click(mine, R.id.tv_mine_service).getComponent().getClassName());
    }
}
