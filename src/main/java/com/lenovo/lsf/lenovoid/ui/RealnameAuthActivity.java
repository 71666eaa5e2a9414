/*
 * Starts a real-name check by sending an SMS code to a phone number the signed-in user enters. It
 * runs only while LegacySession has a current user name and the config is not oversea style;
 * otherwise it finishes in onCreate. Next validates network and phone format, then
 * RealnameSubmitTask asks PassportApi for the code using the account's cached ticket data. A zero
 * result opens RealnameAuthSecondActivity with the phone as "authName", and a RESULT_OK from that
 * step closes this screen too; any other result is shown as a message.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.data.AccountDataStore;
import com.lenovo.lsf.lenovoid.data2.PassportApi;
import com.lenovo.lsf.lenovoid.userauth.LegacySession;
import com.lenovo.lsf.lenovoid.utility.AppUtils;
import com.lenovo.lsf.lenovoid.utility.CaptchaDialog;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.IdConfig;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.MessageUtils;
import com.lenovo.lsf.lenovoid.utility.NetworkUtils;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.ValidationUtils;

public class RealnameAuthActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackView;
    Button mNextButton;
    private TextView titleView;
    private TextView subtitleView;
    EditText inputView;
    ImageView clearView;
    CaptchaDialog captchaDialog;
    /**
     * Time of the last accepted click; onClick ignores taps under 1000 ms after it.
     */
    private long lastClickTime;
    /**
     * Non-null only while the code request runs; reset in onPostExecute and onDestroy.
     */
    RealnameSubmitTask submitTask;

    /**
     * Signed-in user name from LegacySession; the task reads the cached ticket data stored under
     * it.
     */
    String curAccountName;
    /**
     * Trimmed phone from the last Next tap; the task sends it and startAuthSecond forwards it.
     */
    String phone;
    String pendingName;
    String pendingValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.getIdentifier(this, "layout", "common_layout"));
        if (AppUtils.isUserAppPackage(this)) {
            curAccountName = LegacySession.getUserName(this);
        } else {
            curAccountName = LegacySession.getUserName(this);
        }
        // Finishing here skips all view setup, so no listener is attached and no field below is
        // set.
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
        titleView = (TextView) findViewById(getViewId("tv_title"));
        subtitleView = (TextView) findViewById(getViewId("tv_subtitle"));
        mBackView = (ImageView) findViewById(getViewId("iv_back"));
        mBackView.setOnClickListener(this);
        inputView = (EditText) findViewById(getViewId("et_common_input"));
        mNextButton = (Button) findViewById(getViewId("bt_common_button"));
        mNextButton.setOnClickListener(this);
        clearView = (ImageView) findViewById(getViewId("iv_common_img"));
        clearView.setOnClickListener(this);
        clearView.setBackgroundResource(getDrawableId("clear_edittext"));

        titleView.setText(getStringId("realname_title"));
        subtitleView.setText(getStringId("realname_subtitle"));
        inputView.setHint(getStringId("realname_input_hint"));
        // Numeric input because the value entered here is validated as a phone number.
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        mNextButton.setText(getStringId("string_get_smscode"));
        captchaDialog = new CaptchaDialog(this);
        inputView.addTextChangedListener(new RealnameInputWatcher(this));
    }

    @Override
    public void onClick(View view) {
        long currentTime = System.currentTimeMillis();
        // Taps at 5000 and 5400 ms leave only the first; lastClickTime stays at 5000 until a tap
        // at 6000 ms or later is accepted.
        boolean isTooFast = Math.abs(currentTime - lastClickTime) < 1000;
        if (!isTooFast) {
            lastClickTime = currentTime;
        }
        if (!isTooFast) {
            if (!isFinishing()) {
                int id = view.getId();
                if (id == getViewId("iv_back")) {
                    onBackPressed();
                } else if (id == getViewId("bt_common_button")) {
                    phone = inputView.getText().toString().trim();

                    // The network check comes before phone validation, so an offline user sees
                    // only the network message.
                    if (!NetworkUtils.isNetworkAvailable(this)) {
                        MessageUtils.showNetworkError(this);
                    } else {
                        if (!ValidationUtils.isValidPhone(phone)) {
                            MessageUtils.showPhoneError(this);
                            return;
                        }
                        submitRealname();
                    }
                } else if (id == ResourceProxy.getIdentifierRaw(this, "id", "iv_common_img")) {
                    // Clearing also fires RealnameInputWatcher, which disables Next and hides this
                    // icon.
                    inputView.setText("");
                }
            }
        }
    }

    /**
     * Starts the submit task only while submitTask is null, so repeated taps do not start a second
     * request while one runs.
     */
    final void submitRealname() {
        if (submitTask == null) {
            submitTask = new RealnameSubmitTask(this);
            submitTask.execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked; any RESULT_OK from the second step closes this screen.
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
        if (captchaDialog != null) {
            captchaDialog = null;
        }
        // Cancelled so onPostExecute cannot open the next step from a destroyed activity.
        if (null != submitTask) {
            submitTask.cancel(true);
            submitTask = null;
        }
        super.onDestroy();
    }

    void startAuthSecond() {
        Intent intent = new Intent(this, RealnameAuthSecondActivity.class);
        // The phone is passed as "authName"; request code 1 returns the step's result to
        // onActivityResult.
        intent.putExtra("authName", phone);
        startActivityForResult(intent, 1);
    }

    // Next is usable and the clear icon shown once something is typed
    static final class RealnameInputWatcher implements TextWatcher {
        final RealnameAuthActivity activity;

        RealnameInputWatcher(RealnameAuthActivity activity) {
            this.activity = activity;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Next is enabled for any non-empty text; the phone format is only checked on tap.
            activity.mNextButton.setEnabled(s.length() > 0);
            activity.clearView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    // Sends the SMS code to the phone to be checked, then the code step opens
    static final class RealnameSubmitTask extends AsyncTask<Void, Void, Integer> {
        final RealnameAuthActivity activity;

        RealnameSubmitTask(RealnameAuthActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Reads the "TgtData" value stored for the signed-in name, the same key the phone-code
            // login writes with storeSsoValue; the phone and that value go to getVerifyCode with
            // the other arguments fixed.
            String tgt = AccountDataStore.getCachedValue(activity, "TgtData", activity.curAccountName);
            return PassportApi.getVerifyCode(activity, activity.phone, 1, "", tgt, "", "");
        }

        @Override
        protected void onPostExecute(Integer code) {
            // Reset first so that after an error another tap can send a new request.
            activity.submitTask = null;
            // Only 0 moves on; any other code, for example 7, is looked up as the string "7" by
            // ErrorManager and shown in a long toast.
            if (code == 0) {
                activity.startAuthSecond();
                return;
            }
            Toast.makeText(activity, ErrorManager.getInstance().resolveErrorMessage(activity,
                    String.valueOf(code)), Toast.LENGTH_LONG).show();
        }
    }
}
