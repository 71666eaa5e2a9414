/*
 * Last step of a login-name change: it takes the password and, with the new name and code passed
 * in by the earlier step, changes the name and signs in under it. A tap on Done checks the network
 * and the password pattern, shows a progress dialog and starts UpdateAccountNameTask unless one is
 * pending. The task calls changeAccount, fetches a fresh ticket for the new name and moves the
 * stored session with switchSession. Its onPostExecute clears the task field, dismisses the
 * dialog, and then shows the error or returns to AccountInfoActivity.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.data.AccountDataStore;
import com.lenovo.lsf.lenovoid.data2.PassportApi;
import com.lenovo.lsf.lenovoid.utility.AlertDialogHelper;
import com.lenovo.lsf.lenovoid.utility.AppUtils;
import com.lenovo.lsf.lenovoid.utility.MessageUtils;
import com.lenovo.lsf.lenovoid.utility.NetworkUtils;
import com.lenovo.lsf.lenovoid.utility.ValidationUtils;

public class UpdateAccountNameActivityStepForth extends BaseActivity
    implements android.view.View.OnClickListener
{

    public UpdateAccountNameActivityStepForth()
    {
        busy = false;
        logTag = "UpdateAccountNameActivityStepForth";
    }

    @Override
    public void onClick(View view)
    {
        long now = System.currentTimeMillis();
        boolean flag;
        // This is the same one-second guard as isFastClick on the code screens, written inline.
        // flag is true for a tap under 1000 ms after the last accepted one, and that tap is
        // ignored.
        if (Math.abs(now - lastClickTime) < 1000L)
        {
            flag = true;
        } else
        {
            lastClickTime = now;
            flag = false;
        }
        if (!flag && !isFinishing())
        {
            int id = view.getId();
            if (id == getViewId("bt_common_button"))
            {
                password = passwordInput.getText().toString();
                // flag is reused from here on to mean that the input passed the checks.
                flag = true;
                // The network is checked before the password, and only the first failing check
                // shows a message.
                if (!NetworkUtils.isNetworkAvailable(this))
                {
                    MessageUtils.showNetworkError(this);
                    flag = false;
                } else
                if (!ValidationUtils.isValidPassword(password))
                {
                    MessageUtils.showErrorMessage(this, "string_password_pattern_is_wrong");
                    flag = false;
                }
                if (flag)
                {
                    // The first valid tap builds the dialog through AlertDialogHelper, and later
                    // taps show the same dialog again.
                    if (progressDialog != null)
                    {
                        progressDialog.show();
                    } else
                    {
                        progressDialog = new ProgressDialog(this);
                        AlertDialogHelper.setupProgressDialog(getBaseContext(), progressDialog, getString(getStringId("modify_setting")));
                    }
                    // A tap while a change is pending only reshows the dialog and starts no second
                    // task.
                    if (submitTask == null)
                    {
                        submitTask = new UpdateAccountNameTask(this);
                        submitTask.execute(new String[0]);
                    }
                }
            } else
            if (id == getViewId("iv_common_img"))
            {
                // passwordVisible holds the current state, and each tap flips both the
                // transformation and the icon.
                if (passwordVisible)
                {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    toggleButton.setBackgroundResource(com.lenovo.lsf.lenovoid.utility.ResourceProxy.getIdentifier(this, "drawable", "password_visible_icon"));
                    passwordVisible = false;
                } else
                {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    toggleButton.setBackgroundResource(com.lenovo.lsf.lenovoid.utility.ResourceProxy.getIdentifier(this, "drawable", "password_invisible_icon"));
                    passwordVisible = true;
                }
                // Puts the cursor back at the end of the text after the transformation changes.
                passwordInput.setSelection(passwordInput.getText().length());
            } else
            if (id == getViewId("iv_back"))
                finish();
            return;
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(com.lenovo.lsf.lenovoid.utility.ResourceProxy.getIdentifier(this, "layout", "common_layout"));
        // The extra keys match what StepThird puts, including the lower-case "n" in
        // "newAccountname".
        newAccountName = getIntent().getStringExtra("newAccountname");
        currentAccount = getIntent().getStringExtra("current_account");
        verifyCode = getIntent().getStringExtra("verifyCode");
        titleView = (TextView)findViewById(getViewId("tv_title"));
        subtitleView = (TextView)findViewById(getViewId("tv_subtitle"));
        backButton = (ImageView)findViewById(getViewId("iv_back"));
        backButton.setOnClickListener(this);
        passwordInput = (EditText)findViewById(getViewId("et_common_input"));
        submitButton = (Button)findViewById(getViewId("bt_common_button"));
        submitButton.setOnClickListener(this);
        toggleButton = (ImageView)findViewById(getViewId("iv_common_img"));
        toggleButton.setVisibility(View.VISIBLE);
        toggleButton.setOnClickListener(this);
        ((InputMethodManager)getSystemService("input_method")).showSoftInput(passwordInput, 0);
        subtitleView.setText(getStringId("string_change_account_last_step_function_description"));
        passwordInput.setHint(getStringId("string_change_account_last_step_please_input_password"));
        submitButton.setText(getStringId("string_set_safemail_ok"));
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Passwords longer than 20 characters cannot be typed.
        passwordInput.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(20)
        });
        // The current_account extra is required, since it is used without a null check. A mail
        // account (with "@") gets the mail title, and any other gets the phone title.
        if (currentAccount.contains("@"))
            titleView.setText(getStringId("modify_mail_title"));
        else
            titleView.setText(getStringId("modify_phone_title"));
        // From here on, Done follows whether the field is empty.
        passwordInput.addTextChangedListener(new PasswordWatcher(this));
    }

    @Override
    protected void onDestroy()
    {
        // Here super.onDestroy runs first, and then the pending task is cancelled and its dialog
        // dismissed.
        super.onDestroy();
        if (submitTask != null)
        {
            submitTask.cancel(true);
            submitTask = null;
        }
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }

    // Resets the task field and always returns null.
    static UpdateAccountNameTask clearSubmitTask(UpdateAccountNameActivityStepForth forth)
    {
        forth.submitTask = null;
        return null;
    }

    private EditText passwordInput;
    private TextView titleView;
    String savedAccount;
    String verifyCode;
    String savedPassword;
    String newAccountName;
    Button submitButton;
    UpdateAccountNameTask submitTask;
    String currentAccount;
    private TextView subtitleView;
    private boolean busy;
    String password;
    String logTag;
    private long lastClickTime;
    /**
     * This is false while the password is masked, matching the mask set in onCreate.
     */
    private boolean passwordVisible;
    private ImageView backButton;
    private ImageView toggleButton;
    ProgressDialog progressDialog;

    /**
     * Makes name, with its login ticket, the signed-in account in place of oldName (after a rename
     * or a binding). The binding screens use it too.
     */
    static void switchSession(Context context, String oldName, String name, String tgt)
    {
        // The old name's stored values are cleared only when the name really changes. With oldName
        // null or equal to name they are kept, and the ticket below overwrites its entry.
        if (oldName != null && !oldName.equals(name))
            AccountDataStore.clearValues(context, oldName);
        AccountDataStore.addAccount(context, name);
        // The ticket is stored as "TgtData" under the new name, the key the other screens read it
        // from.
        AccountDataStore.storeSsoValue(context, "TgtData", tgt, name);
    }

    // Done is usable once a password is typed
    static final class PasswordWatcher implements TextWatcher
    {
        final UpdateAccountNameActivityStepForth forth;

        PasswordWatcher(UpdateAccountNameActivityStepForth forth)
        {
            this.forth = forth;
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // An empty field disables Done and greys its text with #42000000, a translucent black.
            // Any text enables it in white.
            boolean filled = s.length() > 0;
            forth.submitButton.setEnabled(filled);
            forth.submitButton.setTextColor(Color.parseColor(filled ? "#ffffff" : "#42000000"));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
    }

    // Changes the login name with the code and the password, then logs in under the new name;
    // answers null, or the error. The chain ends in the account centre.
    static final class UpdateAccountNameTask extends AsyncTask<String, Void, String>
    {
        final UpdateAccountNameActivityStepForth forth;

        UpdateAccountNameTask(UpdateAccountNameActivityStepForth forth)
        {
            this.forth = forth;
        }

        @Override
        protected String doInBackground(String... params)
        {
            // A non-zero result from changeAccount ends the task with that number as a string.
            int code = PassportApi.changeAccount(forth, forth.currentAccount, forth.password, "",
                    forth.newAccountName, forth.verifyCode, "");
            if (code != 0)
                return String.valueOf(code);
            // Signs in with the new name and the same password to get a ticket for the new name.
            String tgt = PassportApi.getTgtData(forth, forth.newAccountName, forth.password);
            // When AppUtils.isUss accepts tgt, the value is handed back as the error instead of
            // being stored as a ticket.
            if (AppUtils.isUss(tgt))
                return tgt;
            // The stored session moves from currentAccount to the new name only after both calls
            // succeed.
            switchSession(forth, forth.currentAccount, forth.newAccountName, tgt);
            return null;
        }

        @Override
        protected void onPostExecute(String error)
        {
            // The field is cleared first, so a failed change can be retried with another tap.
            clearSubmitTask(forth);
            // The Done tap created the dialog before starting the task, so it is non-null here.
            forth.progressDialog.dismiss();
            if (error != null)
            {
                IdAuthActivty.toastError(forth, error);
                return;
            }
            Toast.makeText(forth, forth.getStringId("common_save_success"), Toast.LENGTH_SHORT).show();
            // Back to the account centre, closing the earlier steps above it
            Intent intent = new Intent(forth, AccountInfoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            forth.startActivity(intent);
            forth.finish();
        }
    }
}
