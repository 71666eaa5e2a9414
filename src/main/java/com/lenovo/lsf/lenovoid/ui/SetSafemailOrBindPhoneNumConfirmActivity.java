/*
 * Confirms a new safe mail or phone number for the signed-in account with a code sent to it.
 * onCreate reads the accounts from the intent and picks the title and subtitle from whether
 * currentAccount contains "@" and from toSet. It also starts the SMS countdown at once. When six
 * digits are typed, the watcher starts SetSafemailBindTask, which first unbinds any account named
 * by bindAccountName and then binds subAccount. The resend link and the voice-code link each run
 * at most one task at a time: a task field is set when its task starts and cleared in its
 * onPostExecute, and onDestroy cancels whatever is still pending.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.data.AccountDataStore;
import com.lenovo.lsf.lenovoid.data2.PassportApi;
import com.lenovo.lsf.lenovoid.utility.CaptchaCallback;
import com.lenovo.lsf.lenovoid.utility.LinkSpan;
import com.lenovo.lsf.lenovoid.utility.FinishListener;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.MessageUtils;
import com.lenovo.lsf.lenovoid.utility.NetworkUtils;
import com.lenovo.lsf.lenovoid.utility.SmsCountdownTimer;
import com.lenovo.lsf.lenovoid.utility.CaptchaDialog;

/**
 * The activity registers itself with countdownTimer as its FinishListener, so onComplete is the
 * hook that timer calls back.
 */
public class SetSafemailOrBindPhoneNumConfirmActivity extends BaseActivity
    implements FinishListener, android.view.View.OnClickListener
{

    @Override
    public void onClick(View view)
    {
        // Taps less than a second after the last accepted one are dropped, so a double tap cannot
        // start two requests.
        if (isFastClick())
            return;
        // Nothing runs once the activity is finishing, for example after a successful bind has
        // called finish.
        if (isFinishing())
            return;
        int id = view.getId();
        if (id == getViewId("iv_back"))
            onBackPressed();
        else
        if (id == getViewId("tv_resend"))
        {
            // The network check comes before resendCode, so an offline tap shows an error and
            // leaves resendTask null for the next try.
            if (!NetworkUtils.isNetworkAvailable(this))
            {
                MessageUtils.showNetworkError(this);
                return;
            }
            resendCode();
            return;
        }
    }

    @Override
    public final void onComplete()
    {
        // Only a phone subAccount gets the voice-code offer; any subAccount containing "@" leaves
        // the link hidden.
        if (subAccount.contains("@"))
            return;
        voiceCodeView.setVisibility(View.VISIBLE);
        voiceCodeView.setMovementMethod(LinkMovementMethod.getInstance());
        SafemailVoiceLinkListener voiceLinkListener = new SafemailVoiceLinkListener(this);
        String prefix = getString(getStringId("no_getverifycode"));
        String linkText = getString(getStringId("common_msg_voicecode"));
        // The link covers only the second string. With a prefix 10 characters long and link text
        // of 4, start is 10 and end is 14, so the first ten characters stay plain.
        SpannableString spannablestring = new SpannableString((new StringBuilder()).append(prefix).append(linkText).toString());
        int start = prefix.length();
        int end = spannablestring.length();
        // Exclusive at both ends, so text typed at either edge stays outside the clickable span.
        spannablestring.setSpan(new LinkSpan(voiceLinkListener, "#2196F3"), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        voiceCodeView.setText(spannablestring);
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(com.lenovo.lsf.lenovoid.utility.ResourceProxy.getIdentifier(this, "layout", "common_layout"));
        currentAccount = getIntent().getStringExtra("currentAccount");
        subAccount = getIntent().getStringExtra("subAccount");
        bindAccountName = getIntent().getStringExtra("bindAccountName");
        toSet = getIntent().getBooleanExtra("toSet", false);
        // Both extras are required, and without either one the screen closes before any view is
        // touched. bindAccountName may be null, which means the bind task unbinds nothing first.
        if (currentAccount == null || subAccount == null)
        {
            finish();
            return;
        }
        // The login ticket cached for currentAccount is read once here for the bind task;
        // resendCode reads it again before each resend.
        tgtData = AccountDataStore.getInstance().getCachedValue(this, "TgtData", currentAccount);
        titleView = (TextView)findViewById(getViewId("tv_title"));
        subtitleView = (TextView)findViewById(getViewId("tv_subtitle"));
        backButton = (ImageView)findViewById(getViewId("iv_back"));
        backButton.setOnClickListener(this);
        resendView = (TextView)findViewById(getViewId("tv_resend"));
        resendView.setOnClickListener(this);
        voiceCodeView = (TextView)findViewById(getViewId("tv_voice_code"));
        codeInput = (EditText)findViewById(getViewId("et_common_input"));
        submitButton = (Button)findViewById(getViewId("bt_common_button"));
        // There is no submit button: the code watcher starts the bind as soon as six digits are
        // in.
        submitButton.setVisibility(View.GONE);
        captchaDialog = new CaptchaDialog(this);
        // A currentAccount with "@" gets the phone texts and any other gets the mail texts; toSet
        // then picks the set or the modify variant.
        if (currentAccount.contains("@"))
        {
            if (toSet)
            {
                titleView.setText(getStringId("set_phone_title"));
                subtitleView.setText(getStringId("set_phone_subtitle"));
            } else
            {
                titleView.setText(getStringId("modify_phone_title"));
                subtitleView.setText(getStringId("modify_phone_subtitle"));
            }
        } else
        if (toSet)
        {
            titleView.setText(getStringId("set_mail_title"));
            subtitleView.setText(getStringId("set_mail_subtitle"));
        } else
        {
            titleView.setText(getStringId("modify_mail_title"));
            subtitleView.setText(getStringId("modify_mail_subtitle"));
        }
        codeInput.setHint(getStringId("login_smscode_hint"));
        // Digits only, and the filter limits the code to 6 of them.
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(6)
        });
        resendView.setVisibility(View.VISIBLE);
        // The countdown starts as soon as the screen opens, since a code has already been sent
        // before it.
        countdownTimer = new SmsCountdownTimer(resendView, this);
        countdownTimer.setListener(this);
        countdownTimer.start();
        // The watcher is added after the length filter, so every edit it sees is at most six
        // digits long.
        codeInput.addTextChangedListener(new SafemailCodeWatcher(this));
    }

    @Override
    protected void onDestroy()
    {
        Logger.debug("SetSafemailOrBindPhoneNumConfirmActivity", "void onDestroy()");
        // Each pending task is cancelled and its field nulled. cancel(true) keeps its
        // onPostExecute from running, and the try block keeps a failure here from skipping
        // super.onDestroy.
        try {
            if (resendTask != null)
            {
                resendTask.cancel(true);
                resendTask = null;
            }
            if (bindTask != null)
            {
                bindTask.cancel(true);
                bindTask = null;
            }
            if (voiceTask != null)
            {
                voiceTask.cancel(true);
                voiceTask = null;
            }
            if (countdownTimer != null)
            {
                countdownTimer.cancel();
            }
        } catch(Exception e) {}
        super.onDestroy();
    }

    private TextView resendView;
    TextView voiceCodeView;
    EditText codeInput;
    String tgtData;
    String subAccount;
    private TextView subtitleView;
    String lastInput;
    String currentAccount;
    SmsCountdownTimer countdownTimer;
    private Button submitButton;
    /**
     * Each task field is non-null only while that task is pending. The start methods check it so
     * each kind runs one at a time, and the clear helpers reset it from onPostExecute.
     */
    ResendCodeTask resendTask;
    CaptchaDialog captchaDialog;
    String savedAccount;
    SetSafemailVoiceCodeTask voiceTask;
    SetSafemailBindTask bindTask;
    private TextView titleView;
    /**
     * toSet only chooses between the set and the modify texts in onCreate.
     */
    private boolean toSet;
    private long lastClickTime;
    /**
     * Names the account to unbind before binding. It is cleared once the unbind succeeds, so a
     * retry after a failed bind skips the unbind.
     */
    String bindAccountName;
    private ImageView backButton;

    /**
     * Refreshes tgtData from the store before each resend, then starts ResendCodeTask unless one
     * is already pending.
     */
    final void resendCode()
    {
        if (resendTask == null)
        {
            tgtData = AccountDataStore.getInstance().getCachedValue(this, "TgtData", currentAccount);
            resendTask = new ResendCodeTask(this);
            resendTask.execute(new Void[0]);
        }
    }

    final boolean isFastClick()
    {
        // Compares with the last accepted tap, not the last tap. For example, with a last tap at
        // 5000 ms and this one at 5600 ms, 600 < 1000 gives true and lastClickTime stays 5000.
        // Math.abs also counts a clock set back by under a second as fast.
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastClickTime) < 1000L)
        {
            return true;
        } else
        {
            lastClickTime = now;
            return false;
        }
    }

    // The clear* helpers reset a field and always return null.
    static ResendCodeTask clearResendTask(SetSafemailOrBindPhoneNumConfirmActivity activity)
    {
        activity.resendTask = null;
        return null;
    }

    static SetSafemailBindTask clearBindTask(SetSafemailOrBindPhoneNumConfirmActivity activity)
    {
        activity.bindTask = null;
        return null;
    }

    static String clearBindAccountName(SetSafemailOrBindPhoneNumConfirmActivity activity)
    {
        activity.bindAccountName = null;
        return null;
    }

    static SetSafemailVoiceCodeTask clearVoiceTask(SetSafemailOrBindPhoneNumConfirmActivity activity)
    {
        activity.voiceTask = null;
        return null;
    }

    /**
     * Makes a voice request with no picture code. A pending voice task turns this into a no-op.
     */
    static void requestVoiceCode(SetSafemailOrBindPhoneNumConfirmActivity activity)
    {
        if (activity.voiceTask == null)
        {
            activity.voiceTask = new SetSafemailVoiceCodeTask(activity);
            activity.voiceTask.execute(new Void[0]);
        }
    }

    /**
     * Resets the captcha dialog and points its confirm and cancel callbacks at this activity; the
     * caller shows it afterwards.
     */
    static void startSmsHelper(SetSafemailOrBindPhoneNumConfirmActivity activity)
    {
        activity.captchaDialog.reset();
        activity.captchaDialog.setCallback(new SafemailSmsCallback(activity));
    }

    /**
     * Only one bind runs at a time, and six digits typed while a bind is pending are ignored. Once
     * bindTask is cleared, retyping a digit starts a new try.
     */
    static void startBindTask(SetSafemailOrBindPhoneNumConfirmActivity activity, String account, String code)
    {
        if (activity.bindTask == null)
        {
            activity.bindTask = new SetSafemailBindTask(activity);
            activity.bindTask.execute(new String[] {
                account, code
            });
        }
    }

    // A complete 6-digit code binds the new mail or phone at once
    static final class SafemailCodeWatcher implements TextWatcher
    {
        final SetSafemailOrBindPhoneNumConfirmActivity activity;

        SafemailCodeWatcher(SetSafemailOrBindPhoneNumConfirmActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Fires only at exactly six characters. Since the filter never lets more in, deleting
            // and retyping the last digit triggers it again.
            if (s.length() == 6)
                startBindTask(activity, activity.subAccount, s.toString());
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

    // Unbinds the account bound so far (once), then binds the new one with its code; success
    // answers 6 to the first step
    static final class SetSafemailBindTask extends AsyncTask<String, Void, Integer>
    {
        final SetSafemailOrBindPhoneNumConfirmActivity activity;

        SetSafemailBindTask(SetSafemailOrBindPhoneNumConfirmActivity activity)
        {
            this.activity = activity;
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            if (activity.bindAccountName != null)
            {
                int unbound = PassportApi.unbindAccount(activity, activity.tgtData, activity.bindAccountName, "");
                // A failed unbind returns its code at once and skips the bind. bindAccountName
                // stays set, so the next try unbinds again.
                if (unbound != 0)
                    return unbound;
                clearBindAccountName(activity);
            }
            // params hold the account and the code, in that order, as passed by startBindTask.
            return PassportApi.bindAccount(activity, activity.tgtData, params[0], params[1], "");
        }

        @Override
        protected void onPostExecute(Integer code)
        {
            // The field is cleared first, so after a failure the next six digits can start a new
            // bind.
            clearBindTask(activity);
            // The Integer is unboxed here, and 0 means the bind succeeded.
            if (code == 0)
            {
                Toast.makeText(activity, activity.getStringId("common_save_success"), Toast.LENGTH_SHORT).show();
                activity.setResult(6);
                activity.finish();
                return;
            }
            // Any other code is passed as a string to IdAuthActivty.toastError, and the screen
            // stays open for another code.
            IdAuthActivty.toastError(activity, String.valueOf(code));
        }
    }

    // Sends the code again and restarts the countdown
    static final class ResendCodeTask extends AsyncTask<Void, Void, Integer>
    {
        final SetSafemailOrBindPhoneNumConfirmActivity activity;

        ResendCodeTask(SetSafemailOrBindPhoneNumConfirmActivity activity)
        {
            this.activity = activity;
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            // Requests the code for subAccount with the ticket just refreshed by resendCode.
            return PassportApi.getVerifyCode(activity, activity.subAccount, 1, "", activity.tgtData, "", "");
        }

        @Override
        protected void onPostExecute(Integer code)
        {
            clearResendTask(activity);
            // The countdown restarts only when the resend succeeds; on failure it is not started
            // again.
            if (code == 0)
            {
                activity.countdownTimer.start();
                return;
            }
            IdAuthActivty.toastError(activity, String.valueOf(code));
        }
    }

    // Asks for the code by voice call; 1 means the call is coming. Without a picture code a
    // refusal asks for one, with one it marks it wrong.
    static final class SetSafemailVoiceCodeTask extends AsyncTask<Void, Void, Integer>
    {
        final SetSafemailOrBindPhoneNumConfirmActivity activity;
        final String token;
        final String captchaCode;

        SetSafemailVoiceCodeTask(SetSafemailOrBindPhoneNumConfirmActivity activity)
        {
            // Uses an empty token and captcha code, which onPostExecute reads as a first request
            // made without a picture code.
            this(activity, "", "");
        }

        SetSafemailVoiceCodeTask(SetSafemailOrBindPhoneNumConfirmActivity activity, String token, String captchaCode)
        {
            this.activity = activity;
            this.token = token;
            this.captchaCode = captchaCode;
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            return PassportApi.getVoiceCode(activity, activity.subAccount, token, captchaCode, 1);
        }

        @Override
        protected void onPostExecute(Integer status)
        {
            clearVoiceTask(activity);
            // Here 1, not 0, is success. It closes the captcha dialog if it was open and restarts
            // the countdown.
            if (status == 1)
            {
                activity.captchaDialog.dismiss();
                activity.countdownTimer.start();
            } else if (token.length() == 0)
            {
                startSmsHelper(activity);
                activity.captchaDialog.show();
            } else
            {
                activity.captchaDialog.showError(140);
            }
        }
    }

    /**
     * This is the click target of the voice-code span built in onComplete.
     */
    static final class SafemailVoiceLinkListener implements View.OnClickListener
    {
        final SetSafemailOrBindPhoneNumConfirmActivity activity;

        SafemailVoiceLinkListener(SetSafemailOrBindPhoneNumConfirmActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            requestVoiceCode(activity);
        }
    }

    // Picture code typed: the voice code is asked for again with it
    static final class SafemailSmsCallback implements CaptchaCallback
    {
        final SetSafemailOrBindPhoneNumConfirmActivity activity;

        SafemailSmsCallback(SetSafemailOrBindPhoneNumConfirmActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onConfirm(String token, String captchaCode)
        {
            // A pending voice task makes a second confirm a no-op. The new task carries the token,
            // so a refusal shows the dialog error instead of reopening the dialog.
            if (activity.voiceTask == null)
            {
                activity.voiceTask = new SetSafemailVoiceCodeTask(activity, token, captchaCode);
                activity.voiceTask.execute();
            }
        }

        @Override
        public void onCancel()
        {
            // Cancel sends nothing, and the voice link stays in place for another try.
            activity.captchaDialog.dismiss();
        }
    }
}
