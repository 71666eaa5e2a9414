/*
 * Handles password login itself and opens the other ways as sub-screens for result, using request
 * codes 1 to 4 and passing on the caller's extras. PasswordLoginTask logs in off the main thread,
 * stores the account and its login ticket, then asks for a service ticket. loginTask is non-null
 * only while that task runs, so a login is never started twice. A RESULT_OK from any sub-screen is
 * passed up unchanged, and result 8 from the reset fills in the fields.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.data.AccountDataStore;
import com.lenovo.lsf.lenovoid.data2.PassportApi;
import com.lenovo.lsf.lenovoid.utility.AppUtils;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.MessageUtils;
import com.lenovo.lsf.lenovoid.utility.NetworkUtils;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.ValidationUtils;

/**
 * Login hub: account and password login, and the ways on to SMS login, registration by phone or
 * e-mail and password reset. A login anywhere answers the caller with RESULT_OK and ret, st, ttl,
 * name.
 */
public class PsLoginActivity extends BaseActivity implements View.OnClickListener {
    EditText accountInput;
    EditText passwordInput;
    /**
     * False at start, so the password shows masked.
     */
    private boolean passwordVisible;
    /**
     * Taken from the caller's intent, handed to every sub-screen, and used by the login task when
     * it asks for the service ticket.
     */
    String rid;
    PasswordLoginTask loginTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.getIdentifier(this, "layout", "activity_ps_login"));
        rid = getIntent().getStringExtra("rid");
        ((TextView) findViewById(getViewId("tv_title"))).setText(getStringId("login_common_login_text"));
        ((TextView) findViewById(getViewId("tv_login_phonecode"))).setText(getStringId("login_entrance_phonelogin_text"));
        accountInput = (EditText) findViewById(getViewId("et_account"));
        passwordInput = (EditText) findViewById(getViewId("et_password"));
        accountInput.setText(getIntent().getStringExtra("current_account"));
        for (String id : new String[] { "title_back", "b_clearAccountName", "b_showPW", "tv_login_phonecode",
                "b_findPW", "b_login", "tv_regist_by_phone", "tv_regist_by_email" }) {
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
        } else if (id == getViewId("b_showPW")) {
            passwordVisible = !passwordVisible;
            // The password shows as plain text while visible, and the icon then offers the
            // opposite state.
            passwordInput.setTransformationMethod(passwordVisible ? HideReturnsTransformationMethod.getInstance()
                    : PasswordTransformationMethod.getInstance());
            v.setBackgroundResource(ResourceProxy.getIdentifier(this, "drawable",
                    passwordVisible ? "password_invisible_icon" : "password_visible_icon"));
        } else if (id == getViewId("b_login")) {
            // Checks run in order: network, account format, then a non-empty password. The account
            // is trimmed, but the password is used as typed.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                MessageUtils.showNetworkError(this);
            } else if (!ValidationUtils.isValidPhone(account) && !ValidationUtils.isValidEmail(account)) {
                MessageUtils.showPhoneError(this);
            } else if (passwordInput.getText().length() == 0) {
                MessageUtils.showPasswordError(this);
            } else if (loginTask == null) {
                loginTask = new PasswordLoginTask(this, account, passwordInput.getText().toString());
                loginTask.execute();
            }
        } else if (id == getViewId("tv_login_phonecode")) {
            open(PsLoginPhoneCodeActivity.class, 1, account);
        } else if (id == getViewId("tv_regist_by_phone")) {
            // Registration starts with no account, while SMS login and reset get the typed one.
            open(RegistByPhoneActivitySecondStep.class, 2, null);
        } else if (id == getViewId("tv_regist_by_email")) {
            open(RegistByEmailActivity.class, 3, null);
        } else if (id == getViewId("b_findPW")) {
            open(FindPasswordActivity.class, 4, account);
        }
    }

    private void open(Class<?> screen, int requestCode, String account) {
        Intent intent = new Intent(this, screen);
        // All caller extras are copied first, then rid and current_account overwrite them. A null
        // account is written too, so registration never inherits the caller's account.
        intent.putExtras(getIntent());
        intent.putExtra("rid", rid);
        intent.putExtra("current_account", account);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The sub-screen's data is passed up unchanged as this screen's answer.
            setResult(RESULT_OK, data);
            finish();
        } else if (resultCode == 8) {
            // The new password from the reset is filled in for the login
            accountInput.setText(data.getStringExtra("UserName"));
            passwordInput.setText(data.getStringExtra("Password"));
        }
    }

    @Override
    protected void onDestroy() {
        if (loginTask != null) {
            // cancel(true) keeps onPostExecute from finishing or showing a toast on a destroyed
            // screen.
            loginTask.cancel(true);
            loginTask = null;
        }
        super.onDestroy();
    }

    // Logs in with account and password, keeps the session and gets the service ticket
    static final class PasswordLoginTask extends AsyncTask<Void, Void, String> {
        final PsLoginActivity activity;
        final String account;
        final String pwd;

        PasswordLoginTask(PsLoginActivity activity, String account, String pwd) {
            this.activity = activity;
            this.account = account;
            this.pwd = pwd;
        }

        @Override
        protected String doInBackground(Void... params) {
            String tgt = PassportApi.getTgtData(activity, account, pwd);
            // A login error code ends the task here with nothing stored, and onPostExecute shows
            // it.
            if (AppUtils.isUss(tgt)) {
                return tgt;
            }
            // Stored before the ticket request. LegacySession finds the signed-in account by its
            // "TgtData", so the user stays signed in even if the next call fails.
            AccountDataStore.addAccount(activity, account);
            AccountDataStore.storeSsoValue(activity, "TgtData", tgt, account);
            return PassportApi.getStData(activity, activity.rid, account);
        }

        @Override
        protected void onPostExecute(String st) {
            // Cleared first so the user can try again after a failure.
            activity.loginTask = null;
            if (AppUtils.isUss(st)) {
                // substring(5) drops "USS-" and one more character: "USS-0111" gives "111", and
                // "USS-C0202" gives "0202".
                Toast.makeText(activity, ErrorManager.getInstance().resolveErrorMessage(activity,
                        st.substring(5)), Toast.LENGTH_LONG).show();
                return;
            }
            Intent data = new Intent();
            // The answer carries ret true, the service ticket and the trimmed account name.
            data.putExtra("ret", true);
            data.putExtra("st", st);
            data.putExtra("name", account);
            activity.setResult(RESULT_OK, data);
            activity.finish();
        }
    }
}
