/*
 * Drives the account-safety screens through Robolectric against a PassportServer that each test
 * starts and stops. The tests cover an identity check leading to the security-question page,
 * binding a safe mail, renaming the account, and binding a third-party login to an existing or a
 * new account. Setup logs nobody in. Each test makes its own session with logIn or halfLogIn, and
 * both install a ticket through UpdateAccountNameActivityStepForth.switchSession. Screens are
 * chained from the intents they start, codes are read from the server's records, and wrong codes
 * are made with wrong.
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
import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.PassportServer;
import com.lenovo.lsf.lenovoid.data2.LoginResultInfo;
import com.lenovo.lsf.lenovoid.data2.PassportApi;
import com.lenovo.lsf.lenovoid.userauth.LegacySession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Safe mail, rename, identity check, third-party binding, against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountSafetyTest {
    /**
     * Separate accounts for separate roles: PHONE logs in, NEW_PHONE is the rename and
     * registration target, and TAKEN is an existing name that the rename must refuse.
     */
    static final String PHONE = "13800000001", NEW_PHONE = "13900000002", TAKEN = "13900000003", MAIL = "safe@mail.example";
    /**
     * Eight characters; the truncation test repeats it three times to get 24.
     */
    static final String PASSWORD = "secret12";
    final Context context = RuntimeEnvironment.getApplication();
    PassportServer passport;

    @Before
    public void start() throws Exception {
        passport = PassportServer.start();
    }

    @After
    public void stop() {
        passport.stop();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Unlike AccountCentreTest.open, this uses the intent as given, so each test adds
        // current_account itself where the screen needs it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Keeps the first five characters and sets the sixth to 1 if it was 0, else to 0; anything
     * after the sixth is dropped. For example, 123450 becomes 123451 and 123456 becomes 123450.
     * The code must have at least six characters.
     */
    static String wrong(String code) {
        return code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0');
    }

    void logIn(String account) {
        // Creates the account on the server, then asks for a ticket by password and makes it the
        // session without any login screen.
        passport.addAccount(account, PASSWORD);
        UpdateAccountNameActivityStepForth.switchSession(context, null, account,
                PassportApi.getTgtData(context, account, PASSWORD));
    }

    @Test
    public void identityCheckByCodeOpensTheQuestionsPage() throws Exception {
        logIn(PHONE);
        PwdGuideActivity guide = open(PwdGuideActivity.class,
                new Intent().putExtra("current_account", PHONE).putExtra("subUname", MAIL));
        click(guide, "next_btn");
        // The guide starts the identity check for a result, and the started intent builds the next
        // screen.
        IdAuthActivty idAuth = open(IdAuthActivty.class, shadowOf(guide).getNextStartedActivityForResult().intent);
        click(idAuth, "rl_info_safemail");
        // Choosing the safe mail sends a code to MAIL, and once sendCodeTask ends the code step
        // has been started.
        waitFor(() -> idAuth.sendCodeTask == null);
        IdAuthActivtySecond codeStep = open(IdAuthActivtySecond.class,
                shadowOf(idAuth).getNextStartedActivityForResult().intent);
        String code = passport.code(MAIL);
        // Typing the code submits it with no click. The step at once starts the question page,
        // carrying the mail as subUname.
        type(codeStep, "et_common_input", code);
        Intent page = shadowOf(codeStep).getNextStartedActivityForResult().intent;
        assertEquals(MAIL, page.getStringExtra("subUname"));

        SafeQuestionActivity questions = open(SafeQuestionActivity.class, page);
        waitFor(() -> shadowOf(questions.webView).getLastLoadedUrl() != null);
        String url = shadowOf(questions.webView).getLastLoadedUrl();
        // The page URL carries a service ticket, the account secret, the verified code and
        // primarytype=0.
        assertTrue(url, url.startsWith(passport.url() + "wauthen2/sdk/select?select=question&lpsust=ST-"));
        assertTrue(url, url.endsWith("&secret=secret-" + passport.accounts.get(PHONE).id
                + "&verifycode=" + code + "&primarytype=0"));
        // the page links to its callback address: a 33-character prefix, then the result
        questions.webViewClient.shouldOverrideUrlLoading(questions.webView, link(url));
        // The question page closes with RESULT_OK, and handing that result to the code step closes
        // it too.
        assertTrue(questions.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(questions).getResultCode());
        shadowOf(codeStep).receiveResult(page, Activity.RESULT_OK, null);
        assertTrue(codeStep.isFinishing());
    }

    @Test
    public void safeMailIsBoundByCode() throws Exception {
        logIn(PHONE);
        SetSafemailOrBindPhoneNumActivity first = open(SetSafemailOrBindPhoneNumActivity.class,
                new Intent().putExtra("current_account", PHONE).putExtra("toSet", true));
        type(first, "et_common_input", MAIL);
        click(first, "bt_common_button");
        waitFor(() -> shadowOf(first).peekNextStartedActivityForResult() != null);
        IntentForResult next = shadowOf(first).getNextStartedActivityForResult();
        // With toSet, the screen sends a code to the typed mail and then starts the confirm step
        // with request code 5.
        assertEquals(5, next.requestCode);
        SetSafemailOrBindPhoneNumConfirmActivity confirm =
                open(SetSafemailOrBindPhoneNumConfirmActivity.class, next.intent);

        // A wrong code ends bindTask without closing the screen or binding the mail on the server.
        type(confirm, "et_common_input", wrong(passport.code(MAIL)));
        waitFor(() -> confirm.bindTask == null);
        assertFalse(confirm.isFinishing());
        assertNull(passport.accounts.get(PHONE).bound);

        type(confirm, "et_common_input", passport.code(MAIL));
        waitFor(confirm::isFinishing);
        // The right code binds the mail and closes the screen with result 6; passing 6 back closes
        // the first screen too.
        assertEquals(6, shadowOf(confirm).getResultCode());
        assertEquals(MAIL, passport.accounts.get(PHONE).bound);
        shadowOf(first).receiveResult(next.intent, 6, null);
        assertTrue(first.isFinishing());
    }

    @Test
    public void accountIsRenamedAndLogsInUnderTheNewName() throws Exception {
        logIn(PHONE);
        // TAKEN exists on the server, so the rename to it is refused and no next step starts.
        passport.addAccount(TAKEN, PASSWORD);
        UpdateAccountNameActivityStepSecond second = open(UpdateAccountNameActivityStepSecond.class,
                new Intent().putExtra("current_account", PHONE));
        type(second, "et_common_input", TAKEN);
        click(second, "bt_common_button");
        waitFor(() -> second.captchaTask == null);
        assertNull("a taken name is refused", shadowOf(second).getNextStartedActivity());

        type(second, "et_common_input", NEW_PHONE);
        click(second, "bt_common_button");
        // A free name starts the code step once the request ends. peek waits without consuming the
        // intent, which get then takes.
        waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
        UpdateAccountNameActivityStepThird third = open(UpdateAccountNameActivityStepThird.class,
                shadowOf(second).getNextStartedActivity());
        // The code goes to the new number, and typing it starts the password step.
        type(third, "et_common_input", passport.code(NEW_PHONE));
        waitFor(() -> shadowOf(third).peekNextStartedActivity() != null);
        UpdateAccountNameActivityStepForth forth = open(UpdateAccountNameActivityStepForth.class,
                shadowOf(third).getNextStartedActivity());
        type(forth, "et_common_input", PASSWORD);
        click(forth, "bt_common_button");
        waitFor(forth::isFinishing);

        // After the password step, the server knows only the new name, the session is held under
        // it, and a service ticket can be had.
        assertNull(passport.accounts.get(PHONE));
        assertEquals(NEW_PHONE, passport.accounts.get(NEW_PHONE).name);
        assertEquals(NEW_PHONE, LegacySession.getUserName(context));
        assertTrue(LenovoIDApi.getStData(context, "realm").startsWith("ST-"));
    }

    /** Signs in with a third-party token: a "half" account the binding screens start from. */
    Intent halfLogIn(String token) {
        // The server gives a half account and its ticket for the token, app key and third-party
        // name. The intent returned by this method repeats them as the extras the binding screens
        // read.
        LoginResultInfo half = PassportApi.getTgtByThirdParty(context, token, "key1", "qqsns");
        UpdateAccountNameActivityStepForth.switchSession(context, null, half.getUsername(), half.getTgtData());
        return new Intent().putExtra("rid", "id_example.vendor.example").putExtra("thirdPartyName", "qqsns")
                .putExtra("halfName", half.getUsername()).putExtra("appkey", "key1");
    }

    @Test
    public void thirdPartyLoginIsBoundToAnExistingAccount() throws Exception {
        passport.addAccount(PHONE, PASSWORD);
        // The tv_resend view on the pre-binding screen leads, with request code 8, to binding an
        // existing account by name and password.
        PreAccountBindingActivity pre = open(PreAccountBindingActivity.class, halfLogIn("token1"));
        click(pre, "tv_resend");
        IntentForResult next = shadowOf(pre).getNextStartedActivityForResult();
        assertEquals(8, next.requestCode);
        AccountBindingActivity binding = open(AccountBindingActivity.class, next.intent);
        type(binding, "account_binging_edit_account", PHONE);
        type(binding, "account_binging_edit_password", PASSWORD);
        click(binding, "account_binding_ok");
        waitFor(binding::isFinishing);

        // The binding returns RESULT_OK, records the third-party name on the existing account and
        // switches the session to it.
        assertEquals(Activity.RESULT_OK, shadowOf(binding).getResultCode());
        assertEquals("qqsns", passport.accounts.get(PHONE).thirdParty);
        assertEquals(PHONE, LegacySession.getUserName(context));
    }

    @Test
    public void thirdPartyLoginIsBoundToANewAccountAfterAWrongCode() throws Exception {
        PreAccountBindingActivity pre = open(PreAccountBindingActivity.class, halfLogIn("token2"));
        type(pre, "et_common_input", NEW_PHONE);
        click(pre, "bt_common_button");
        // Entering a new number starts the registration step for a result once the pre-binding
        // request ends.
        waitFor(() -> shadowOf(pre).peekNextStartedActivityForResult() != null);
        AccountBindingRegistActivity regist = open(AccountBindingRegistActivity.class,
                shadowOf(pre).getNextStartedActivityForResult().intent);
        click(regist, "tv_resend");
        // The test resends the code and waits for the request, so passport.code below reads the
        // current code.
        waitFor(() -> regist.sendCodeTask == null);

        // a wrong code comes back from the password step as 140 with the password kept
        type(regist, "et_common_input", wrong(passport.code(NEW_PHONE)));
        // The wrong code still starts the password step at once; it is only rejected when the
        // password is submitted.
        IntentForResult last = shadowOf(regist).getNextStartedActivityForResult();
        AccountBindingRegistFinalActivity password = open(AccountBindingRegistFinalActivity.class, last.intent);
        type(password, "et_common_input", PASSWORD);
        click(password, "bt_common_button");
        waitFor(password::isFinishing);
        // Result 140 leaves the account uncreated. Its result intent, passed back, makes the
        // registration step reopen the password step with the password kept.
        assertEquals(140, shadowOf(password).getResultCode());
        assertNull(passport.accounts.get(NEW_PHONE));
        shadowOf(regist).receiveResult(last.intent, 140, shadowOf(password).getResultIntent());

        type(regist, "et_common_input", passport.code(NEW_PHONE));
        last = shadowOf(regist).getNextStartedActivityForResult();
        // The kept password comes back as the pwd extra, so the second password step submits
        // without typing.
        assertEquals(PASSWORD, last.intent.getStringExtra("pwd"));
        AccountBindingRegistFinalActivity again = open(AccountBindingRegistFinalActivity.class, last.intent);
        click(again, "bt_common_button");
        waitFor(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals("qqsns", passport.accounts.get(NEW_PHONE).thirdParty);
        // The new account is created with the kept password and the third-party binding, and it
        // becomes the session.
        assertEquals(PASSWORD, passport.accounts.get(NEW_PHONE).password);
        assertEquals(NEW_PHONE, LegacySession.getUserName(context));
    }

    @Test
    public void safeMailScreenWithoutAnAccountCloses() {
        // Without current_account, the screen finishes during setup.
        assertTrue(open(SetSafemailOrBindPhoneNumActivity.class, new Intent()).isFinishing());
    }

    @Test
    public void aPasswordBroughtBackToTheBindingIsCutToTwentyCharacters() {
        logIn(PHONE);
        AccountBindingRegistFinalActivity step = open(AccountBindingRegistFinalActivity.class,
                new Intent().putExtra("pwd", "secret12secret12secret12"));
        // The 24-character pwd extra shows only its first 20 characters in the input field.
        assertEquals("secret12secret12secr", step.inputField.getText().toString());
    }
}
