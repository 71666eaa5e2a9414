/*
 * Runs the phone-number step of registration on the shared login layout: the password field is
 * turned into a 6-digit SMS code field and the login button into a "get code" button. A code
 * request that the server refuses opens a picture-code dialog, and confirming the dialog sends the
 * request again with the token and typed code. After a "200" reply, smsSent is set, a resend link
 * with a countdown appears, and typing six digits starts verification of the code. A correct code
 * opens RegistByPhoneActivityThirdStep for a result; RESULT_OK from it is passed on to this
 * screen's caller before this screen closes. Task fields are null while idle, so at most one task
 * of each kind runs.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.data2.PassportApi;
import com.lenovo.lsf.lenovoid.utility.CaptchaCallback;
import com.lenovo.lsf.lenovoid.utility.CaptchaDialog;
import com.lenovo.lsf.lenovoid.utility.FinishListener;
import com.lenovo.lsf.lenovoid.utility.FocusFrameListener;
import com.lenovo.lsf.lenovoid.utility.LinkSpan;
import com.lenovo.lsf.lenovoid.utility.MessageUtils;
import com.lenovo.lsf.lenovoid.utility.NetworkUtils;
import com.lenovo.lsf.lenovoid.utility.LoadingDialog;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.SmsCountdownTimer;
import com.lenovo.lsf.lenovoid.utility.ValidationUtils;

public class RegistByPhoneActivitySecondStep extends BaseActivity implements
		View.OnClickListener, FinishListener {
	/**
	 * When the intent supplies it, the number is filled in and the field locked.
	 */
	private String currentAccount;
	private String pendingAccountName = null;
	String unusedAccount;
	String unusedText;
	CaptchaDialog captchaDialog;
	/**
	 * Filled from the "pwd" extra when the next step returns 140, and passed back to that step the
	 * next time it is opened.
	 */
	String returnedPassword;
	private ImageView backImage;
	private TextView titleView;
	private RelativeLayout accountLayout;
	private TextView accountLabel;
	EditText accountInput;
	private Button clearAccountButton;
	EditText passwordInput;
	private RelativeLayout passwordLayout;
	private TextView passwordLabel;
	TextView phoneCodeLink;
	private TextView findPasswordView;
	private Button showPasswordButton;
	Button loginButton;
	private ProgressDialog progressDialog;
	private TextView subtitleView;
	private TextView smsTipsView;
	TextView voiceCodeView;
	SmsCountdownTimer countdownTimer;
	SendSmsCodeTask sendSmsCodeTask;
	private long lastClickTime;
	/**
	 * False until the first "200" reply; before that, typed digits do not start a verification.
	 */
	private boolean smsSent = false;
	VerifySmsCodeTask verifySmsCodeTask;
	String rid;
	String appPackageName;
	private boolean passwordVisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The feature has to be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceProxy.getIdentifier(this, "layout", "activity_ps_login_common"));
		currentAccount = getIntent().getStringExtra("current_account");
		rid = getIntent().getStringExtra("rid");
		appPackageName = getIntent().getStringExtra("appPackageName");
		titleView = (TextView)findViewById(getViewId("tv_title"));
		backImage = (ImageView)findViewById(getViewId("title_back"));
		backImage.setOnClickListener(this);
		accountLayout = (RelativeLayout)findViewById(getViewId("re_accountname"));
		accountLabel = (TextView)findViewById(getViewId("tv_account"));
		accountInput = (EditText)findViewById(getViewId("et_account"));
		clearAccountButton = (Button)findViewById(getViewId("b_clearAccountName"));
		clearAccountButton.setOnClickListener(this);
		passwordLayout = (RelativeLayout)findViewById(getViewId("re_password"));
		passwordLabel = (TextView)findViewById(getViewId("tv_psw"));
		passwordInput = (EditText)findViewById(getViewId("et_password"));
		showPasswordButton = (Button)findViewById(getViewId("b_showPW"));
		showPasswordButton.setOnClickListener(this);
		phoneCodeLink = (TextView)findViewById(getViewId("tv_login_phonecode"));
		phoneCodeLink.setOnClickListener(this);
		findPasswordView = (TextView)findViewById(getViewId("b_findPW"));
		findPasswordView.setVisibility(View.INVISIBLE);
		loginButton = (Button)findViewById(getViewId("b_login"));
		loginButton.setOnClickListener(this);
		smsTipsView = (TextView)findViewById(getViewId("tv_smscode_tips"));
		voiceCodeView = (TextView)findViewById(getViewId("tv_voice_code"));
		captchaDialog = new CaptchaDialog(this);
		// Counts down on the resend link and calls back onComplete, since this activity is
		// registered as its FinishListener.
		countdownTimer = new SmsCountdownTimer(phoneCodeLink, this);
		countdownTimer.setListener(this);
		titleView.setText(ResourceProxy.getIdentifier(this, "string", "regist"));
		subtitleView = (TextView)findViewById(getViewId("tv_subtitle"));
		subtitleView.setVisibility(View.VISIBLE);
		subtitleView.setText(ResourceProxy.getIdentifier(this, "string", "regist_subtitle_phone"));
		showPasswordButton.setVisibility(View.GONE);
		accountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The password field is reused for the SMS code: digits only, at most six, the length that
		// SmsCodeTextWatcher waits for.
		passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		passwordLabel.setText(ResourceProxy.getIdentifier(this,
				"string", "login_smscode_text"));
		passwordInput.setHint(ResourceProxy.getIdentifier(this,
				"string", "login_smscode_hint"));
		// The resend link stays hidden until a code has been sent.
		phoneCodeLink.setVisibility(View.INVISIBLE);
		// Until a code arrives, the main button's only job is to request the code.
		loginButton.setText(ResourceProxy.getIdentifier(this, "string", "login_get_smscode"));
		loginButton.setEnabled(true);
		loginButton.setTextColor(Color.parseColor("#ffffff"));
		passwordInput.setOnFocusChangeListener(new FocusHighlightListenerSecond(
				this, passwordLayout));
		// A number supplied by the caller is locked, so the code always goes to that number.
		if (currentAccount != null) {
			accountInput.setText(currentAccount);
			passwordLayout.requestFocus();
			accountInput.setEnabled(false);
		}
		passwordInput.addTextChangedListener(new SmsCodeTextWatcher(this));
	}

	@Override
	public void onClick(View v) {
		int btnID = v.getId();
		// The view id is read first, but every click within a second of the last accepted one is
		// still dropped.
		if(isDoubleClick())
			return;
		if(btnID == getViewId("title_back")) {
			if(isFinishing())
				return;
			onBackPressed();
			return;
		}
		if(btnID == getViewId("b_clearAccountName")) {
			accountInput.setText("");
			return;
		}
		// The main button and the resend link run the same checks and the same request.
		if(btnID == getViewId("b_login")) {
			if(!NetworkUtils.isNetworkAvailable(this))
				MessageUtils.showNetworkError(this);
			else if(!ValidationUtils.isValidPhone(accountInput.getText().toString().trim()))
				MessageUtils.showPhoneError(this);
			else
				requestSmsCode();
			return;
		}
		if(btnID == getViewId("tv_login_phonecode")) {
			if(!NetworkUtils.isNetworkAvailable(this))
				MessageUtils.showNetworkError(this);
			else if(!ValidationUtils.isValidPhone(accountInput.getText().toString().trim()))
				MessageUtils.showPhoneError(this);
			else
				requestSmsCode();
			return;
		}

	}

	@Override
	public final void onComplete() {
		// When the countdown ends, a link appears after the prompt; only the link part is
		// clickable, and it requests the SMS code again.
		voiceCodeView.setVisibility(View.VISIBLE);
		voiceCodeView.setMovementMethod(LinkMovementMethod.getInstance());

		VoiceCodeSpanSecond span =
				new VoiceCodeSpanSecond(this);
		String prompt = getString(getStringId("no_getverifycode"));
		String text = prompt + getString(getStringId("common_msg_voicecode"));
		SpannableString spannablestring = new SpannableString(text);
		spannablestring.setSpan(
				new LinkSpan(span, "#2196F3"), prompt.length(), spannablestring.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		voiceCodeView.setText(spannablestring);
	}

	final void requestSmsCode() {
		// A request still in flight makes further taps do nothing. Only the number is sent, so the
		// first attempt carries no picture code.
		if(sendSmsCodeTask == null) {
			sendSmsCodeTask = new SendSmsCodeTask(this);
			sendSmsCodeTask.execute(new String[]{accountInput.getText().toString().trim()});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK from the next step passes its data up and closes this screen as well. Result
		// 140 keeps the returned password and reports a wrong code, and any other result is
		// ignored.
		if (resultCode == RESULT_OK) {
			setResult(resultCode, data);
			finish();
		} else if(resultCode == 140) {
			returnedPassword = data.getStringExtra("pwd");
			MessageUtils.showErrorMessageById(this, ResourceProxy.getIdentifier(this, "string", "string_wrong_captcha"));
		}
	}

	// Treats a click within one second of the previous one as a repeat.
	final boolean isDoubleClick() {
		boolean result = true;
		long now = System.currentTimeMillis();
		if (Math.abs(now - lastClickTime) < 1000L)
			return result;
		else
			lastClickTime = now;
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Both tasks are cancelled before super.onDestroy, so their onPostExecute never runs
		// against this closed screen.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if(verifySmsCodeTask != null) {
			verifySmsCodeTask.cancel(true);
			verifySmsCodeTask = null;
		}
		if(sendSmsCodeTask != null) {
			sendSmsCodeTask.cancel(true);
			sendSmsCodeTask = null;
		}
		super.onDestroy();
	}

	void showCaptchaDialog() {
		captchaDialog.show();
		captchaDialog.setCallback(new RegistCaptchaListener(this));
	}

	void startVerifyTask(String phone, String code) {
		// Typing that reaches six digits again while a check is pending is ignored.
		if (verifySmsCodeTask == null) {
			verifySmsCodeTask = new VerifySmsCodeTask(this);
			verifySmsCodeTask.execute(new String[]{phone, code});
		}
	}

	// State 0 shows a progress message named by messageName, state 1 hides it.
	void updateProgress(int state, String messageName) {
		// Example: updateProgress(0, "common_msg_waiting") shows the loader with that string,
		// updateProgress(1, null) hides it, and any other state does nothing.
		switch (state) {
			case 0:
				LoadingDialog.show(this, ResourceProxy.getIdentifier(this, "string", messageName));
				return;
			case 1:
				LoadingDialog.dismiss();
				break;
			default:
				break;
		}
	}

	// Marks the frame of the focused input
	static final class FocusHighlightListenerSecond extends FocusFrameListener {
		FocusHighlightListenerSecond(RegistByPhoneActivitySecondStep activity, RelativeLayout frame) {
			super(activity, frame);
		}
	}

	// Six digits typed after a code was sent start the verification
	static final class SmsCodeTextWatcher implements TextWatcher {
		final RegistByPhoneActivitySecondStep activity;

		SmsCodeTextWatcher(RegistByPhoneActivitySecondStep activity) {
			this.activity = activity;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Both conditions are needed: a code must have been sent, and exactly six digits must
			// be in the field.
			if (activity.smsSent && s.length() == 6) {
				activity.startVerifyTask(activity.accountInput.getText().toString().trim(), s.toString());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	// Sends the registration code to {phone[, picture code token, picture code]}. "200" means
	// sent; a refusal asks for a picture code, or says a typed one was wrong.
	static final class SendSmsCodeTask extends AsyncTask<String, Void, String> {
		final RegistByPhoneActivitySecondStep activity;
		/**
		 * True when the request carried a picture code, which decides how a refusal is handled.
		 */
		boolean withCaptcha;

		SendSmsCodeTask(RegistByPhoneActivitySecondStep activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			activity.updateProgress(0, "common_msg_waiting");
		}

		@Override
		protected String doInBackground(String... params) {
			// With one parameter the picture-code token and code are sent as empty strings; with
			// three, params[1] and params[2] are sent.
			withCaptcha = params.length > 1;
			return PassportApi.getRegisterSmsCode(activity, params[0],
					params.length > 1 ? params[1] : "", params.length > 1 ? params[2] : "").getValue();
		}

		@Override
		protected void onPostExecute(String result) {
			// The field is cleared and the loader hidden before the result is handled, whatever
			// the outcome.
			activity.sendSmsCodeTask = null;
			activity.updateProgress(1, null);
			// On "200": the dialog is dismissed, typing is allowed to trigger verification, the
			// resend link and countdown start, and focus moves to the code field.
			if ("200".equals(result)) {
				activity.captchaDialog.dismiss();
				activity.smsSent = true;
				activity.phoneCodeLink.setVisibility(View.VISIBLE);
				activity.countdownTimer.start();
				activity.passwordInput.requestFocus();
			} else if (withCaptcha) {
				activity.captchaDialog.showError(140);
			} else {
				activity.showCaptchaDialog();
			}
		}
	}

	// Checks the code; a right one opens the password step
	static final class VerifySmsCodeTask extends AsyncTask<String, Void, Integer> {
		final RegistByPhoneActivitySecondStep activity;
		String phone;
		String code;

		VerifySmsCodeTask(RegistByPhoneActivitySecondStep activity) {
			this.activity = activity;
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Kept on the task so onPostExecute can pass the number and code on to the next step.
			phone = params[0];
			code = params[1];
			return PassportApi.validateVerifyCode(activity, phone, code, "");
		}

		@Override
		protected void onPostExecute(Integer result) {
			activity.verifySmsCodeTask = null;
			// Any nonzero result means the code was rejected; the user stays here and can type it
			// again.
			if (result != 0) {
				MessageUtils.showErrorMessage(activity, "string_wrong_captcha");
				return;
			}
			Intent intent = new Intent(activity, RegistByPhoneActivityThirdStep.class);
			intent.putExtra("current_account", phone);
			intent.putExtra("rid", activity.rid);
			intent.putExtra("captcha", code);
			intent.putExtra("pwd", activity.returnedPassword);
			intent.putExtra("appPackageName", activity.appPackageName);
			// Request code 1; the result comes back through onActivityResult, which closes this
			// screen on RESULT_OK.
			activity.startActivityForResult(intent, 1);
		}
	}

	// "Get a voice code" link shown when the countdown ends: asks for the code again
	static final class VoiceCodeSpanSecond implements View.OnClickListener {
		final RegistByPhoneActivitySecondStep activity;

		VoiceCodeSpanSecond(RegistByPhoneActivitySecondStep activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.requestSmsCode();
		}
	}

	// Picture code typed: the code request is sent again with it
	static final class RegistCaptchaListener implements CaptchaCallback {
		final RegistByPhoneActivitySecondStep activity;

		RegistCaptchaListener(RegistByPhoneActivitySecondStep activity) {
			this.activity = activity;
		}

		@Override
		public void onCancel() {
			activity.captchaDialog.dismiss();
		}

		@Override
		public void onConfirm(String token, String captchaCode) {
			// Works like requestSmsCode but sends three parameters, so SendSmsCodeTask marks the
			// request as carrying a picture code.
			if (activity.sendSmsCodeTask == null) {
				activity.sendSmsCodeTask = new SendSmsCodeTask(activity);
				activity.sendSmsCodeTask.execute(activity.accountInput.getText().toString().trim(), token, captchaCode);
			}
		}
	}
}
