/*
 * Runs the second step of real-name verification, where the user types the SMS code sent to the
 * number passed in the "authName" extra. Typing a full 6-digit code sends that number and code to
 * the server together with a service ticket, and a "1" reply closes the screen with RESULT_OK. A
 * countdown on the resend link starts when the screen opens. When it ends, onComplete adds a
 * voice-code link that opens a picture-code dialog, and confirming the dialog asks for the code by
 * voice call. Each task field is null while idle, set when its task starts and cleared in
 * onPostExecute, so at most one task of each kind runs.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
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
import com.lenovo.lsf.lenovoid.userauth.LegacySession;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.utility.AppUtils;
import com.lenovo.lsf.lenovoid.utility.CaptchaCallback;
import com.lenovo.lsf.lenovoid.utility.CaptchaDialog;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.FinishListener;
import com.lenovo.lsf.lenovoid.utility.IdConfig;
import com.lenovo.lsf.lenovoid.utility.LinkSpan;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.MessageUtils;
import com.lenovo.lsf.lenovoid.utility.NetworkUtils;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.SmsCountdownTimer;

public class RealnameAuthSecondActivity extends BaseActivity implements
		View.OnClickListener, FinishListener {
	/**
	 * Time in milliseconds of the last click that isDoubleClick accepted. It stays 0 until the
	 * first click.
	 */
	private long lastClickTime;
	CaptchaDialog captchaDialog;
	private TextView titleView;
	private TextView subtitleView;
	private ImageView backButton;
	private TextView resendView;
	EditText codeInput;
	private Button confirmButton;
	TextView voiceCodeView;
	/**
	 * Drives the text of resendView and is registered with this activity as its FinishListener. It
	 * is started on create and again after each successful resend.
	 */
	SmsCountdownTimer countdownTimer;
	/**
	 * Null while no verification is running; AuthSubmitTask clears it in onPostExecute, which
	 * allows the next submit.
	 */
	AuthSubmitTask authTask;
	ResendCodeTask resendTask;
	String currentAccountName;
	/**
	 * Taken from the intent and used as the number both when the code is verified and when it is
	 * sent again.
	 */
	String authName;
	String authIdInfo;
	String unusedText;
	VoiceCodeTask voiceCodeTask;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(ResourceProxy.getIdentifier(this, "layout", "common_layout"));
		if (AppUtils.isUserAppPackage(this)) {
			currentAccountName = LegacySession.getUserName(this);
		} else {
			currentAccountName = LegacySession.getUserName(this);
		}
		// Without a signed-in account no ticket can be cached for the resend, so the screen closes
		// at once.
		if(currentAccountName == null) {
			Logger.debug("RealnameAuthSecondActivity", "curAccountName == null");
			finish();
			return;
		}
		if (IdConfig.isOverseaStyle(this)) {
			Logger.debug("RealnameAuthSecondActivity", "oversea ");
			Toast.makeText(this, "oversea", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// The same value is later sent by both AuthSubmitTask and ResendCodeTask.
		authName = getIntent().getStringExtra("authName");
		if(authName == null ) {
			finish();
		}
		titleView = (TextView)findViewById(getViewId("tv_title"));
		subtitleView = (TextView)findViewById(getViewId("tv_subtitle"));
		backButton = (ImageView)findViewById(getViewId("iv_back"));
		backButton.setOnClickListener(this);
		resendView = (TextView)findViewById(getViewId("tv_resend"));
		resendView.setOnClickListener(this);
		voiceCodeView = (TextView)findViewById(getViewId("tv_voice_code"));
		codeInput = (EditText)findViewById(getViewId("et_common_input"));
		confirmButton=(Button)findViewById(getViewId("bt_common_button"));
		// No confirm button is needed, because CodeInputWatcher submits the code as soon as six
		// digits are typed.
		confirmButton.setVisibility(View.GONE);
		titleView.setText(getStringId("realname_title"));
		subtitleView.setText(getStringId("realname_subtitle"));
		codeInput.setHint(getStringId("login_smscode_hint"));
		codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The 6-character cap matches the length that CodeInputWatcher checks, so input can never
		// pass 6 and trigger again with a longer value.
		codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		resendView.setVisibility(View.VISIBLE);
		captchaDialog= new CaptchaDialog(this);
		countdownTimer = new SmsCountdownTimer(resendView, this);
		countdownTimer.setListener(this);
		// The screen opens with the countdown already running, so resending stays unavailable
		// until the countdown ends.
		countdownTimer.start();
		codeInput.addTextChangedListener(new CodeInputWatcher(this));
	}

	@Override
	public void onClick(View v) {
		// Both repeat clicks and clicks arriving while the activity is closing are dropped.
		if (!isDoubleClick() && !isFinishing()) {
			int id = v.getId();
			if (id == getViewId("iv_back")) {
				onBackPressed();
				return;
			}
			if (id == getViewId("tv_resend")) {
				if (!NetworkUtils.isNetworkAvailable(this))
					MessageUtils.showNetworkError(this);
				else
					resendCode();
			}
		}
	}

	final void resendCode() {
		// A tap while a resend is still in flight is ignored rather than sending a second request.
		if (resendTask == null) {
			resendTask = new ResendCodeTask(this);
			resendTask.execute(new String[0]);
		}
	}

	// Treats a click within one second of the previous one as a repeat.
	final boolean isDoubleClick() {
		boolean result = true;
		long now = System.currentTimeMillis();
		// Math.abs also covers the clock moving backwards. Example: with the last accepted click
		// at 10000 ms, a click at 10600 gives 600 < 1000 and is refused without updating
		// lastClickTime, so a click at 11100 is accepted.
		if (Math.abs(now - lastClickTime) < 1000L)
			return result;
		else
			lastClickTime = now;
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (captchaDialog != null) {
			captchaDialog = null;
		}
		// cancel(true) makes AsyncTask skip onPostExecute, so a finished request no longer touches
		// this destroyed activity.
		if (authTask != null) {
			authTask.cancel(true);
			authTask = null;
		}
		if(resendTask != null) {
			resendTask.cancel(true);
			resendTask = null;
		}
		if(voiceCodeTask != null) {
			voiceCodeTask.cancel(true);
			voiceCodeTask = null;
		}
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
	}

	@Override
	public final void onComplete() {
		// Only the part after the prompt is clickable. Example: with a prompt of 10 characters,
		// the link span runs from 10 to the end of the combined text.
		voiceCodeView.setVisibility(View.VISIBLE);
		// Without LinkMovementMethod the TextView would not send clicks to the span.
		voiceCodeView.setMovementMethod(LinkMovementMethod.getInstance());

		VoiceCodeSpan span =
				new VoiceCodeSpan(this);
		String prompt = getString(getStringId("no_getverifycode"));
		String text = prompt + getString(getStringId("common_msg_voicecode"));
		SpannableString spannablestring = new SpannableString(text);
		spannablestring.setSpan(
				new LinkSpan(span, "#2196F3"), prompt
						.length(), spannablestring.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		voiceCodeView.setText(spannablestring);
	}

	void startAuthTask(String phone, String code) {
		// Repeated edits that reach six digits while a check is pending are ignored.
		if (authTask == null) {
			authTask = new AuthSubmitTask(this);
			authTask.execute(new String[]{phone, code});
		}
	}

	void showCaptchaDialog() {
		captchaDialog.show();
		// A new listener is attached each time the dialog is shown; it forwards confirm and cancel
		// to this activity.
		captchaDialog.setCallback(new RealnameCaptchaListener(this));
	}

	void startVoiceCodeTask(String token, String captchaCode) {
		// Only one voice code request runs at a time; the field is non-null while one is in flight.
		if (voiceCodeTask == null) {
			voiceCodeTask = new VoiceCodeTask(this);
			voiceCodeTask.execute(new String[]{token, captchaCode});
		}
	}

	/**
	 * Strips the 5-character "USS-0" style prefix before the message lookup, so "USS-0105" becomes
	 * "105". Codes without that prefix, such as numeric resend results, are looked up unchanged.
	 */
	static void showError(Activity activity, String code) {
		Toast.makeText(activity, ErrorManager.getInstance().resolveErrorMessage(activity,
				code.startsWith("USS") ? code.substring(5) : code), Toast.LENGTH_LONG).show();
	}

	// A complete 6-digit code is submitted at once
	static final class CodeInputWatcher implements TextWatcher {
		final RealnameAuthSecondActivity activity;

		CodeInputWatcher(RealnameAuthSecondActivity activity) {
			this.activity = activity;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each change that leaves exactly six characters tries a submit, and startAuthTask
			// drops it if one is already running.
			if (s.length() == 6) {
				activity.startAuthTask(activity.authName, s.toString());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	// Checks the phone and its code with the server; "1" means the real name is verified
	static final class AuthSubmitTask extends AsyncTask<String, Void, String> {
		final RealnameAuthSecondActivity activity;

		AuthSubmitTask(RealnameAuthSecondActivity activity) {
			this.activity = activity;
		}

		@Override
		protected String doInBackground(String... params) {
			String realm = UserAuthManager.getClientId();
			String st = UserAuthManager.getStData(activity, realm);
			// A ticket value that starts with "USS" is an error code; it is returned as the result
			// so that onPostExecute shows it through showError.
			if (st.startsWith("USS")) {
				return st;
			}
			return PassportApi.userRealNameAuthenticate(activity, realm, st, params[0], params[1], "");
		}

		@Override
		protected void onPostExecute(String result) {
			// The field is cleared before the result is handled, so the user can correct the code
			// and submit again after an error.
			activity.authTask = null;
			// Any result other than "1", including error codes from the ticket step, is shown as a
			// message and the screen stays open.
			if ("1".equals(result)) {
				activity.setResult(RESULT_OK);
				activity.finish();
				return;
			}
			showError(activity, result);
		}
	}

	// Sends the SMS code again and restarts the countdown
	static final class ResendCodeTask extends AsyncTask<String, Void, Integer> {
		final RealnameAuthSecondActivity activity;

		ResendCodeTask(RealnameAuthSecondActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Integer doInBackground(String... params) {
			// The cached ticket for the signed-in account authorises sending the code again.
			String tgt = AccountDataStore.getCachedValue(activity, "TgtData", activity.currentAccountName);
			return PassportApi.getVerifyCode(activity, activity.authName, 1, "", tgt, "", "");
		}

		@Override
		protected void onPostExecute(Integer code) {
			activity.resendTask = null;
			// 0 means the code was sent and the countdown restarts; any other number is shown as
			// an error message built from its string form.
			if (code == 0) {
				activity.countdownTimer.start();
				return;
			}
			showError(activity, String.valueOf(code));
		}
	}

	// Asks for the code by voice call with the picture code typed; 1 means the call is coming
	static final class VoiceCodeTask extends AsyncTask<String, Void, Integer> {
		final RealnameAuthSecondActivity activity;

		VoiceCodeTask(RealnameAuthSecondActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Integer doInBackground(String... params) {
			// params holds the picture-code token and the typed picture code, as passed by
			// startVoiceCodeTask.
			return PassportApi.getVoiceCode(activity, activity.authName, params[0], params[1], 1);
		}

		@Override
		protected void onPostExecute(Integer status) {
			activity.voiceCodeTask = null;
			// Status 1 closes the picture-code dialog. Any other status shows error 140 inside the
			// dialog and leaves it open for another attempt.
			if (status == 1) {
				activity.captchaDialog.dismiss();
			} else {
				activity.captchaDialog.showError(140);
			}
		}
	}

	// "Get a voice code" link: a picture code is asked for first
	static final class VoiceCodeSpan implements View.OnClickListener {
		final RealnameAuthSecondActivity activity;

		VoiceCodeSpan(RealnameAuthSecondActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.showCaptchaDialog();
		}
	}

	/**
	 * Connects the picture-code dialog to this screen: confirming starts the voice-code request,
	 * cancelling only closes the dialog.
	 */
	static final class RealnameCaptchaListener implements CaptchaCallback {
		final RealnameAuthSecondActivity activity;

		RealnameCaptchaListener(RealnameAuthSecondActivity activity) {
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
