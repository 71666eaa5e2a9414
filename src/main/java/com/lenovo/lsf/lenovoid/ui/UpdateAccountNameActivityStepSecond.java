/*
 * Second step of a login-name change: it takes the new mail address or phone number, checks it and
 * has a code sent to it. Next checks the network and the format, which is mail if the current
 * account contains "@" and phone otherwise. CaptchaTask then asks whether the name is free and, if
 * it is, hands on to CheckAccountTask, which requests the code with the cached ticket. The
 * progress dialog shown on Next stays up across both tasks and is dismissed where the chain stops.
 * On success the third step opens with both names.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.data.AccountDataStore;
import com.lenovo.lsf.lenovoid.data2.PassportApi;
import com.lenovo.lsf.lenovoid.utility.AlertDialogHelper;
import com.lenovo.lsf.lenovoid.utility.IdConfig;
import com.lenovo.lsf.lenovoid.utility.MessageUtils;
import com.lenovo.lsf.lenovoid.utility.NetworkUtils;
import com.lenovo.lsf.lenovoid.utility.CaptchaDialog;
import com.lenovo.lsf.lenovoid.utility.ValidationUtils;

public class UpdateAccountNameActivityStepSecond extends BaseActivity
    implements android.view.View.OnClickListener
{

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == getViewId("bt_common_button"))
        {
            // Input is trimmed, so surrounding spaces never become part of the new name.
            newAccountName = accountInput.getText().toString().trim();
            boolean valid;
            // The checks run in the order network, empty, format, and valid ends true only if all
            // of them pass. For example, "abc" entered for a mail account fails isValidEmail and
            // shows the mail error.
            if (!NetworkUtils.isNetworkAvailable(this))
            {
                MessageUtils.showNetworkError(this);
                valid = false;
            } else
            if (!TextUtils.isEmpty(newAccountName))
            {
                if (currentAccount.contains("@"))
                {
                    if (!ValidationUtils.isValidEmail(newAccountName))
                    {
                        MessageUtils.showEmailError(this);
                        valid = false;
                    } else
                    {
                        valid = true;
                    }
                } else
                if (!ValidationUtils.isValidPhone(newAccountName))
                {
                    MessageUtils.showPhoneError(this);
                    valid = false;
                } else
                {
                    valid = true;
                }
            } else
            {
                MessageUtils.showErrorMessage(this, "string_account_is_empty");
                valid = false;
            }
            if (valid)
            {
                // The first valid Next builds the dialog with the getting-captcha text, and later
                // ones show it again.
                if (progressDialog == null)
                {
                    progressDialog = new ProgressDialog(this);
                    AlertDialogHelper.setupProgressDialog(getBaseContext(), progressDialog, getString(com.lenovo.lsf.lenovoid.utility.ResourceProxy.getIdentifierRaw(this, "string", "com_lenovo_lsf_string_getting_captcha_with_point")));
                } else
                {
                    progressDialog.show();
                }
                // A Next while the free-name check is pending only reshows the dialog.
                if (captchaTask == null)
                {
                    captchaTask = new CaptchaTask(this);
                    captchaTask.execute(new Void[0]);
                }
            }
        } else
        if (id == getViewId("iv_back"))
            finish();
        else
        if (id == com.lenovo.lsf.lenovoid.utility.ResourceProxy.getIdentifierRaw(this, "id", "iv_common_img"))
            accountInput.setText("");
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(com.lenovo.lsf.lenovoid.utility.ResourceProxy.getIdentifier(this, "layout", "common_layout"));
        currentAccount = getIntent().getStringExtra("current_account");
        backButton = (ImageView)findViewById(getViewId("iv_back"));
        backButton.setOnClickListener(this);
        accountInput = (AutoCompleteTextView)findViewById(getViewId("et_common_input"));
        nextButton = (Button)findViewById(getViewId("bt_common_button"));
        nextButton.setOnClickListener(this);
        titleView = (TextView)findViewById(getViewId("tv_title"));
        subtitleView = (TextView)findViewById(getViewId("tv_subtitle"));
        subtitleView.setVisibility(View.VISIBLE);
        clearButton = (ImageView)findViewById(getViewId("iv_common_img"));
        clearButton.setOnClickListener(this);
        clearButton.setBackgroundResource(getDrawableId("clear_edittext"));
        emailSuffixes = getResources().getStringArray(com.lenovo.lsf.lenovoid.utility.ResourceProxy.getIdentifierRaw(this, "array", "emails"));
        // A mail account gets the mail input type and texts. IdConfig.isOverseaStyle then picks
        // which subtitle variant is shown.
        if (currentAccount.contains("@"))
        {
            accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            accountInput.setHint(getStringId("new_email_number"));
            nextButton.setText(getStringId("modify_verify_rightnow"));
            titleView.setText(getStringId("modify_mail_title"));
            if (IdConfig.isOverseaStyle(this))
                subtitleView.setText(getStringId("modify_oversea_mail_subtitle"));
            else
                subtitleView.setText(getStringId("modify_mail_subtitle"));
        } else
        {
            accountInput.setInputType(InputType.TYPE_CLASS_PHONE);
            accountInput.setHint(getStringId("new_phone_number"));
            nextButton.setText(getStringId("modify_verify_rightnow"));
            titleView.setText(getStringId("modify_phone_title"));
            if (IdConfig.isOverseaStyle(this))
                subtitleView.setText(getStringId("modify_oversea_phone_subtitle"));
            else
                subtitleView.setText(getStringId("modify_phone_subtitle"));
        }
        // Focus is requested before showSoftInput, which only acts on a focused view.
        accountInput.setFocusable(true);
        accountInput.setFocusableInTouchMode(true);
        accountInput.requestFocus();
        ((InputMethodManager)accountInput.getContext().getSystemService("input_method")).showSoftInput(accountInput, 0);
        captchaDialog = new CaptchaDialog(this);
        accountInput.addTextChangedListener(new AccountInputWatcher(this));
    }

    @Override
    protected void onDestroy()
    {
        // Pending tasks are cancelled with cancel(true), so their onPostExecute never runs on the
        // closed screen.
        super.onDestroy();
        if (checkTask != null)
        {
            checkTask.cancel(true);
            checkTask = null;
        }
        if (captchaTask != null)
        {
            captchaTask.cancel(true);
            captchaTask = null;
        }
    }

    // The clear* helpers reset a field and always return null.
    static CheckAccountTask clearCheckTask(UpdateAccountNameActivityStepSecond second)
    {
        second.checkTask = null;
        return null;
    }

    static ProgressDialog clearProgressDialog(UpdateAccountNameActivityStepSecond second)
    {
        second.progressDialog = null;
        return null;
    }

    static CaptchaTask clearCaptchaTask(UpdateAccountNameActivityStepSecond second)
    {
        second.captchaTask = null;
        return null;
    }

    static void openVerifyCodeStep(UpdateAccountNameActivityStepSecond second)
    {
        Intent intent = new Intent(second, UpdateAccountNameActivityStepThird.class);
        // Single top, so a third step already on top is reused, not stacked again.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // These keys are the ones StepThird reads back with getStringExtra.
        intent.putExtra("newAccountname", second.newAccountName);
        intent.putExtra("current_account", second.currentAccount);
        second.startActivity(intent);
    }

    /**
     * Passes newAccountName as the only param and runs one send at a time.
     */
    static void startCheckTask(UpdateAccountNameActivityStepSecond second)
    {
        if (second.checkTask == null)
        {
            second.checkTask = new CheckAccountTask(second);
            second.checkTask.execute(new String[] {
                second.newAccountName
            });
        }
    }

    private TextView titleView;
    String currentAccount;
    AutoCompleteTextView accountInput;
    ImageView clearButton;
    String newAccountName;
    private TextView subtitleView;
    String savedAccount;
    Button nextButton;
    String previousAccount;
    String emailSuffixes[];
    CheckAccountTask checkTask;
    CaptchaTask captchaTask;
    CaptchaDialog captchaDialog;
    private ImageView backButton;
    ProgressDialog progressDialog;

    // Next is usable and the clear icon shown once something is typed
    static final class AccountInputWatcher implements TextWatcher
    {
        final UpdateAccountNameActivityStepSecond second;

        AccountInputWatcher(UpdateAccountNameActivityStepSecond second)
        {
            this.second = second;
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // An empty field disables and greys Next and hides the clear icon, and any text
            // reverses all three.
            boolean filled = s.length() > 0;
            second.nextButton.setEnabled(filled);
            second.nextButton.setTextColor(Color.parseColor(filled ? "#ffffff" : "#42000000"));
            second.clearButton.setVisibility(filled ? View.VISIBLE : View.GONE);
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

    // The new name must be free (no account has it) before a code is sent to it
    static final class CaptchaTask extends AsyncTask<Void, Void, Boolean>
    {
        final UpdateAccountNameActivityStepSecond second;

        CaptchaTask(UpdateAccountNameActivityStepSecond second)
        {
            this.second = second;
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            // A true result means no account has the name yet. The Boolean is unboxed in
            // onPostExecute.
            return PassportApi.isAccountCanUse(second, second.newAccountName);
        }

        @Override
        protected void onPostExecute(Boolean free)
        {
            clearCaptchaTask(second);
            // The name is free, so the dialog stays up and CheckAccountTask continues the chain.
            if (free)
            {
                startCheckTask(second);
                return;
            }
            // The name is taken, so the dialog closes and the error "111" goes to
            // IdAuthActivty.toastError.
            second.progressDialog.dismiss();
            IdAuthActivty.toastError(second, "111");
        }
    }

    // Sends the code to the new name, then the code step opens
    static final class CheckAccountTask extends AsyncTask<String, Void, Integer>
    {
        final UpdateAccountNameActivityStepSecond second;

        CheckAccountTask(UpdateAccountNameActivityStepSecond second)
        {
            this.second = second;
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            // The ticket cached for the current account goes with a request whose target is the
            // new name.
            String tgt = AccountDataStore.getCachedValue(second, "TgtData", second.currentAccount);
            return PassportApi.getVerifyCode(second, params[0], 1, "", tgt, "", "");
        }

        @Override
        protected void onPostExecute(Integer code)
        {
            clearCheckTask(second);
            // The dialog closes whatever the result, which ends the chain started on Next.
            second.progressDialog.dismiss();
            if (code == 0)
            {
                // On 0 the third step opens, and this activity stays below it so Back returns
                // here.
                openVerifyCodeStep(second);
                return;
            }
            IdAuthActivty.toastError(second, String.valueOf(code));
        }
    }
}
