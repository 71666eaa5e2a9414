/*
 * Third step of a login-name change: it checks the code sent to the new mail or phone number. The
 * SMS countdown starts in onCreate. When six digits are typed, VerifyAccountUpdateTask validates
 * them and, if they are right, stores the code and opens the password step with both names and the
 * code. The resend link sends the code to newAccountName again, and once the countdown calls
 * onComplete, a phone change also offers a voice call, which may need a picture code through the
 * captcha dialog. Each task field is set while its task runs and cleared in onPostExecute, and
 * onDestroy cancels pending ones.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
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

import com.lenovo.lsf.lenovoid.data.AccountDataStore;
import com.lenovo.lsf.lenovoid.data2.PassportApi;
import com.lenovo.lsf.lenovoid.utility.CaptchaCallback;
import com.lenovo.lsf.lenovoid.utility.LinkSpan;
import com.lenovo.lsf.lenovoid.utility.FinishListener;
import com.lenovo.lsf.lenovoid.utility.MessageUtils;
import com.lenovo.lsf.lenovoid.utility.NetworkUtils;
import com.lenovo.lsf.lenovoid.utility.SmsCountdownTimer;
import com.lenovo.lsf.lenovoid.utility.CaptchaDialog;

public class UpdateAccountNameActivityStepThird extends BaseActivity
    implements FinishListener, android.view.View.OnClickListener
{

    public UpdateAccountNameActivityStepThird()
    {
        pendingAccount = null;
    }

    @Override
    public void onClick(View view)
    {
        // This is the same one-second guard and finishing check as on the safe-mail confirm
        // screen.
        if (isFastClick())
            return;
        if (isFinishing())
            return;
        int id = view.getId();
        if (id == getViewId("iv_back"))
            finish();
        else
        if (id == getViewId("tv_resend"))
        {
            // An offline tap shows an error and starts nothing, so resendTask stays null.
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
        // Voice codes are offered only when the current account has no "@", that is, when a phone
        // number is being changed.
        if (currentAccount.contains("@"))
            return;
        voiceCodeView.setVisibility(View.VISIBLE);
        voiceCodeView.setMovementMethod(LinkMovementMethod.getInstance());
        ThirdVoiceLinkListener voiceLinkListener = new ThirdVoiceLinkListener(this);
        String prefix = getString(getStringId("no_getverifycode"));
        String linkText = getString(getStringId("common_msg_voicecode"));
        SpannableString spannablestring = new SpannableString((new StringBuilder()).append(prefix).append(linkText).toString());
        // The span starts right after the prefix and runs to the end of the text. Being
        // exclusive at both ends keeps text added at either edge out of it.
        int start = prefix.length();
        int end = spannablestring.length();
        spannablestring.setSpan(new LinkSpan(voiceLinkListener, "#2196F3"), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        voiceCodeView.setText(spannablestring);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(com.lenovo.lsf.lenovoid.utility.ResourceProxy.getIdentifier(this, "layout", "common_layout"));
        // Both extras are required: currentAccount picks the texts and the voice-code offer, and
        // newAccountName receives every code.
        currentAccount = getIntent().getStringExtra("current_account");
        newAccountName = getIntent().getStringExtra("newAccountname");
        titleView = (TextView)findViewById(getViewId("tv_title"));
        subtitleView = (TextView)findViewById(getViewId("tv_subtitle"));
        backButton = (ImageView)findViewById(getViewId("iv_back"));
        backButton.setOnClickListener(this);
        resendView = (TextView)findViewById(getViewId("tv_resend"));
        resendView.setOnClickListener(this);
        voiceCodeView = (TextView)findViewById(getViewId("tv_voice_code"));
        codeInput = (EditText)findViewById(getViewId("et_common_input"));
        nextButton = (Button)findViewById(getViewId("bt_common_button"));
        // There is no next button; the watcher verifies the code as soon as six digits are in.
        nextButton.setVisibility(View.GONE);
        subtitleView.setVisibility(View.VISIBLE);
        codeInput.setHint(getStringId("login_smscode_hint"));
        resendView.setVisibility(View.VISIBLE);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(6)
        });
        countdownTimer = new SmsCountdownTimer(resendView, this);
        countdownTimer.start();
        countdownTimer.setListener(this);
        captchaDialog = new CaptchaDialog(this);
        if (currentAccount.contains("@"))
        {
            titleView.setText(getStringId("modify_mail_title"));
            // The subtitle is the sent-to text followed directly by the new name, with no
            // separator added.
            subtitleView.setText((new StringBuilder()).append(getString(getStringId("modify_verifycode_mail"))).append(newAccountName).toString());
        } else
        {
            titleView.setText(getStringId("modify_phone_title"));
            subtitleView.setText((new StringBuilder()).append(getString(getStringId("modify_verifycode_phone"))).append(newAccountName).toString());
        }
        codeInput.addTextChangedListener(new ThirdCodeWatcher(this));
    }

    @Override
    protected void onDestroy()
    {
        // cancel(true) keeps each pending task's onPostExecute from running once the screen is
        // gone.
        super.onDestroy();
        if (verifyTask != null)
        {
            verifyTask.cancel(true);
            verifyTask = null;
        }
        if (resendTask != null)
        {
            resendTask.cancel(true);
            resendTask = null;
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
    }

    private TextView titleView;
    String currentAccount;
    ResendVerifyCodeTask resendTask;
    String savedAccount;
    String newAccountName;
    /**
     * This is set only by a successful VerifyAccountUpdateTask and is passed on to the password
     * step.
     */
    String verifyCode;
    String savedName;
    CaptchaDialog captchaDialog;
    VoiceCodeRequestTask voiceTask;
    SmsCountdownTimer countdownTimer;
    private TextView subtitleView;
    private TextView resendView;
    private Button nextButton;
    TextView voiceCodeView;
    EditText codeInput;
    VerifyAccountUpdateTask verifyTask;
    private long lastClickTime;
    private String pendingAccount;
    private ImageView backButton;

    /**
     * Every resend goes to newAccountName, not to the current account.
     */
    final void resendCode()
    {
        if (resendTask == null)
        {
            resendTask = new ResendVerifyCodeTask(this);
            resendTask.execute(new String[] {
                newAccountName
            });
        }
    }

    final boolean isFastClick()
    {
        long now = System.currentTimeMillis();
        // Compares with the last accepted tap. For example, with a last tap at 2000 ms and this
        // one at 3100 ms, 1100 is not < 1000, so the tap passes and lastClickTime becomes 3100.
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
    static VerifyAccountUpdateTask clearVerifyTask(UpdateAccountNameActivityStepThird third)
    {
        third.verifyTask = null;
        return null;
    }

    static ResendVerifyCodeTask clearResendTask(UpdateAccountNameActivityStepThird third)
    {
        third.resendTask = null;
        return null;
    }

    static VoiceCodeRequestTask clearVoiceTask(UpdateAccountNameActivityStepThird third)
    {
        third.voiceTask = null;
        return null;
    }

    static void requestVoiceCode(UpdateAccountNameActivityStepThird third)
    {
        // The network check sits in this helper, so a tap on the voice link also shows the error
        // when offline.
        if (!NetworkUtils.isNetworkAvailable(third))
        {
            MessageUtils.showNetworkError(third);
            return;
        }
        // A pending voice task makes a second tap a no-op.
        if (third.voiceTask == null)
        {
            third.voiceTask = new VoiceCodeRequestTask(third);
            third.voiceTask.execute(new Void[0]);
        }
    }

    static void startSmsHelper(UpdateAccountNameActivityStepThird third)
    {
        // Resets the dialog and points its confirm and cancel callbacks at this screen before the
        // dialog is shown.
        third.captchaDialog.reset();
        third.captchaDialog.setCallback(new ThirdSmsCallback(third));
    }

    static void startVerifyTask(UpdateAccountNameActivityStepThird third, String account, String code)
    {
        // Only one check runs at a time, and six digits typed during a check are ignored.
        if (third.verifyTask == null)
        {
            third.verifyTask = new VerifyAccountUpdateTask(third);
            third.verifyTask.execute(new String[] {
                account, code
            });
        }
    }

    static void openPasswordStep(UpdateAccountNameActivityStepThird third)
    {
        Intent intent = new Intent(third, UpdateAccountNameActivityStepForth.class);
        // Uses the single-top flag so a fourth step already on top is reused.
        // verifyCode has to be set before this call, or null is passed.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("newAccountname", third.newAccountName);
        intent.putExtra("current_account", third.currentAccount);
        intent.putExtra("verifyCode", third.verifyCode);
        third.startActivity(intent);
    }

    // A complete 6-digit code is checked at once
    static final class ThirdCodeWatcher implements TextWatcher
    {
        final UpdateAccountNameActivityStepThird third;

        ThirdCodeWatcher(UpdateAccountNameActivityStepThird third)
        {
            this.third = third;
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Fires only at exactly six characters, which with the filter is always the full code.
            if (s.length() == 6)
                startVerifyTask(third, third.newAccountName, s.toString());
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

    // Checks the code sent to the new name; a right one opens the password step with it
    static final class VerifyAccountUpdateTask extends AsyncTask<String, Void, Integer>
    {
        final UpdateAccountNameActivityStepThird third;
        String code;

        VerifyAccountUpdateTask(UpdateAccountNameActivityStepThird third)
        {
            this.third = third;
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            // The code is kept on the task so onPostExecute hands it on only when the server
            // accepts it.
            code = params[1];
            return PassportApi.validateVerifyCode(third, params[0], code, "");
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            clearVerifyTask(third);
            if (result == 0)
            {
                // The accepted code is stored on the activity, and this screen stays open below
                // the password step.
                third.verifyCode = code;
                openPasswordStep(third);
                return;
            }
            // A wrong code leaves verifyCode unchanged, and the user can edit the field to try
            // again.
            IdAuthActivty.toastError(third, String.valueOf(result));
        }
    }

    // Sends the code to the new name again and restarts the countdown
    static final class ResendVerifyCodeTask extends AsyncTask<String, Void, Integer>
    {
        final UpdateAccountNameActivityStepThird third;

        ResendVerifyCodeTask(UpdateAccountNameActivityStepThird third)
        {
            this.third = third;
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            // The ticket of the current account is read fresh for each resend.
            String tgt = AccountDataStore.getCachedValue(third, "TgtData", third.currentAccount);
            return PassportApi.getVerifyCode(third, params[0], 1, "", tgt, "", "");
        }

        @Override
        protected void onPostExecute(Integer code)
        {
            clearResendTask(third);
            if (code == 0)
            {
                // The countdown restarts only when the resend succeeds.
                third.countdownTimer.start();
                return;
            }
            IdAuthActivty.toastError(third, String.valueOf(code));
        }
    }

    // Asks for the code by voice call; 1 means the call is coming. Without a picture code a
    // refusal asks for one, with one it marks it wrong.
    static final class VoiceCodeRequestTask extends AsyncTask<Void, Void, Integer>
    {
        final UpdateAccountNameActivityStepThird third;
        final String token;
        final String captchaCode;

        VoiceCodeRequestTask(UpdateAccountNameActivityStepThird third)
        {
            // An empty token marks a first request made without a picture code.
            this(third, "", "");
        }

        VoiceCodeRequestTask(UpdateAccountNameActivityStepThird third, String token, String captchaCode)
        {
            this.third = third;
            this.token = token;
            this.captchaCode = captchaCode;
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            return PassportApi.getVoiceCode(third, third.newAccountName, token, captchaCode, 1);
        }

        @Override
        protected void onPostExecute(Integer status)
        {
            clearVoiceTask(third);
            // On success this closes the captcha dialog if it was open and restarts the countdown.
            if (status == 1)
            {
                third.captchaDialog.dismiss();
                third.countdownTimer.start();
            } else if (token.length() == 0)
            {
                startSmsHelper(third);
                third.captchaDialog.show();
            } else
            {
                third.captchaDialog.showError(140);
            }
        }
    }

    /**
     * This is the target of the link span built in onComplete. It goes through requestVoiceCode,
     * so the network check applies.
     */
    static final class ThirdVoiceLinkListener implements View.OnClickListener
    {
        final UpdateAccountNameActivityStepThird third;

        ThirdVoiceLinkListener(UpdateAccountNameActivityStepThird third)
        {
            this.third = third;
        }

        @Override
        public void onClick(View v)
        {
            requestVoiceCode(third);
        }
    }

    // Picture code typed: the voice code is asked for again with it
    static final class ThirdSmsCallback implements CaptchaCallback
    {
        final UpdateAccountNameActivityStepThird third;

        ThirdSmsCallback(UpdateAccountNameActivityStepThird third)
        {
            this.third = third;
        }

        @Override
        public void onConfirm(String token, String captchaCode)
        {
            // This is ignored while a voice request is pending. Otherwise the new task carries the
            // token and the typed picture code.
            if (third.voiceTask == null)
            {
                third.voiceTask = new VoiceCodeRequestTask(third, token, captchaCode);
                third.voiceTask.execute();
            }
        }

        @Override
        public void onCancel()
        {
            // Cancel only closes the dialog, and nothing is sent.
            third.captchaDialog.dismiss();
        }
    }
}
