/*
 * Second step of the phone flow. It collects a password, then FinalPasswordCheckTask registers the
 * account with that password and the code from the first step and binds the third-party login to
 * it. The outcome goes back to the first step as a result code: RESULT_OK on success, 140 with the
 * password when the server rejects the code, and a toast that keeps this screen open for any other
 * error. A "pwd" extra from an earlier 140 round fills the field in advance.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.data.AccountDataStore;
import com.lenovo.lsf.lenovoid.data2.PassportApi;
import com.lenovo.lsf.lenovoid.userauth.LegacySession;
import com.lenovo.lsf.lenovoid.utility.AppUtils;
import com.lenovo.lsf.lenovoid.utility.IdConfig;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.MessageUtils;
import com.lenovo.lsf.lenovoid.utility.NetworkUtils;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.ValidationUtils;

// 注册账号，第二步
public class AccountBindingRegistFinalActivity extends BaseActivity
		implements View.OnClickListener {
	String currentAccount;
	String thirdPartyName;
	String halfName;
	String password;
	String verifyCode;
	String rid;
	String appKey;
	private boolean passwordVisible = false;

	/**
	 * Key for the cached TgtData ticket sent with the bind call.
	 */
	private String accountName;

	private TextView titleView;
	private TextView subtitleView;
	private ImageView backButton;
	EditText inputField;
	Button submitButton;
	private ImageView passwordToggleImage;
	/**
	 * Password returned by an earlier 140 round; null on the first visit.
	 */
	private String presetPassword;

	FinalPasswordCheckTask passwordCheckTask;
	/**
	 * Time of the last accepted click, for the 1000 ms guard in onClick.
	 */
	private long lastClickTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int id = ResourceProxy.getIdentifier(this, "layout", "common_layout");
		setContentView(id);
		if (AppUtils.isUserAppPackage(this)) {
			accountName = LegacySession.getUserName(this);
		} else {
			accountName = LegacySession.getUserName(this);
		}
		if (accountName == null) {
			Logger.log("AccountBindingRegistFinalActivity", "curAccountName == null");
			finish();
		} else {
			if (IdConfig.isOverseaStyle(this)) {
				Logger.log("AccountBindingRegistFinalActivity", "oversea ");
				Toast.makeText(this, "oversea", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Intent intent = getIntent();
				currentAccount = intent.getStringExtra("current_account");
				// Code typed in the first step, sent unchanged with the bind call.
				verifyCode = intent.getStringExtra("verifyCode");
				rid = getIntent().getStringExtra("rid");
				thirdPartyName = getIntent().getStringExtra("thirdPartyName");
				halfName = getIntent().getStringExtra("halfName");
				presetPassword = getIntent().getStringExtra("pwd");
				appKey = getIntent().getStringExtra("appkey");


				titleView = (TextView) findViewById(getViewId("tv_title"));
				subtitleView = (TextView) findViewById(getViewId("tv_subtitle"));

				backButton = (ImageView) findViewById(getViewId("iv_back"));
				backButton.setOnClickListener(this);
				inputField = (EditText) findViewById(getViewId("et_common_input"));
				submitButton = (Button) findViewById(getViewId("bt_common_button"));
				submitButton.setOnClickListener(this);

				// iv_common_img
				passwordToggleImage = (ImageView) findViewById(getViewId("iv_common_img"));
				passwordToggleImage.setOnClickListener(this);
				passwordToggleImage.setVisibility(View.VISIBLE);
				//密码可见按钮
				inputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
				inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});


				titleView.setText(getStringId("thirdbind_phone_email"));
				subtitleView.setText(getStringId("findpwd_subtitle3"));
				inputField.setHint(getStringId("change_string_setpassword"));
				submitButton.setText(getStringId("thirdbind_bind_reg"));
				// The watcher is attached only after this setText, so it does not fire for the
				// prefilled text. That is why the button is enabled here by hand.
				if (presetPassword != null) {
					inputField.setText(presetPassword);
					inputField.setSelection(inputField.length());
					submitButton.setEnabled(true);
					submitButton.setTextColor(
							Color.parseColor("#ffffff"));
				}
				inputField.addTextChangedListener(new FinalPasswordWatcher(this));
			}
		}
	}

	/**
	 * Same double-click rule as the first step: a click within 1000 ms of the last accepted one is
	 * dropped and does not reset the time.
	 */
	public void onClick(View view) {
		// Check if this click request is duplicate
		long current = System.currentTimeMillis();
		boolean isDoubleClick;
		if (Math.abs(current - lastClickTime) < 1000L) {
			isDoubleClick = true;
		} else {
			lastClickTime = current;
			isDoubleClick = false;
		}
		if (isDoubleClick || isFinishing()) {
			return;
		}
		int viewId = view.getId();
		if (viewId == getViewId("iv_back")) {
			onBackPressed();
			return;
		}

		if (viewId == getViewId("bt_common_button")) {
			// Trimmed here, so surrounding spaces are neither validated nor sent.
			password = inputField.getText().toString().trim();
			if (!NetworkUtils.isNetworkAvailable(this)) {
				MessageUtils.showNetworkError(this);
				return;
			}

			if (!ValidationUtils.isValidPassword(password)) {
				showError(ResourceProxy.getIdentifierRaw(this, "string",
						"com_lenovo_lsf_string_password_pattern_is_wrong"));
				return;
			}

			// Only one check task at a time; it clears the field when it ends.
			if (passwordCheckTask == null) {
				passwordCheckTask = new FinalPasswordCheckTask(this);
				passwordCheckTask.execute(new Void[0]);
			}
			return;
		}


		if (viewId == ResourceProxy.getIdentifierRaw(this, "id", "iv_common_img")) {
			// Flips password masking. The icon shows the opposite action, and the cursor is moved
			// back to the end.
			if (!passwordVisible) {
				inputField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				inputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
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
			inputField.setSelection(inputField.length());
			return;
		}


	}


	/**
	 * Only RESULT_OK closes this screen; other results are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			finish();
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		return;
	}


	@Override
	protected void onDestroy() {
		// Cancelling keeps onPostExecute from touching a destroyed screen.
		if (passwordCheckTask != null) {
			passwordCheckTask.cancel(true);
			passwordCheckTask = null;
		}
		super.onDestroy();
	}

	void showMessageRes(int resId) {
		MessageUtils.showErrorMessageById(this, resId);
	}

	// Bind and register is usable once a password is typed
	static final class FinalPasswordWatcher implements TextWatcher {
		final AccountBindingRegistFinalActivity activity;

		FinalPasswordWatcher(AccountBindingRegistFinalActivity activity) {
			this.activity = activity;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The button is enabled only for a non-empty field, with dimmed text when empty, as on
			// the first step.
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

	// Registers the new phone account with the password and the code and binds the third-party
	// login to it; the bound account becomes the signed-in one. A wrong code answers 140 with the
	// password, so the first step asks for the code again.
	static final class FinalPasswordCheckTask extends AsyncTask<Void, Void, String> {
		final AccountBindingRegistFinalActivity activity;

		FinalPasswordCheckTask(AccountBindingRegistFinalActivity activity) {
			this.activity = activity;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Same bind call as the mail flow, but with the SMS code in place of "unknow".
			String result = PassportApi.bindThirdPartyAccount(activity, activity.currentAccount,
					activity.password, activity.appKey, activity.thirdPartyName,
					AccountDataStore.getCachedValue(activity, "TgtData", activity.accountName),
					activity.rid, activity.verifyCode);
			// Only a success answer switches the session to the new account, and this happens
			// before the UI is told.
			if (!AppUtils.isUss(result)) {
				UpdateAccountNameActivityStepForth.switchSession(activity, activity.accountName,
						activity.currentAccount, result);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			activity.passwordCheckTask = null;
			// USS-0105 is checked before the general error test, so this one answer goes back to
			// the first step instead of being shown here.
			if ("USS-0105".equals(result)) {
				// The first step keeps this password, reports a wrong code, and sends the password
				// back as "pwd" on its next startFinalStep.
				activity.setResult(140, new Intent().putExtra("pwd", activity.password));
				activity.finish();
			} else if (AppUtils.isUss(result)) {
				IdAuthActivty.toastError(activity, result);
			} else {
				// The first step forwards RESULT_OK to its own caller and closes as well.
				activity.setResult(RESULT_OK);
				activity.finish();
			}
		}
	}
}
