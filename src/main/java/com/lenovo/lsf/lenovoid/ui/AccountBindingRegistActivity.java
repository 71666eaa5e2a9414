/*
 * First step of binding a third-party login to a new account, whose name comes in the intent. If
 * that name contains "@", the screen asks for a password and PasswordCheckTask registers and binds
 * the account at once. Any other name is treated as a phone number: SendCodeTask requests an SMS
 * code and starts the resend countdown, and a typed six-digit code opens the second step, whose
 * result comes back through onActivityResult. onComplete, the FinishListener callback given to the
 * resend timer, shows a voice-code link; the link opens a picture-code dialog whose confirm starts
 * VoiceCodeTask. Each task field is non-null while its task runs, which blocks a second start, and
 * is cleared when the task ends or the screen is destroyed.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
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
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.data.AccountDataStore;
import com.lenovo.lsf.lenovoid.data2.PassportApi;
import com.lenovo.lsf.lenovoid.userauth.LegacySession;
import com.lenovo.lsf.lenovoid.utility.AppUtils;
import com.lenovo.lsf.lenovoid.utility.CaptchaCallback;
import com.lenovo.lsf.lenovoid.utility.CaptchaDialog;
import com.lenovo.lsf.lenovoid.utility.FinishListener;
import com.lenovo.lsf.lenovoid.utility.IdConfig;
import com.lenovo.lsf.lenovoid.utility.LinkSpan;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.MessageUtils;
import com.lenovo.lsf.lenovoid.utility.NetworkUtils;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.SmsCountdownTimer;
import com.lenovo.lsf.lenovoid.utility.ValidationUtils;

// 注册账号，第一步
public class AccountBindingRegistActivity extends BaseActivity
		implements View.OnClickListener, FinishListener {
	/**
	 * Stays hidden until onComplete fills it with the clickable voice-code link.
	 */
	TextView voiceCodeView;

	/**
	 * Signed-in user's name from the session. It is the key for the cached TgtData ticket that
	 * every server call here sends. When it is null, onCreate closes the screen without setting up
	 * any views.
	 */
	String accountName;
	CaptchaDialog captchaDialog;
	STInfo stInfo;
	/**
	 * The new account from the intent. Containing "@" selects the mail flow; any other value goes
	 * through the phone-code flow.
	 */
	String currentAccount;
	/**
	 * The password that the second step returns with result 140. It is forwarded as "pwd" on the
	 * next startFinalStep so the second step opens with the password already filled in; it is null
	 * on the first pass.
	 */
	String captcha;
	String thirdPartyName;
	String halfName;
	String rid;
	String password;
	String appKey;
	/**
	 * Only toggled in mail mode; false means the password field is masked.
	 */
	private boolean passwordVisible = false;

	SendCodeTask sendCodeTask;
	private TextView titleView;
	private TextView subtitleView;
	private TextView resendView;
	private ImageView backButton;
	EditText inputField;
	Button submitButton;
	private ImageView passwordToggleImage;
	VoiceCodeTask voiceCodeTask;
	PasswordCheckTask passwordCheckTask;

	/**
	 * Draws its countdown into resendView. It is started after an SMS code is sent or a voice call
	 * is confirmed, and cancelled in onDestroy.
	 */
	SmsCountdownTimer resendTimer;
	/**
	 * Time of the last click that isDoubleClick accepted.
	 */
	private long lastClickTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One shared layout serves both modes; the branches below show, hide and relabel its
		// views.
		int id = ResourceProxy.getIdentifier(this, "layout", "common_layout");
		setContentView(id);
		if (AppUtils.isUserAppPackage(this)) {
			accountName = LegacySession.getUserName(this);
		} else {
			accountName = LegacySession.getUserName(this);
		}
		if (accountName == null) {
			Logger.log("AccountBindingRegistActivity", "curAccountName == null");
			finish();
		} else {
			// Oversea style does not offer this flow: a toast is shown and the screen closes.
			if (IdConfig.isOverseaStyle(this)) {
				Logger.log("AccountBindingRegistActivity", "oversea ");
				Toast.makeText(this, "oversea", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Intent intent = getIntent();
				// These extras are not read here; they are passed on to the bind call or to the
				// second step.
				currentAccount = intent.getStringExtra("current_account");
				rid = getIntent().getStringExtra("rid");
				thirdPartyName = getIntent().getStringExtra("thirdPartyName");
				halfName = getIntent().getStringExtra("halfName");
				appKey = getIntent().getStringExtra("appkey");

				titleView = (TextView) findViewById(getViewId("tv_title"));
				subtitleView = (TextView) findViewById(getViewId("tv_subtitle"));

				backButton = (ImageView) findViewById(getViewId("iv_back"));
				backButton.setOnClickListener(this);

				resendView = (TextView) findViewById(getViewId("tv_resend"));
				resendView.setOnClickListener(this);
				inputField = (EditText) findViewById(getViewId("et_common_input"));
				submitButton = (Button) findViewById(getViewId("bt_common_button"));
				submitButton.setOnClickListener(this);

				// iv_common_img
				passwordToggleImage = (ImageView) findViewById(getViewId("iv_common_img"));
				passwordToggleImage.setOnClickListener(this);

				//设置view的值
				voiceCodeView = (TextView) findViewById(getViewId("tv_voice_code"));
				captchaDialog = new CaptchaDialog(this);
				titleView.setText(getStringId("thirdbind_phone_email"));
				resendTimer = new SmsCountdownTimer(resendView, this);
				resendTimer.setListener(this);
				//初始化输入框
				if (currentAccount.contains("@")) {
					// Mail mode: the visible submit button starts the bind, no code is sent, and
					// the image toggles password masking.
					subtitleView.setText(getStringId("thirdbind_sub_mail"));
					inputField.setHint(getStringId("change_string_setpassword"));
					//提交按钮的设置
					submitButton.setVisibility(View.VISIBLE);
					submitButton.setText(getStringId("thirdbind_bind_reg"));
					resendView.setVisibility(View.INVISIBLE);

					//密码可见按钮
					passwordToggleImage.setVisibility(View.VISIBLE);
					inputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
					// Passwords are capped at 20 characters as they are typed.
					inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
					inputField.addTextChangedListener(new PasswordWatcher(this));

				} else {
					// Phone mode: there is no submit button because SmsCodeWatcher moves on by
					// itself, and the image becomes a clear-input button.
					subtitleView.setText(getStringId("thirdbind_sub_phone"));
					inputField.setHint(getStringId("login_smscode_hint"));
					//提交按钮的设置
					submitButton.setVisibility(View.GONE);

					//重发验证码-发送按钮
					resendView.setText(getStringId("string_get_smscode"));
					resendView.setVisibility(View.VISIBLE);
					//输入验证码
					inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
					// The 6-character limit matches the length at which SmsCodeWatcher opens the
					// second step.
					inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
					//清除输入按钮
					passwordToggleImage.setBackgroundResource(getDrawableId("clear_edittext"));
					inputField.addTextChangedListener(new SmsCodeWatcher(this));
				}

			}
		}
	}



	/**
	 * Routes clicks by view id. Clicks that come too soon after the last accepted one, or that
	 * arrive while the screen is finishing, are dropped.
	 */
	public void onClick(View view) {
		if (isDoubleClick() || isFinishing()) {
			return;
		}

		int viewId = view.getId();

		if (viewId == getViewId("iv_back")) {
			onBackPressed();
			return;
		}

		if (viewId == getViewId("bt_common_button")) {
			// Taken as typed, without trimming, and read by PasswordCheckTask on its background
			// thread.
			password = inputField.getText().toString();
			if (!NetworkUtils.isNetworkAvailable(this)) {
				MessageUtils.showNetworkError(this);
				return;
			}

			// The network check comes before the pattern check, so with no network only the
			// network error is shown.
			if (!ValidationUtils.isValidPassword(password)) {
				showError(ResourceProxy.getIdentifierRaw(this, "string",
						"com_lenovo_lsf_string_password_pattern_is_wrong"));
				return;
			}

			// A task reference that is not null blocks a second request; the task clears it when
			// it ends.
			if (passwordCheckTask == null) {
				passwordCheckTask = new PasswordCheckTask(this);
				passwordCheckTask.execute(new Void[0]);
			}
			return;
		}

		if (viewId == ResourceProxy.getIdentifierRaw(this, "id", "iv_common_img")) {
			// In mail mode the image flips password masking; in phone mode it empties the code
			// field.
			if (currentAccount.contains("@")) {
				if (!passwordVisible) {
					inputField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					inputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// The flag is flipped after the transformation is chosen. The icon then shows the
				// opposite action, so a visible password gets the "invisible" icon.
				passwordVisible = !passwordVisible;
				if (passwordVisible) {
					passwordToggleImage.setBackgroundResource(
							ResourceProxy.getIdentifierRaw(this, "drawable",
									"com_lenovo_lsf_password_invisible_icon"));
				} else {
					passwordToggleImage.setBackgroundResource(
							ResourceProxy.getIdentifierRaw(this, "drawable",
									"com_lenovo_lsf_password_visible_icon"));
				}
				// Puts the cursor back at the end after the display changes.
				inputField.setSelection(inputField.length());
			} else {
				// 清除中间的输入内容
				inputField.setText("");
			}
			return;
		}

		// Get or resend code, phone mode only, because the mail layout makes this view invisible.
		if (viewId == getViewId("tv_resend")) {
			if (!NetworkUtils.isNetworkAvailable(this)) {
				MessageUtils.showNetworkError(this);
				return;
			}
			requestSmsCode();
		}
	}

	/**
	 * Starts at most one code request at a time; SendCodeTask clears the field when it finishes.
	 */
	final void requestSmsCode() {
		if (sendCodeTask == null) {
			sendCodeTask = new SendCodeTask(this);
			sendCodeTask.execute(new String[0]);
		}
	}

	/**
	 * Treats a click within 1000 ms of the last accepted one as a double click. Rejected clicks do
	 * not move lastClickTime. Example: accepted at 10000, then clicks at 10600 (rejected) and
	 * 11000 (accepted, stored). Math.abs also rejects a click when the clock has moved back by
	 * less than a second.
	 */
	final boolean isDoubleClick() {
		long now = System.currentTimeMillis();
		if (Math.abs(now - lastClickTime) < 1000L) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	/**
	 * Handles the second step's answer; requestCode is not checked. RESULT_OK hands the data up to
	 * this screen's caller and closes. 140 keeps the returned password and reports a wrong code,
	 * so the user can type a new code and retry. Any other result leaves the screen as it is.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		} else if (resultCode == 140) {
			captcha = data.getStringExtra("pwd");
			MessageUtils.showErrorMessageById(this, getStringId("string_wrong_captcha"));
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		return;
	}


	@Override
	protected void onDestroy() {
		// Cancelling stops onPostExecute from running, so no task touches views after destruction.
		if (passwordCheckTask != null) {
			passwordCheckTask.cancel(true);
			passwordCheckTask = null;
		}
		if (sendCodeTask != null) {
			sendCodeTask.cancel(true);
			sendCodeTask = null;
		}
		if (voiceCodeTask != null) {
			voiceCodeTask.cancel(true);
			voiceCodeTask = null;
		}
		if (resendTimer != null) {
			resendTimer.cancel();
		}
		super.onDestroy();
	}
	@Override
	public final void onComplete() {
		// LinkMovementMethod is needed for taps to reach the span. Only the part after the prefix
		// is clickable. Example: a prefix of 10 characters and a link text of 6 give a span from
		// 10 to 16.
		voiceCodeView.setVisibility(View.VISIBLE);
		voiceCodeView.setMovementMethod(LinkMovementMethod.getInstance());
		VoiceCodeListener voiceCodeListener=new VoiceCodeListener(this);
		String prefix = getString(getStringId("no_getverifycode"));
		String text = getString(getStringId("common_msg_voicecode"));

		String spanTxt = prefix+text;
		SpannableString spannable = new SpannableString(spanTxt);
		int len1 = prefix.length();
		int len2 = spannable.length();
		LinkSpan clickSpan = new LinkSpan(voiceCodeListener, "#2196F3");
		spannable.setSpan(clickSpan, len1, len2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		voiceCodeView.setText(spannable);
	}

	// 打开注册第二步页面
	void startFinalStep() {
		// The second step gets the trimmed code, the forwarded extras and, as "pwd", any password
		// kept from a 140 round. Its result comes back to onActivityResult.
		Intent intent = new Intent(this, AccountBindingRegistFinalActivity.class);
		intent.putExtra("current_account", currentAccount);
		intent.putExtra("verifyCode", inputField.getText().toString().trim());
		intent.putExtra("rid", rid);
		intent.putExtra("thirdPartyName", thirdPartyName);
		intent.putExtra("halfName", halfName);
		intent.putExtra("pwd", captcha);
		intent.putExtra("appkey", appKey);
		startActivityForResult(intent, 8);
	}

	void showMessageRes(int resId) {
		MessageUtils.showErrorMessageById(this, resId);
	}

	/**
	 * Each opening resets the dialog and attaches a fresh callback before showing it.
	 */
	void showCaptchaDialog() {
		captchaDialog.reset();
		captchaDialog.setCallback(new CaptchaConfirmListener(this));
		captchaDialog.show();
	}

	/**
	 * Both captcha values go to the voice code task as its two string parameters; repeat calls are
	 * ignored while voiceCodeTask is set.
	 */
	void startVoiceCodeTask(String captchaId, String captchaCode) {
		if (voiceCodeTask == null) {
			voiceCodeTask = new VoiceCodeTask(this);
			voiceCodeTask.execute(new String[]{captchaId, captchaCode});
		}
	}

	// Bind and register is usable once a password is typed
	static final class PasswordWatcher implements TextWatcher {
		final AccountBindingRegistActivity activity;

		PasswordWatcher(AccountBindingRegistActivity activity) {
			this.activity = activity;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The button is enabled only when the field is not empty. Empty input also dims its
			// text with translucent black.
			boolean filled = s.length() > 0;
			activity.submitButton.setEnabled(filled);
			activity.submitButton.setTextColor(Color.parseColor(filled ? "#ffffff" : "#42000000"));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	// A complete 6-digit code goes on to the password step, which binds with it
	static final class SmsCodeWatcher implements TextWatcher {
		final AccountBindingRegistActivity activity;

		SmsCodeWatcher(AccountBindingRegistActivity activity) {
			this.activity = activity;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The clear button appears only while there is text to clear.
			activity.passwordToggleImage.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			// Fires every time the length reaches six. Deleting a digit and typing another opens
			// the second step again.
			if (s.length() == 6) {
				activity.startFinalStep();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	// A new mail account: it is registered with the password and bound at once (no code); the
	// bound account becomes the signed-in one
	static final class PasswordCheckTask extends AsyncTask<Void, Void, String> {
		final AccountBindingRegistActivity activity;

		PasswordCheckTask(AccountBindingRegistActivity activity) {
			this.activity = activity;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Mail accounts get no code, so the literal "unknow" is sent where the phone flow
			// sends the typed code.
			String result = PassportApi.bindThirdPartyAccount(activity, activity.currentAccount,
					activity.password, activity.appKey, activity.thirdPartyName,
					AccountDataStore.getCachedValue(activity, "TgtData", activity.accountName),
					activity.rid, "unknow");
			// isUss marks an error answer. Only a success switches the session to the new account,
			// and this happens on the background thread before the UI is told.
			if (!AppUtils.isUss(result)) {
				UpdateAccountNameActivityStepForth.switchSession(activity, activity.accountName,
						activity.currentAccount, result);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared first, so a new attempt can start after either outcome.
			activity.passwordCheckTask = null;
			if (AppUtils.isUss(result)) {
				IdAuthActivty.toastError(activity, result);
				return;
			}
			// Success closes this screen with RESULT_OK; on an error the user stays here and can
			// try another password.
			activity.setResult(RESULT_OK);
			activity.finish();
		}
	}

	// Sends the code to the new phone and starts the resend countdown
	static final class SendCodeTask extends AsyncTask<String, Void, Integer> {
		final AccountBindingRegistActivity activity;

		SendCodeTask(AccountBindingRegistActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Integer doInBackground(String... params) {
			String tgt = AccountDataStore.getCachedValue(activity, "TgtData", activity.accountName);
			// Requests a code for the new account, sending the signed-in user's cached ticket.
			return PassportApi.getVerifyCode(activity, activity.currentAccount, 1, "", tgt, "", "");
		}

		@Override
		protected void onPostExecute(Integer code) {
			activity.sendCodeTask = null;
			// 0 means the code was sent, so the countdown starts. Any other value is shown as an
			// error toast keyed by that number, and the user can press again.
			if (code == 0) {
				activity.resendTimer.start();
				return;
			}
			IdAuthActivty.toastError(activity, String.valueOf(code));
		}
	}

	// Asks for the code by voice call with the picture code typed; 1 means the call is coming
	static final class VoiceCodeTask extends AsyncTask<String, Void, Integer> {
		final AccountBindingRegistActivity activity;

		VoiceCodeTask(AccountBindingRegistActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Integer doInBackground(String... params) {
			// The two values come from the captcha dialog through startVoiceCodeTask.
			return PassportApi.getVoiceCode(activity, activity.currentAccount, params[0], params[1], 1);
		}

		@Override
		protected void onPostExecute(Integer status) {
			activity.voiceCodeTask = null;
			// When the status is not 1, the dialog stays open with error 140 so the picture code
			// can be entered again.
			if (status == 1) {
				activity.captchaDialog.dismiss();
				activity.resendTimer.start();
			} else {
				activity.captchaDialog.showError(140);
			}
		}
	}

	// "Get a voice code" link: a picture code is asked for first
	static final class VoiceCodeListener implements View.OnClickListener {
		final AccountBindingRegistActivity activity;

		VoiceCodeListener(AccountBindingRegistActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showCaptchaDialog();
		}
	}

	/**
	 * Connects the captcha dialog to this screen. Confirm asks for the voice call, which is
	 * ignored while one is already running; cancel only closes the dialog.
	 */
	static final class CaptchaConfirmListener implements CaptchaCallback {
		final AccountBindingRegistActivity activity;

		CaptchaConfirmListener(AccountBindingRegistActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onConfirm(String token, String captchaCode) {
			activity.startVoiceCodeTask(token, captchaCode);
		}

		@Override
		public void onCancel() {
			activity.captchaDialog.dismiss();
		}
	}
}
