/*
 * Finishes a phone registration: the screen receives the account, SMS code and rid from the
 * intent, takes a password of at most 20 characters, and submits it once the network and password
 * checks pass. RegistTask then registers and logs in off the UI thread, saves the account and its
 * login ticket, and asks for a service ticket for rid. On success the ticket and account name go
 * back to the caller with RESULT_OK. The registTask field lets only one registration run at a
 * time; it is cleared when the task ends and cancelled in onDestroy.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.ProgressDialog;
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
import com.lenovo.lsf.lenovoid.utility.AppUtils;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.LoadingDialog;
import com.lenovo.lsf.lenovoid.utility.MessageUtils;
import com.lenovo.lsf.lenovoid.utility.NetworkUtils;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.ValidationUtils;

public class RegistByPhoneActivityThirdStep extends BaseActivity implements View.OnClickListener {

	/**
	 * rid selects which service ticket is requested after login; captcha is the SMS code sent with
	 * the registration.
	 */
	String rid;
	String captcha;
	String account;
	String tempValue;
	/**
	 * Fixed country code passed to regLogin; nothing in this screen changes it.
	 */
	String countryCode="cn";
	private String password;
	/**
	 * True while the password shows as plain text; the visibility toggle flips it.
	 */
	private boolean passwordVisible;
	private ProgressDialog progressDialog;
	private TextView titleView;
	private TextView subtitleView;
	private ImageView backButton;
	private ImageView logoView;
	String appPackageName;
	EditText passwordInput;
	Button loginButton;
	/**
	 * Non-null only while a registration runs; it blocks a second start and is cleared in
	 * onPostExecute or cancelled in onDestroy.
	 */
	RegistTask registTask;
	private ImageView visibilityToggle;
	/**
	 * Time of the last accepted click, used by the one-second click filter in onClick.
	 */
	private long lastClickTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceProxy.getIdentifier(this, "layout", "common_layout"));
		account = getIntent().getStringExtra("current_account");
		rid=getIntent().getStringExtra("rid");
		captcha=getIntent().getStringExtra("captcha");
		// A "pwd" extra prefills the field, for example when the caller reopens this step after
		// result 140.
		password=getIntent().getStringExtra("pwd");
		appPackageName=getIntent().getStringExtra("appPackageName");
		titleView = (TextView) findViewById(getViewId("tv_title"));
		subtitleView = (TextView) findViewById(getViewId("tv_subtitle"));
		backButton = (ImageView) findViewById(getViewId("iv_back"));
		logoView = (ImageView) findViewById(getViewId("iv_lenovo_logo"));
		logoView.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		passwordInput = (EditText) findViewById(getViewId("et_common_input"));
		loginButton = (Button) findViewById(getViewId("bt_common_button"));
		loginButton.setOnClickListener(this);
		visibilityToggle = (ImageView) findViewById(getViewId("iv_common_img"));
		visibilityToggle.setVisibility(View.VISIBLE);
		visibilityToggle.setOnClickListener(this);
		titleView.setText(getStringId("regist"));
		subtitleView.setText(getStringId("findpwd_subtitle3"));
		subtitleView.setVisibility(View.VISIBLE);
		passwordInput.setHint(getStringId("findpwd_pwd_hint"));
		loginButton.setText(getStringId("registration_login"));
		passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		InputFilter[] filters = { new InputFilter.LengthFilter(20)};
		passwordInput.setFilters(filters);
		// The button is enabled by hand here because the watcher is only attached at the end of
		// onCreate, so setting this text does not trigger it.
		if (password != null) {
			passwordInput.setText(password);
			passwordInput.setSelection(passwordInput.length());
			loginButton.setEnabled(true);
			loginButton.setSelected(true);
			loginButton.setTextColor(Color.parseColor("#ffffff"));
		}
		passwordInput.addTextChangedListener(new PasswordWatcher(this));
	}

	@Override
	public void onClick(View v) {	
		long currentTime = System.currentTimeMillis();
		// A click less than 1000 ms after the last accepted one is dropped, e.g. 1500 ms then 2200
		// ms gives 700 and is ignored; abs also covers a clock set backwards.
		if (Math.abs(currentTime - lastClickTime) < 1000) {
			return;
		}
		lastClickTime = currentTime;
		int id = v.getId();
		if (id == getViewId("iv_back")) {
			super.onBackPressed();
		} else if (id == getViewId("bt_common_button")) {
			if (!NetworkUtils.isNetworkAvailable(this)) {
				MessageUtils.showNetworkError(this);
				return ;
			}
			if (!ValidationUtils.isValidPassword(passwordInput.getText().toString())) {
				MessageUtils.showPasswordError(this);
				return ;
			}
			// While a registration runs, further presses do nothing rather than start a second
			// request.
			if (registTask == null) {
				registTask = new RegistTask(this);
				registTask.execute();
			}
		} else if (id == getViewId("iv_common_img")) {
			if (passwordVisible) {
				passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
				visibilityToggle.setBackgroundResource(ResourceProxy.getIdentifier(this, "drawable", "password_visible_icon"));
				passwordVisible = false;
			} else {
				passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				visibilityToggle.setBackgroundResource(ResourceProxy.getIdentifier(this, "drawable", "password_invisible_icon"));
				passwordVisible = true;
			}
			// Changing the transformation method can move the cursor, so it is put back at the end
			// of the text.
			passwordInput.setSelection(passwordInput.getText().length());
		}
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Cancelling means onPostExecute does not run, so it will not call setResult or finish on
		// a destroyed screen.
		if (registTask != null) {
			registTask.cancel(true);
			registTask = null;
		}
		super.onDestroy();
	}

	// action 0 shows the waiting dialog with the named message, action 1 hides it
	static void updateWaitingDialog(RegistByPhoneActivityThirdStep step, int action, String messageName) {
		// Any action other than 0 or 1 leaves the dialog as it is.
		switch (action) {
		case 0:
			LoadingDialog.show(step, step.getStringId(messageName));
			return;
		case 1:
			LoadingDialog.dismiss();
			break;
		default:
			break;
		}
	}

	// The button is active while a password is typed
	static final class PasswordWatcher implements TextWatcher {
		final RegistByPhoneActivityThirdStep step;

		PasswordWatcher(RegistByPhoneActivityThirdStep step) {
			this.step = step;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// An empty field disables the button and dims its text with a translucent black.
			boolean filled = s.length() > 0;
			step.loginButton.setEnabled(filled);
			step.loginButton.setTextColor(Color.parseColor(filled ? "#ffffff" : "#42000000"));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	// Registers the phone with the SMS code and the password, keeps the session and gets the
	// service ticket. A wrong code goes back to the code step as result 140 with the password.
	static final class RegistTask extends AsyncTask<Void, Void, String> {
		final RegistByPhoneActivityThirdStep step;
		final String pwd;

		RegistTask(RegistByPhoneActivityThirdStep step) {
			this.step = step;
			// The password is read here on the UI thread, because doInBackground must not touch
			// views.
			this.pwd = step.passwordInput.getText().toString();
		}

		@Override
		protected void onPreExecute() {
			updateWaitingDialog(step, 0, "common_msg_waiting");
		}

		@Override
		protected String doInBackground(Void... params) {
			// regLogin returns either a login ticket or a "USS" error code, which isUss detects.
			String tgt = PassportApi.regLogin(step, step.account, step.captcha, "", step.countryCode, pwd);
			// An error code is passed straight to onPostExecute, so nothing is stored for a failed
			// registration.
			if (AppUtils.isUss(tgt)) {
				return tgt;
			}
			// The account and its ticket are stored before the service ticket is requested, so a
			// failure of that request does not undo the stored login.
			AccountDataStore.addAccount(step, step.account);
			AccountDataStore.storeSsoValue(step, "TgtData", tgt, step.account);
			return PassportApi.getStData(step, step.rid, step.account);
		}

		@Override
		protected void onPostExecute(String st) {
			updateWaitingDialog(step, 1, null);
			// Cleared first so the user can press the button again after an error.
			step.registTask = null;
			Intent data = new Intent();
			// Any value that is not a USS code is taken as the service ticket.
			if (!AppUtils.isUss(st)) {
				data.putExtra("ret", true);
				data.putExtra("st", st);
				data.putExtra("name", step.account);
				step.setResult(RESULT_OK, data);
				step.finish();
			} else if ("USS-0105".equals(st) || "USS-0140".equals(st)) {
				// A wrong or expired code
				data.putExtra("pwd", pwd);
				step.setResult(140, data);
				step.finish();
			} else {
				// Other errors keep the screen open; the text after the first five characters is
				// looked up, e.g. "USS-0151" becomes "151".
				Toast.makeText(step, ErrorManager.getInstance().resolveErrorMessage(step, st.substring(5)),
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
