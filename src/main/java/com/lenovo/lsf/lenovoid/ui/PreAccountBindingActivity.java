/*
 * Lets a user who arrived from a third-party sign-in (the "thirdPartyName" extra) enter a phone
 * number or mail address to bind. The screen runs only while LegacySession has a current user name
 * and the config is not oversea style; otherwise it closes at once. On Next the input is checked
 * locally, then AccountBindTask asks PassportApi whether the account exists and either opens
 * registration or shows an error. The rid, thirdPartyName, halfName and appkey extras are passed
 * unchanged to whichever child screen opens, and a RESULT_OK from a child also closes this screen.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.data2.PassportApi;
import com.lenovo.lsf.lenovoid.userauth.LegacySession;
import com.lenovo.lsf.lenovoid.utility.AppUtils;
import com.lenovo.lsf.lenovoid.utility.IdConfig;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.MessageUtils;
import com.lenovo.lsf.lenovoid.utility.NetworkUtils;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.ValidationUtils;

public class PreAccountBindingActivity extends BaseActivity implements View.OnClickListener {
    String[] emailSuffixes;
    private ImageView backView;
    Button confirmButton;
    private TextView titleView;
    private TextView subtitleView;
    private TextView resendView;
    AutoCompleteTextView inputView;
    ImageView clearView;
    /**
     * Time in ms of the last accepted click; onClick ignores taps less than a second after it.
     */
    private long lastClickTime;
    /**
     * Non-null only while an account check runs; onPostExecute and onDestroy reset it.
     */
    AccountBindTask bindTask;

    private String curAccountName;
    String rid;
    String thirdPartyName;
    String halfName;
    String appKey;
    /**
     * Trimmed input saved by onClick before the task starts; the background task and the
     * registration intent read it from here.
     */
    String inputText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.getIdentifier(this, "layout", "common_layout"));
        if (AppUtils.isUserAppPackage(this)) {
            curAccountName = LegacySession.getUserName(this);
        } else {
            curAccountName = LegacySession.getUserName(this);
        }
        // With no current user name the activity finishes before any view lookup, so none of the
        // fields below are set and no listener is attached.
        if (null == curAccountName) {
            Logger.d("RealnameAuthActivity", "curAccountName == null");
            finish();
            return;
        } else if (IdConfig.isOverseaStyle(this)) {
            Logger.d("RealnameAuthActivity", "oversea ");
            Toast.makeText(this, "oversea", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // These extras are only stored here and forwarded later; thirdPartyName must be present,
        // because the switch below throws NullPointerException on a null string.
        rid = getIntent().getStringExtra("rid");
        thirdPartyName = getIntent().getStringExtra("thirdPartyName");
        halfName = getIntent().getStringExtra("halfName");
        appKey = getIntent().getStringExtra("appkey");
        titleView = (TextView) findViewById(getViewId("tv_title"));
        subtitleView = (TextView) findViewById(getViewId("tv_subtitle"));
        backView = (ImageView) findViewById(getViewId("iv_back"));
        backView.setOnClickListener(this);
        resendView = (TextView) findViewById(getViewId("tv_resend"));

        resendView.setOnClickListener(this);

        inputView = (AutoCompleteTextView) findViewById(getViewId("et_common_input"));
        confirmButton = (Button) findViewById(getViewId("bt_common_button"));
        confirmButton.setOnClickListener(this);
        clearView = (ImageView) findViewById(getViewId("iv_common_img"));
        clearView.setOnClickListener(this);
        clearView.setBackgroundResource(getDrawableId("clear_edittext"));

        emailSuffixes = getResources().getStringArray(
                ResourceProxy.getIdentifierRaw(this, "array", "emails"));

        titleView.setText(getStringId("thirdbind_phone_email"));

        // Only these three names set a subtitle; any other name leaves the layout's own subtitle
        // text.
        switch (thirdPartyName) {
        case "qqsns":
            subtitleView.setText(getStringId("thirdbind_bind_qq"));
            break;
        case "sina":
            subtitleView.setText(getStringId("thirdbind_bind_sina"));
            break;
        case "weixin":
            subtitleView.setText(getStringId("thirdbind_bind_wechat"));
            break;
        default:
            break;
        }
        inputView.setHint(getStringId("login_common_at_hint_account"));
        confirmButton.setText(getStringId("login_entrance_next_text"));
        resendView.setText(getStringId("thirdbind_had_bind"));
        resendView.setVisibility(View.VISIBLE);

        inputView.addTextChangedListener(new BindInputWatcher(this));
    }

    @Override
    public void onClick(View view) {
        long currentTime = System.currentTimeMillis();
        // A tap less than 1000 ms after the last accepted one is dropped and does not move
        // lastClickTime; with taps at 5000, 5600 and 6100 ms the second is dropped (600 ms) and
        // the third accepted (1100 ms after 5000). Math.abs also blocks when the clock moved back
        // by under a second.
        boolean isTooFast = Math.abs(currentTime - lastClickTime) < 1000;
        if (!isTooFast) {
            lastClickTime = currentTime;
        }
        if (!isTooFast) {
            if (!isFinishing()) {
                int id = view.getId();
                if (id == getViewId("iv_back")) {
                    setResult(RESULT_OK);
                    finish();
                } else if (id == getViewId("bt_common_button")) {
                    // A value containing "@" is validated as mail, anything else as a phone
                    // number; both failures show the same error string.
                    inputText = inputView.getText().toString().trim();
                    if (!NetworkUtils.isNetworkAvailable(this)) {
                        MessageUtils.showNetworkError(this);
                    } else {
                        if (inputText.contains("@")) {
                            if (!ValidationUtils.isValidEmail(inputText)) {
                                MessageUtils.showErrorMessage(this, "lenovouser_login_error7");
                                return;
                            }
                        } else {
                            if (!ValidationUtils.isValidPhone(inputText)) {
                                MessageUtils.showErrorMessage(this, "lenovouser_login_error7");
                                return;
                            }
                        }
                        // Only one bind task at a time; the task clears the field when it ends.
                        if (bindTask == null) {
                            bindTask = new AccountBindTask(this);
                            bindTask.execute();
                        }
                    }
                } else if (id == ResourceProxy.getIdentifierRaw(this, "id", "iv_common_img")) {
                    // Clearing the text also fires BindInputWatcher, which disables Next and hides
                    // this icon.
                    inputView.setText("");
                } else if (id == getViewId("tv_resend")) {
                    // The already-have-an-account path opens the binding screen with the same four
                    // extras and request code 8, the same code the registration path uses, so
                    // onActivityResult handles both alike.
                    Intent accountBindingIntent = new Intent(this, AccountBindingActivity.class);
                    accountBindingIntent.putExtra("rid", rid);
                    accountBindingIntent.putExtra("thirdPartyName", thirdPartyName);
                    accountBindingIntent.putExtra("halfName", halfName);
                    accountBindingIntent.putExtra("appkey", appKey);
                    startActivityForResult(accountBindingIntent, 8);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked: a RESULT_OK from either child screen closes this one,
        // while any other result keeps the user here.
        if (RESULT_OK == resultCode) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Cancelling means AsyncTask does not deliver onPostExecute, so a check that finishes late
        // cannot open a child screen from a destroyed activity.
        if (null != bindTask) {
            bindTask.cancel(true);
            bindTask = null;
        }
        super.onDestroy();
    }

    // Next is usable and the clear icon shown once something is typed
    static final class BindInputWatcher implements TextWatcher {
        final PreAccountBindingActivity activity;

        BindInputWatcher(PreAccountBindingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Enabled state, text color and clear icon all follow one flag: white text and a
            // visible icon once the field has one character, translucent black text and a GONE
            // icon when it is empty.
            boolean filled = s.length() > 0;
            activity.confirmButton.setEnabled(filled);
            activity.confirmButton.setTextColor(Color.parseColor(filled ? "#ffffff" : "#42000000"));
            activity.clearView.setVisibility(filled ? View.VISIBLE : View.GONE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    // A phone or mail no account has yet is registered and bound (AccountBindingRegistActivity,
    // request code 8); a taken one is refused, as binding to it goes through "already have an
    // account"
    static final class AccountBindTask extends AsyncTask<Void, Void, Integer> {
        final PreAccountBindingActivity activity;

        AccountBindTask(PreAccountBindingActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs off the main thread and reads activity.inputText, which onClick set just before
            // execute.
            return PassportApi.isAccountExist(activity, activity.inputText);
        }

        @Override
        protected void onPostExecute(Integer status) {
            // Cleared before branching so that, whatever the outcome, the next Next tap can start
            // a new check.
            activity.bindTask = null;
            // Only status 103 leads to registration; every other value is shown as an error.
            if (status == 103) {
                Intent intent = new Intent(activity, AccountBindingRegistActivity.class);
                intent.putExtra("current_account", activity.inputText);
                intent.putExtra("rid", activity.rid);
                intent.putExtra("thirdPartyName", activity.thirdPartyName);
                intent.putExtra("halfName", activity.halfName);
                intent.putExtra("appkey", activity.appKey);
                activity.startActivityForResult(intent, 8);
            } else {
                // Status 0 is reported as error code "111"; any other status is shown by its own
                // number, so a status of 7 becomes "7".
                IdAuthActivty.toastError(activity, status == 0 ? "111" : String.valueOf(status));
            }
        }
    }
}
