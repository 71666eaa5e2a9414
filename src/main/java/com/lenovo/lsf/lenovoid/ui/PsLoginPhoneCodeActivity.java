/*
 * Signs a user in with a phone number and a one-time SMS code, reusing a password-style layout
 * whose second field becomes a six-digit code field. The code button validates the phone and runs
 * VoiceCodeTask; a reply with status 1 starts the countdown, while "USS-0140" opens CaptchaDialog,
 * whose confirm runs PhoneLoginTask to repeat the request with the picture code. When the
 * countdown helper calls onComplete, a voice-code link appears that repeats the request. The login
 * button runs SmsLoginTask, which stores the account and its ticket data, fetches a service ticket
 * and hands st, ttl and the name back through finishWithSt. Each task field is non-null only while
 * its task runs, keeping one request of each kind at a time.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.data.AccountDataStore;
import com.lenovo.lsf.lenovoid.data2.LoginResultInfo;
import com.lenovo.lsf.lenovoid.data2.PassportApi;
import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;
import com.lenovo.lsf.lenovoid.userauth.SecureStore;
import com.lenovo.lsf.lenovoid.utility.AppUtils;
import com.lenovo.lsf.lenovoid.utility.CaptchaDialog;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.FinishListener;
import com.lenovo.lsf.lenovoid.utility.FocusFrameListener;
import com.lenovo.lsf.lenovoid.utility.LinkSpan;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.MessageUtils;
import com.lenovo.lsf.lenovoid.utility.NetworkUtils;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.SmsCountdownTimer;
import com.lenovo.lsf.lenovoid.utility.ValidationUtils;

import org.json.JSONObject;

/**
 * 手机号快捷登录
 */
public class PsLoginPhoneCodeActivity extends BaseActivity implements View.OnClickListener,
        FinishListener {
    private ImageView titleBackView;
    private TextView titleView;
    private RelativeLayout accountLayout;
    private TextView accountLabel;
    /**
     * Phone number field; its text is trimmed into accountText at each click that needs it.
     */
    EditText accountInput;
    Button clearAccountButton;
    private RelativeLayout passwordLayout;
    private TextView passwordLabel;
    EditText passwordInput;
    private Button showPasswordButton;
    private TextView findPasswordView;
    Button loginButton;
    private TextView phoneCodeButton;
    private TextView smsTipsView;
    TextView voiceCodeView;

    private RelativeLayout titleLayout;
    String rid;
    private long lastClickTime;

    String callPackageName = null;
    /**
     * Snapshots of the two fields, written on the main thread in onClick and read by the
     * background tasks and finishWithSt; the name returned to the caller is whatever accountText
     * held last.
     */
    private String accountText;
    private String passwordText;
    /**
     * Account handed in by the caller; when non-empty it pre-fills the phone field.
     */
    String currentAccount;

    /**
     * Each task field is set when its task starts and reset in its own onPostExecute and in
     * onDestroy; a non-null value blocks starting another of the same kind.
     */
    SmsLoginTask smsLoginTask;
    PhoneLoginTask phoneLoginTask;
    VoiceCodeTask voiceCodeTask;
    /**
     * This activity is registered as the helper's FinishListener in onCreate, so the helper's
     * onComplete callback lands here.
     */
    SmsCountdownTimer countdownHelper;
    CaptchaDialog captchaDialog;
    String accountName;
    String smsCode;
    private CloseSdkReceiver closeSdkReceiver;
    String appPackageName;
    String appSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceProxy
                .getIdentifier(this, "layout", "activity_ps_login_common"));
        titleLayout = (RelativeLayout) findViewById(getViewId("title_layout"));

        Intent fatherIntent = getIntent();
        rid = fatherIntent.getStringExtra("rid");
        callPackageName = fatherIntent.getStringExtra("CallPackageName");

        appPackageName = fatherIntent.getStringExtra("appPackageName");

        appSign = fatherIntent.getStringExtra("appSign");

        currentAccount = fatherIntent
                .getStringExtra("current_account");

        titleView = (TextView) findViewById(getViewId("tv_title"));

        titleBackView = (ImageView) findViewById(getViewId("title_back"));
        titleBackView.setOnClickListener(this);

        accountLayout = (RelativeLayout) findViewById(getViewId("re_accountname"));
        accountLabel = (TextView) findViewById(getViewId("tv_account"));
        accountInput = (EditText) findViewById(getViewId("et_account"));
        clearAccountButton = (Button) findViewById(getViewId("b_clearAccountName"));
        clearAccountButton.setOnClickListener(this);

        passwordLayout = (RelativeLayout) findViewById(getViewId("re_password"));
        passwordLabel = (TextView) findViewById(getViewId("tv_psw"));
        passwordInput = (EditText) findViewById(getViewId("et_password"));
        showPasswordButton = (Button) findViewById(getViewId("b_showPW"));
        showPasswordButton.setOnClickListener(this);
        phoneCodeButton = (TextView) findViewById(getViewId("tv_login_phonecode"));
        phoneCodeButton.setOnClickListener(this);
        findPasswordView = (TextView) findViewById(getViewId("b_findPW"));
        findPasswordView.setVisibility(View.INVISIBLE);
        loginButton = (Button) findViewById(getViewId("b_login"));
        loginButton.setOnClickListener(this);
        smsTipsView = (TextView) findViewById(getViewId("tv_smscode_tips"));
        voiceCodeView = (TextView) findViewById(getViewId("tv_voice_code"));

        captchaDialog = new CaptchaDialog(this);
        countdownHelper = new SmsCountdownTimer(phoneCodeButton, this);
        countdownHelper.setListener(this);

        titleView.setText(ResourceProxy.getIdentifier(this, "string", "login_entrance_phonelogin_text"));
        findPasswordView.setVisibility(View.INVISIBLE);
        phoneCodeButton.setText(ResourceProxy.getIdentifier(this, "string", "string_get_smscode"));
        smsTipsView.setVisibility(View.VISIBLE);
        showPasswordButton.setVisibility(View.GONE);
        // The password field becomes the SMS code field: digits only and at most six characters,
        // so a longer pasted code keeps only the first six.
        passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
        passwordLabel.setText(ResourceProxy.getIdentifier(this, "string", "login_smscode_text"));
        passwordInput.setHint(ResourceProxy.getIdentifier(this, "string",
                "login_smscode_hint"));
        bindFocusBorder(accountInput, accountLayout);
        bindFocusBorder(passwordInput, passwordLayout);
        // With a known account the phone is pre-filled and focus moves to the code field;
        // otherwise the clear button is hidden and the phone field focused. The text watchers are
        // added after this, so the pre-fill does not pass through them and the clear button is set
        // by hand.
        if (null != currentAccount && !"".equals(currentAccount)) {
            accountInput.setText(currentAccount);
            clearAccountButton.setVisibility(View.VISIBLE);
            passwordInput.requestFocus();
        } else {
            clearAccountButton.setVisibility(View.INVISIBLE);
            accountInput.requestFocus();
        }

        accountInput.addTextChangedListener(new AccountTextWatcher(this));
        passwordInput.addTextChangedListener(new PasswordTextWatcher(this));
    }

    @Override
    public void onBackPressed() {
        // Any exception from the default back handling is caught and ignored, so a back press here
        // does not end in that exception.
        try {
            super.onBackPressed();
        } catch (Exception e) {

        }
    }

    private void bindFocusBorder(EditText edit, RelativeLayout frame) {
        edit.setOnFocusChangeListener(new FocusBorderListener(this, frame));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check registers the receiver once per instance, so repeated onResume calls do
        // not add it again; it listens for the app-local "CLOSE_SDK_ALL_ACTIVITIES" broadcast and
        // is removed only in onDestroy.
        if (closeSdkReceiver == null) {
            closeSdkReceiver = new CloseSdkReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("CLOSE_SDK_ALL_ACTIVITIES");
            LocalBroadcastManager.getInstance(this).registerReceiver(closeSdkReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        if (closeSdkReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(closeSdkReceiver);
        }
        if (countdownHelper != null) {
            countdownHelper = null;
        }
        if (captchaDialog != null) {
            captchaDialog = null;
        }

        // Tasks are cancelled so their onPostExecute, which touches views and may finish the
        // activity, is not delivered after destruction.
        if (null != phoneLoginTask) {
            phoneLoginTask.cancel(true);
            phoneLoginTask = null;
        }
        if (null != voiceCodeTask) {
            voiceCodeTask.cancel(true);
            voiceCodeTask = null;
        }

        if (null != smsLoginTask) {
            smsLoginTask.cancel(true);
            smsLoginTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (isClickTooFast()) {
            return;
        }
        int id = v.getId();
        if (id == getViewId("title_back")) {
            onBackPressed();
        } else if (id == getViewId("b_clearAccountName")) {
            accountInput.setText("");
        } else if (id == getViewId("b_login")) {
            // Checks run in order network, phone format, code format, each stopping at its own
            // message; only then is a login task started, and only if none is running.
            accountText = accountInput.getText().toString().trim();
            passwordText = passwordInput.getText().toString().trim();
            if (!NetworkUtils.isNetworkAvailable(this)) {
                MessageUtils.showNetworkError(this);
                return;
            }
            if (!ValidationUtils.isValidPhone(accountText)) {
                MessageUtils.showPhoneError(this);
                return;
            }
            if (!ValidationUtils.isValidSmsCode(passwordText)) {
                MessageUtils.showErrorMessage(this, "error_smscode_format");
                return;
            }
            if (smsLoginTask == null) {
                smsLoginTask = new SmsLoginTask(this);
                smsLoginTask.execute();
            }
        } else if (id == getViewId("tv_login_phonecode")) {
            // Requesting a code needs only the phone, so passwordText is left as it was.
            accountText = accountInput.getText().toString().trim();
            if (!NetworkUtils.isNetworkAvailable(this)) {
                MessageUtils.showNetworkError(this);
                return;
            }
            if (!ValidationUtils.isValidPhone(accountText)) {
                MessageUtils.showPhoneError(this);
                return;
            }
            // Same request path the voice-code link uses after the countdown, so both share the
            // running-task guard.
            startVoiceCode();
        }
    }

    final void startVoiceCode() {
        // Guards against a second code request while one is pending.
        if (voiceCodeTask == null) {
            voiceCodeTask = new VoiceCodeTask(this);
            voiceCodeTask.execute();
        }
    }

    @Override
    public final void onComplete() {
        voiceCodeView.setVisibility(View.VISIBLE);
        // Spans in a TextView only receive taps once LinkMovementMethod is set.
        voiceCodeView.setMovementMethod(LinkMovementMethod.getInstance());

        VoiceCodeSpan span = new VoiceCodeSpan(this);
        String noText = getString(getStringId("no_getverifycode"));
        String getVoiceText = getString(getStringId("common_msg_voicecode"));
        SpannableString spannable = new SpannableString(noText + getVoiceText);
        // Only the second part is a link: with a first part of 10 characters and a second of 6,
        // the span covers 10 to 16.
        int start = noText.length();
        int end = spannable.length();
        spannable.setSpan(new LinkSpan(span, "#2196F3"), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        voiceCodeView.setText(spannable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("PsLoginPhoneCodeActivity", "requestCode = " + requestCode + ",resultCode = " + resultCode + ",data = " + data);
        // Request code 6 with RESULT_OK puts the returned "username" into the phone field; the
        // same request code with result code 8 carries st and ttl and ends this screen as a
        // successful login. Both branches read data, so the child must return an intent there.
        if (RESULT_OK == resultCode) {
            if (6 == requestCode) {
                String username = data.getStringExtra("username");
                accountInput.setText(username);
            }
        } else if (6 == requestCode && resultCode == 8) {
            String st = data.getStringExtra("st");
            Logger.d("PsLoginPhoneCodeActivity", "st = " + st);
            String ttl = data.getStringExtra("ttl");
            finishWithSt(true, SecureStore.createStInfo(true, st, ttl));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns ret, st, ttl and the last trimmed phone as name with RESULT_OK and closes this
     * screen; the result flag passes through unchanged.
     */
    private void finishWithSt(boolean result, STInfo stInfo) {
        String st = stInfo.getSt();
        String ttl = stInfo.getStTTL();
        Intent intent = new Intent();
        intent.putExtra("ret", result);
        intent.putExtra("st", st);
        intent.putExtra("ttl", ttl);
        intent.putExtra("name", accountText);
        setResult(RESULT_OK, intent);
        finish();
    }

    final boolean isClickTooFast() {
        long currentTime = System.currentTimeMillis();
        // A tap under 1000 ms after the last accepted one returns true and does not move
        // lastClickTime, so fast taps stay blocked until a full second has passed since the
        // accepted one. Math.abs also blocks when the clock moved back by under a second.
        boolean clickTooFast = Math.abs(currentTime - lastClickTime) < 1000;
        if (!clickTooFast) {
            lastClickTime = currentTime;
        }

        return clickTooFast;
    }

    void showCaptchaDialog() {
        // The dialog instance is reused, so it is reset and given a fresh callback before each
        // show.
        captchaDialog.reset();
        captchaDialog.setCallback(new CaptchaCallback(this));
        captchaDialog.show();
    }

    // Starts the phone login task once; the two values are passed to it as its parameters
    void startPhoneLogin(String captchaCode, String captchaKey) {
        // params[0] is the picture code and params[1] the token, which PhoneLoginTask passes to
        // the server in the opposite order.
        if (phoneLoginTask == null) {
            phoneLoginTask = new PhoneLoginTask(this);
            phoneLoginTask.execute(captchaCode, captchaKey);
        }
    }

    // Status 1 of the code request body means the code was sent
    static boolean isCodeSent(String body) {
        try {
            // A body that is not a JSON object, such as a plain "USS-0140" string or null, lands
            // in the catch and counts as not sent; a missing status reads as 0 through optInt. So
            // {"status":1} is sent and {"status":0} is not.
            return new JSONObject(body).optInt("status") == 1;
        } catch (Exception e) {
            return false;
        }
    }

    // Shows the message for a "USS-0nnn" code, or the server's own text
    static void showServerError(PsLoginPhoneCodeActivity activity, String error) {
        String message = error;
        // When AppUtils.isUss accepts the text, the first five characters are dropped before the
        // lookup, so "USS-0140" is resolved as "0140".
        if (AppUtils.isUss(error)) {
            message = ErrorManager.getInstance().resolveErrorMessage(activity,
                    error.substring(5));
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    static final class AccountTextWatcher implements TextWatcher {
        final PsLoginPhoneCodeActivity activity;

        AccountTextWatcher(PsLoginPhoneCodeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // INVISIBLE rather than GONE keeps the button's space, so the phone field does not
            // shift as text comes and goes.
            activity.clearAccountButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    static final class PasswordTextWatcher implements TextWatcher {
        final PsLoginPhoneCodeActivity activity;

        PasswordTextWatcher(PsLoginPhoneCodeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only emptiness is checked here; the code's format is checked when login is tapped.
            activity.loginButton.setEnabled(s.length() > 0);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    // Marks the frame of the focused input
    static final class FocusBorderListener extends FocusFrameListener {
        FocusBorderListener(PsLoginPhoneCodeActivity activity, RelativeLayout frame) {
            super(activity, frame);
        }
    }

    // Asks the server to send the login code; it may ask for a picture code first (140)
    static final class VoiceCodeTask extends AsyncTask<Void, Void, String> {
        final PsLoginPhoneCodeActivity activity;

        VoiceCodeTask(PsLoginPhoneCodeActivity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The first request sends empty picture-code and token values; phone and rid are read
            // from the activity.
            return PassportApi.sendRegLoginClientCode(activity, activity.accountText, activity.rid, "", "");
        }

        @Override
        protected void onPostExecute(String body) {
            // Reset before branching so a later tap or the captcha path can start requests again.
            activity.voiceCodeTask = null;
            if (isCodeSent(body)) {
                activity.countdownHelper.start();
            } else if ("USS-0140".equals(body)) {
                // The captcha path continues in PhoneLoginTask; this task is done once the dialog
                // is up.
                activity.showCaptchaDialog();
            } else {
                showServerError(activity, body);
            }
        }
    }

    // The code request again, with the picture code the user typed
    static final class PhoneLoginTask extends AsyncTask<String, Void, String> {
        final PsLoginPhoneCodeActivity activity;

        PhoneLoginTask(PsLoginPhoneCodeActivity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... params) {
            // params[1] (the token) and params[0] (the picture code) fill the two slots
            // VoiceCodeTask leaves empty.
            return PassportApi.sendRegLoginClientCode(activity, activity.accountText, activity.rid,
                    params[1], params[0]);
        }

        @Override
        protected void onPostExecute(String body) {
            activity.phoneLoginTask = null;
            if (isCodeSent(body)) {
                activity.captchaDialog.dismiss();
                activity.countdownHelper.start();
            } else if ("USS-0140".equals(body)) {
                // Still asked for a picture code: the dialog stays open with error 140 so the user
                // can try another; success and every other error close it.
                activity.captchaDialog.showError(140);
            } else {
                activity.captchaDialog.dismiss();
                showServerError(activity, body);
            }
        }
    }

    // Logs in with the phone and the SMS code, keeps the session and gets the service ticket
    static final class SmsLoginTask extends AsyncTask<Void, Void, String> {
        final PsLoginPhoneCodeActivity activity;
        /**
         * Set only in doInBackground after a successful login; it stays null when the login fails,
         * so onPostExecute then shows the returned error text.
         */
        String ttl;

        SmsLoginTask(PsLoginPhoneCodeActivity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(Void... params) {
            LoginResultInfo info = PassportApi.regLoginClientByCode(activity, activity.accountText,
                    activity.rid, activity.passwordText);
            // On a failed login the result data is returned at once and nothing is stored.
            if (info.errorFlag) {
                return info.getResultData();
            }
            // The account with a login ticket is the session
            AccountDataStore.addAccount(activity, activity.accountText);
            // Ticket data and user id are stored under the phone just added as the account; the
            // service ticket request then uses that same account.
            AccountDataStore.storeSsoValue(activity, "TgtData", info.getTgtData(), activity.accountText);
            AccountDataStore.storeUserId(activity, activity.accountText, info.getUserId());
            ttl = info.getTtl();
            return PassportApi.getStData(activity, activity.rid, activity.accountText);
        }

        @Override
        protected void onPostExecute(String st) {
            activity.smsLoginTask = null;
            // Success needs both a ttl from the login and a ticket that AppUtils.isUss does not
            // flag; otherwise the returned text is shown, whether it came from the login or the
            // ticket request.
            if (ttl != null && !AppUtils.isUss(st)) {
                activity.finishWithSt(true, SecureStore.createStInfo(true, st, ttl));
            } else {
                showServerError(activity, st);
            }
        }
    }

    // "Get a voice code" link shown when the countdown ends: asks for the code again
    static final class VoiceCodeSpan implements View.OnClickListener {
        final PsLoginPhoneCodeActivity activity;

        VoiceCodeSpan(PsLoginPhoneCodeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Goes through the same guard as the code button, so nothing is sent while a request
            // is pending; it reuses accountText from the last tap instead of reading the field
            // again.
            activity.startVoiceCode();
        }
    }

    // Picture code typed: the code request is sent again with it
    static final class CaptchaCallback implements com.lenovo.lsf.lenovoid.utility.CaptchaCallback {
        final PsLoginPhoneCodeActivity activity;

        CaptchaCallback(PsLoginPhoneCodeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel() {
            // Cancel only closes the dialog; no request is sent and the countdown does not start.
            activity.captchaDialog.dismiss();
        }

        @Override
        public void onConfirm(String token, String captchaCode) {
            // The callback gives token then code, and they are passed on as code then token.
            activity.startPhoneLogin(captchaCode, token);
        }
    }
}
