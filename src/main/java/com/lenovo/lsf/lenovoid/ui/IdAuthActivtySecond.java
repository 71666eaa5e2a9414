/*
 * Code-entry step of the identity check. It shows where the code went and starts a countdown on
 * the resend link. Once six digits are typed, SafeQuestionActivity opens with the code. Resend
 * asks for the code again and restarts the countdown. onComplete, the FinishListener callback
 * given to the timer, shows a voice-code link for phone accounts. That link opens a captcha
 * dialog, and its confirm starts VoiceCodeTask. RESULT_OK from the question page ends this screen
 * with RESULT_OK.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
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
import com.lenovo.lsf.lenovoid.utility.CaptchaDialog;
import com.lenovo.lsf.lenovoid.utility.FinishListener;
import com.lenovo.lsf.lenovoid.utility.LinkSpan;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.MessageUtils;
import com.lenovo.lsf.lenovoid.utility.NetworkUtils;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.SmsCountdownTimer;
import com.lenovo.lsf.lenovoid.utility.ValidationUtils;

/**
 * <p>Description: 此页面用于登录身份验证，包含邮件验证码和短信验证码验证</p>
 */
public class IdAuthActivtySecond extends BaseActivity implements View.OnClickListener,FinishListener{

    String account;
    String currentAccount;
    private TextView titleView;
    private TextView subtitleView;
    private Button submitButton;
    private ImageView backButton;
    String pendingCode;
    String pendingNote;
    /**
     * Each task field is non-null only while its task runs and guards against a second start.
     */
    ResendCodeTask resendTask;
    VoiceCodeTask voiceCodeTask;
    TextView voiceCodeView;
    EditText codeInput;
    CaptchaDialog captchaDialog;
    /**
     * Drives the resend link's text; started in onCreate and restarted after each successful
     * resend or voice request.
     */
    SmsCountdownTimer countdownTimer;
    String subUserName;
    private long lastClickTime;
    private TextView resendView;
    /**
     * Passed in from the first step and forwarded unchanged to the question page.
     */
    boolean isSubUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceProxy.getIdentifier(this, "layout", "common_layout"));
		currentAccount = getIntent().getStringExtra("current_account");
		subUserName =  getIntent().getStringExtra("subUname");
		account = getIntent().getStringExtra("account");
		isSubUser = getIntent().getBooleanExtra("isSubuser", false);
		Logger.d("IdAuthActivtySecond","account:"+account);
		// The subtitle, the onComplete check and both requests all use account, so the screen
		// closes without one.
		if( account == null )
		{
		    finish();
		    return;
		}
		
		titleView = ((TextView)findViewById(getViewId("tv_title")));
		subtitleView = ((TextView)findViewById(getViewId("tv_subtitle")));
		backButton = ((ImageView)findViewById(getViewId("iv_back")));
		backButton.setOnClickListener(this);	
		resendView = ((TextView)findViewById(getViewId("tv_resend")));
		resendView.setOnClickListener(this);
		voiceCodeView = (TextView)findViewById(getViewId("tv_voice_code"));
		codeInput = (EditText)findViewById(getViewId("et_common_input"));
		submitButton = (Button)findViewById(getViewId("bt_common_button"));
		// This screen has no submit button; CodeInputWatcher drives verification from the
		// input.
		submitButton.setVisibility(View.GONE);
		
		titleView.setText(getStringId( "idauth_title"));
		
		// An account containing "@" gets the mail prompt, and any other account gets the phone
		// prompt; the account itself follows the prompt text.
		if( account.contains("@"))
		{
		    subtitleView.setText(getString(getStringId("modify_verifycode_mail")) + account);
		}
		else
		{
		    subtitleView.setText(getString(getStringId("modify_verifycode_phone")) + account);
		}
		codeInput.setHint(getStringId("login_smscode_hint"));
	    // Together with the 6-character filter the field holds a numeric code of at most six
	    // digits.
	    codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		resendView.setVisibility(View.VISIBLE);
		captchaDialog = new CaptchaDialog(this);
		countdownTimer = new SmsCountdownTimer(resendView,this);
		countdownTimer.setListener(this);
		// Started immediately because the previous step has already sent a code.
		countdownTimer.start();
		codeInput.addTextChangedListener(new CodeInputWatcher(this));
	}
	
    public void onClick(View view)
    {

		// Taps less than a second apart are dropped before any branch runs.
		if (this.isRapidClick()) {
            return;
        }
        if (isFinishing()) {
            return;
        }
    	
		  int viewId = view.getId();
		  if(viewId == getViewId("iv_back"))
		  {
	          onBackPressed();
		  }
		  else if(viewId == getViewId("tv_resend"))
		  {
			  if( !NetworkUtils.isNetworkAvailable(this) )
			  {
				  MessageUtils.showNetworkError(this);
				  return;
			  }
			  resendCode();
		  }
    }
    
    final void resendCode()
    {
       // A tap while a resend is pending does nothing.
       if(resendTask == null) {
    	   resendTask = new ResendCodeTask(this);
    	   resendTask.execute();
       }
    }
    
    protected void onActivityResult(int requestCode, int resultCode,Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any RESULT_OK is passed up, so a completed check closes this screen as well.
        if (resultCode == Activity.RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
    }
    
    @Override
    public final void onComplete()
    {
    	// The voice-code link appears only for accounts without "@", so mail accounts never see
    	// it.
    	if( !account.contains("@"))
    	{
    		voiceCodeView.setVisibility(View.VISIBLE);
    		voiceCodeView.setMovementMethod(LinkMovementMethod.getInstance());
            VoiceCodeSpan clickableSpan = new VoiceCodeSpan(IdAuthActivtySecond.this);
            String prompt = getString(getStringId("no_getverifycode"));
            String voiceCode = getString(getStringId("common_msg_voicecode"));
            SpannableString spannableString = new SpannableString(prompt + voiceCode);
            // The link covers only the voice-code text after the prompt; with a 10-character
            // prompt and a 4-character link text it spans 10 to 14.
            int start = prompt.length();
            int end = spannableString.length();
            
            // Exclusive at both ends, so text typed at either edge is not part of the link.
            spannableString.setSpan(new LinkSpan(clickableSpan, "#2196F3"), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            voiceCodeView.setText(spannableString);
    	}
    }
    
    /**
     * Accepts a tap only if at least a second has passed since the last accepted one; a rejected
     * tap leaves the stamp alone.
     */
    final boolean isRapidClick() {
        long timeStamp = System.currentTimeMillis();
        long elapsed = timeStamp - this.lastClickTime;
        boolean isFastClick = false;
        if (Math.abs(elapsed) < 1000L) {
            isFastClick = true;
        } else {
            this.lastClickTime = timeStamp;
        }
        
        return isFastClick;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (voiceCodeTask != null) {
        	voiceCodeTask.cancel(true);
        	voiceCodeTask = null;
        }
        if (resendTask != null) {
            resendTask.cancel(true);
            resendTask = null;
        }
        // When onCreate finished early for a missing account, no timer was built, and this check
        // keeps onDestroy from touching it.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    static void openSafeQuestion(IdAuthActivtySecond activity, String verifyCode) {
        Intent intent = new Intent(activity, SafeQuestionActivity.class);
        intent.putExtra("current_account", activity.currentAccount);
        intent.putExtra("subUname", activity.subUserName);
        if (ValidationUtils.isNotEmpty(activity.account)) {
            intent.putExtra("account", activity.account);
        }
        intent.putExtra("verifyCode", verifyCode);
        intent.putExtra("isSubuser", activity.isSubUser);
        // Request code 1; the question page's RESULT_OK comes back through onActivityResult.
        activity.startActivityForResult(intent, 1);
    }

    static void showCaptcha(IdAuthActivtySecond activity) {
        // The callback is set each time the dialog is shown, and each callback points back at this
        // activity.
        activity.captchaDialog.show();
        activity.captchaDialog.setCallback(new IdAuthCaptchaCallback(activity));
    }

    /**
     * Sends the captcha token and code together as two string arguments; a second call while a
     * task is pending does nothing.
     */
    static void startVoiceCodeTask(IdAuthActivtySecond activity, String token, String captchaCode) {
        if (activity.voiceCodeTask == null) {
            activity.voiceCodeTask = new VoiceCodeTask(activity);
            // The task reads params[0] as the token and params[1] as the captcha code.
            activity.voiceCodeTask.execute(new String[]{token, captchaCode});
        }
    }

    // A complete 6-digit code goes with the questions page, which checks it
    static final class CodeInputWatcher implements TextWatcher {
        final IdAuthActivtySecond activity;

        CodeInputWatcher(IdAuthActivtySecond activity) {
            this.activity = activity;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The LengthFilter stops the field at six digits, so this fires on reaching exactly
            // six; deleting a digit and typing it again opens the question page once more.
            if (s.length() == 6) {
                openSafeQuestion(activity, s.toString());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    // Sends the code again and restarts the countdown
    static final class ResendCodeTask extends AsyncTask<Void, Void, Integer> {
        final IdAuthActivtySecond activity;

        ResendCodeTask(IdAuthActivtySecond activity) {
            this.activity = activity;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            String tgt = AccountDataStore.getCachedValue(activity, "TgtData", activity.currentAccount);
            // Sends to the same account as the first request, with the ticket cached for
            // currentAccount.
            return PassportApi.getVerifyCode(activity, activity.account, 1, "", tgt, "", "");
        }

        @Override
        protected void onPostExecute(Integer code) {
            activity.resendTask = null;
            if (code == 0) {
                // 0 restarts the countdown; any other code is shown as a toast and the timer is
                // left alone.
                activity.countdownTimer.start();
                return;
            }
            IdAuthActivty.toastError(activity, String.valueOf(code));
        }
    }

    // Asks for the code by voice call with the picture code typed; 1 means the call is coming
    static final class VoiceCodeTask extends AsyncTask<String, Void, Integer> {
        final IdAuthActivtySecond activity;

        VoiceCodeTask(IdAuthActivtySecond activity) {
            this.activity = activity;
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Sends the account, the captcha token and the typed picture code.
            return PassportApi.getVoiceCode(activity, activity.account, params[0], params[1], 1);
        }

        @Override
        protected void onPostExecute(Integer status) {
            activity.voiceCodeTask = null;
            // Only 1 closes the dialog and restarts the countdown; any other status leaves the
            // dialog open and shows error 140 in it, so the user can enter another picture code.
            if (status == 1) {
                activity.captchaDialog.dismiss();
                activity.countdownTimer.start();
            } else {
                activity.captchaDialog.showError(140);
            }
        }
    }

    // "Get a voice code" link: a picture code is asked for first
    static final class VoiceCodeSpan implements View.OnClickListener {
        final IdAuthActivtySecond activity;

        VoiceCodeSpan(IdAuthActivtySecond activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The span's click only opens the captcha dialog; the voice request waits for the
            // dialog's confirm.
            showCaptcha(activity);
        }
    }

    /**
     * Links the captcha dialog to this screen: confirm starts the voice request and cancel closes
     * the dialog.
     */
    static final class IdAuthCaptchaCallback implements CaptchaCallback {
        final IdAuthActivtySecond activity;

        IdAuthCaptchaCallback(IdAuthActivtySecond activity) {
            this.activity = activity;
        }

        @Override
        public void onConfirm(String token, String captchaCode) {
            // startVoiceCodeTask ignores a confirm while a voice request is still pending.
            startVoiceCodeTask(activity, token, captchaCode);
        }

        @Override
        public void onCancel() {
            activity.captchaDialog.dismiss();
        }
    }
}
