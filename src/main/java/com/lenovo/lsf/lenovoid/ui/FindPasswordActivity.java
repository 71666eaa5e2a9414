/*
 * Reuses the common login layout and relabels it: the password field becomes a six-digit numeric
 * code field, and the forgot-password and show-password buttons are hidden. A tap on send code or
 * next first needs a network and an account that is a valid phone or e-mail. Send code runs
 * SendCodeTask; next passes the typed code on to FindPasswordFinalActivity. sendCodeTask is null
 * whenever no send is running, and the task itself resets it when done. Only result 8 from the
 * next screen is passed back.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.data2.PassportApi;
import com.lenovo.lsf.lenovoid.utility.MessageUtils;
import com.lenovo.lsf.lenovoid.utility.NetworkUtils;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.SmsCountdownTimer;
import com.lenovo.lsf.lenovoid.utility.ValidationUtils;

/**
 * First step of the password reset: the account gets a code, then FindPasswordFinalActivity sets
 * the new password. Its result 8 with UserName and Password goes back to the caller.
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
    EditText accountInput;
    EditText codeInput;
    SmsCountdownTimer countdownTimer;
    SendCodeTask sendCodeTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.getIdentifier(this, "layout", "activity_ps_login_common"));
        ((TextView) findViewById(getViewId("tv_title"))).setText(getStringId("findpwd_title"));
        TextView subtitle = (TextView) findViewById(getViewId("tv_subtitle"));
        subtitle.setText(getStringId("findpwd_subtitle1"));
        subtitle.setVisibility(View.VISIBLE);
        ((TextView) findViewById(getViewId("tv_psw"))).setText(getStringId("login_smscode_text"));
        ((TextView) findViewById(getViewId("b_login"))).setText(getStringId("findpwd_next"));
        TextView sendCode = (TextView) findViewById(getViewId("tv_login_phonecode"));
        sendCode.setText(getStringId("string_get_smscode"));
        // INVISIBLE keeps the button's space in the layout, while GONE below removes the
        // show-password button entirely.
        findViewById(getViewId("b_findPW")).setVisibility(View.INVISIBLE);
        findViewById(getViewId("b_showPW")).setVisibility(View.GONE);
        accountInput = (EditText) findViewById(getViewId("et_account"));
        accountInput.setText(getIntent().getStringExtra("current_account"));
        // Locked only when the caller sets disable_account_change; a missing extra means the field
        // stays editable.
        accountInput.setEnabled(!getIntent().getBooleanExtra("disable_account_change", false));
        codeInput = (EditText) findViewById(getViewId("et_password"));
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps the code at six digits while typing; its format is checked again when next is
        // tapped.
        codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
        codeInput.setHint(getStringId("login_smscode_hint"));
        countdownTimer = new SmsCountdownTimer(sendCode, this);
        for (String id : new String[] { "title_back", "b_clearAccountName", "tv_login_phonecode", "b_login" }) {
            findViewById(getViewId(id)).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        String account = accountInput.getText().toString().trim();
        if (id == getViewId("title_back")) {
            onBackPressed();
        } else if (id == getViewId("b_clearAccountName")) {
            accountInput.setText("");
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            MessageUtils.showNetworkError(this);
        } else if (!ValidationUtils.isValidPhone(account) && !ValidationUtils.isValidEmail(account)) {
            MessageUtils.showPhoneError(this);
        } else if (id == getViewId("tv_login_phonecode")) {
            // A tap while a send is running does nothing, so at most one request is in flight.
            if (sendCodeTask == null) {
                sendCodeTask = new SendCodeTask(this);
                sendCodeTask.execute(account);
            }
        } else if (id == getViewId("b_login")) {
            if (!ValidationUtils.isValidSmsCode(codeInput.getText().toString())) {
                MessageUtils.showErrorMessage(this, "error_smscode_format");
                return;
            }
            Intent intent = new Intent(this, FindPasswordFinalActivity.class);
            intent.putExtra("current_account", account);
            // rid, appPackageName and isBinding pass through from this screen's own intent, and
            // captcha carries the typed code.
            intent.putExtra("rid", getIntent().getStringExtra("rid"));
            intent.putExtra("captcha", codeInput.getText().toString());
            intent.putExtra("appPackageName", getIntent().getStringExtra("appPackageName"));
            intent.putExtra("isBinding", getIntent().getBooleanExtra("isBinding", false));
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out, keeps this screen open for another try.
        if (resultCode == 8) {
            setResult(8, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        countdownTimer.cancel();
        if (sendCodeTask != null) {
            // cancel(true) keeps onPostExecute from touching this destroyed screen.
            sendCodeTask.cancel(true);
            sendCodeTask = null;
        }
        super.onDestroy();
    }

    // Sends the reset code (type 2) to the account
    static final class SendCodeTask extends AsyncTask<String, Void, Integer> {
        final FindPasswordActivity activity;

        SendCodeTask(FindPasswordActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Integer doInBackground(String... params) {
            return PassportApi.getVerifyCode(activity, params[0], 2, "", "", "", "");
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Cleared first so another tap can send again, whether this send worked or not.
            activity.sendCodeTask = null;
            // 0 means sent: the countdown starts on the send button and focus moves to the code
            // field. Any other result shows the same error text, whatever its value.
            if (result == 0) {
                activity.countdownTimer.start();
                activity.codeInput.requestFocus();
            } else {
                MessageUtils.showErrorMessage(activity, "psauthen_error8");
            }
        }
    }
}
