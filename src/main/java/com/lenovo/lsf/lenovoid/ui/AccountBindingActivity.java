/*
 * Binds a third-party sign-in to an existing account, given its name and password. onCreate copies
 * tokens, the app key and names from the intent; onResume finds the views and sets listeners. OK
 * validates the input, BindingTask checks in the background that the account exists, and
 * startBinding then runs BindingThread to call the bind API. On success the thread switches the
 * signed-in session and the screen finishes with RESULT_OK; otherwise it shows a toast. The
 * forget-password screen (request 7) may return a name and password with result 8, which starts
 * binding without the existence check.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.data.AccountDataStore;
import com.lenovo.lsf.lenovoid.data2.PassportApi;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.utility.AppUtils;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.FocusFrameListener;
import com.lenovo.lsf.lenovoid.utility.IdConfig;
import com.lenovo.lsf.lenovoid.utility.LoadingDialog;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.ToastUtil;
import com.lenovo.lsf.lenovoid.utility.ValidationUtils;

public class AccountBindingActivity extends BaseActivity implements
		View.OnClickListener {

	String[] emails;
	/**
	 * When set, BindingThread uses the OAuth bind call with these tokens; when null, it uses the
	 * plain bind call with the cached TgtData.
	 */
	String accessToken;
	String refreshToken;
	String oauthVersion;
	private String screenName;
	/**
	 * Account name, either typed or returned by the forget-password screen, whether an email or a
	 * phone number; BindingThread reads it together with password.
	 */
	String email;
	String password;
	String userName;
	String thirdDesc;
	String appPackageName;
	String appSign;
	String appKey;
	String rid = null;
	String thirdPartyName;
	String halfName;
	/**
	 * Non-null while an existence check runs; onClick starts a new check only when this is null.
	 */
	BindingTask bindingTask;
	private ImageView titleBack;
	private TextView titleText;
	private LinearLayout titleLayout;
	private ScrollView scrollView;
	private LinearLayout inputLayout;
	private RelativeLayout accountNameLayout;
	private RelativeLayout passwordLayout;
	private ImageView accountIcon;
	private ImageView passwordIcon;
	AutoCompleteTextView accountEdit;
	EditText passwordEdit;
	private TextView forgetPasswordText;
	private Button showPasswordButton;
	Button clearAccountButton;
	Button okButton;
	private TextView subtitleText;
	volatile boolean loading = false;
	private volatile boolean paused = false;
	private boolean showHint = true;
	private boolean sso = false;
	private boolean passwordVisible = false;
	private int defaultInputType = -1;
	private int lastRequestCode = -1;
	private volatile boolean bindingInProgress = false;
	/**
	 * The running bind call, if any; startBinding and onDestroy interrupt it so that its result is
	 * dropped.
	 */
	private Thread bindingThread = null;
	/**
	 * Time of the last accepted click, used by the one-second guard in onClick.
	 */
	private long lastClickTime;
	private String existed;
	private String revealScreenName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceProxy.getIdentifier(this, "layout", "account_binding"));
		// Only extras are read here; views are found and listeners set in onResume.
		Intent intent = getIntent();
		accessToken = intent.getStringExtra("accesstoken");
		refreshToken = intent.getStringExtra("refreshtoken");
		oauthVersion = intent.getStringExtra("oauthversion");
		screenName = intent.getStringExtra("screenname");
		email = intent.getStringExtra("email");
		userName = intent.getStringExtra("name");
		thirdDesc = intent.getStringExtra("thirddesc");
		existed = intent.getStringExtra("existed");
		revealScreenName = intent.getStringExtra("reveal_ScreenName");
		sso = intent.getBooleanExtra("sso", false);
		appPackageName = intent.getStringExtra("appPackageName");
		appSign = intent.getStringExtra("appSign");
		appKey = intent.getStringExtra("appkey");
		rid = intent.getStringExtra("rid");
		thirdPartyName = intent.getStringExtra("thirdPartyName");
		halfName = intent.getStringExtra("halfName");
	}

	@Override
	protected void onResume() {
		super.onResume();
		titleText = (TextView) findViewById(getViewId("accountbinding_title_text"));
		titleBack = (ImageView) findViewById(getViewId("accountbinding_title_back"));
		titleText.setOnClickListener(this);
		titleBack.setOnClickListener(this);
		titleLayout = (LinearLayout) findViewById(getViewId("accountbinding_title_layout"));
		scrollView = (ScrollView) findViewById(getViewId("account_bingding_scrollview"));
		inputLayout = (LinearLayout) findViewById(getViewId("account_binging_input_layout"));
		forgetPasswordText = (TextView) findViewById(getViewId("binding_text_forgetpwd"));
		subtitleText = (TextView) findViewById(getViewId("tv_subtitle"));
		forgetPasswordText.setOnClickListener(this);
		accountEdit = (AutoCompleteTextView) findViewById(getViewId("account_binging_edit_account"));
		passwordEdit = (EditText) findViewById(getViewId("account_binging_edit_password"));
		passwordEdit.setTypeface(Typeface.SANS_SERIF);
		showPasswordButton = (Button) findViewById(getViewId("b_account_bindingshowPW"));
		showPasswordButton.setOnClickListener(this);
		clearAccountButton = (Button) findViewById(getViewId("b_account_bindingclearAccountName"));
		clearAccountButton.setOnClickListener(this);
		accountNameLayout = (RelativeLayout) findViewById(getViewId("re_binding_accountname"));
		passwordLayout = (RelativeLayout) findViewById(getViewId("re_binding_password"));
		accountIcon = (ImageView) findViewById(getViewId("account_binging_account"));
		passwordIcon = (ImageView) findViewById(getViewId("account_binging_password"));
		okButton = (Button) findViewById(getViewId("account_binding_ok"));
		okButton.setOnClickListener(this);
		emails = getResources().getStringArray(
				ResourceProxy.getIdentifierRaw(this, "array", "emails"));

		// A phone-only config switches to number input with a phone hint, and this wins even in
		// oversea style. An email-only config or the oversea style uses text input with an email
		// hint. With both or neither type enabled outside oversea style, the layout's own hint and
		// input type stay.
		if (!loginConfig.login_coo_mail && loginConfig.login_coo_phone) {
			accountEdit.setHint(getStringId("login_common_et_hint_phone"));
			accountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if (loginConfig.login_coo_mail && loginConfig.login_coo_phone == false
				|| IdConfig.isOverseaStyle(AccountBindingActivity.this)) {
			accountEdit.setHint(getStringId("login_common_et_hint_email"));
			accountEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		if (IdConfig.isOverseaStyle(AccountBindingActivity.this))
			subtitleText.setText(getStringId("account_binding_input_description"));
		IdConfig.isOverseaStyle(AccountBindingActivity.this);

		attachFocusHighlight(accountEdit, accountNameLayout);
		attachFocusHighlight(passwordEdit, passwordLayout);

		// Both watchers run the same check, so typing in either field re-evaluates OK and the
		// clear button.
		accountEdit.addTextChangedListener(new AccountNameWatcher(this));
		passwordEdit.addTextChangedListener(new PasswordWatcher(this));

	}
    private void attachFocusHighlight(View view, RelativeLayout layout) {
		view.setOnFocusChangeListener(new FocusHighlighter(this, layout));
	}

	@Override
	public void onClick(View view) {
		// ignore clicks that follow the previous one within a second
		long currentTime = System.currentTimeMillis();
		// The window counts from the last accepted click, and it applies to every button on the
		// screen. e.g. an accepted click at 10000 ms and another at 10600 ms give 600 < 1000, so
		// the second is ignored; lastClickTime stays 10000, so a click at 11000 ms is accepted.
		boolean tooSoon = Math.abs(currentTime - lastClickTime)
				< 1000L;
		if (tooSoon) {
			return;
		}
		lastClickTime = currentTime;
		int id = view.getId();
		if (id == getViewId("account_binding_ok")) {
			// The account text is trimmed but the password is not, so spaces in a password are
			// kept.
			email = accountEdit.getText().toString().trim();
			password = passwordEdit.getText().toString();
			if (email.length() == 0) {
				ToastUtil.show(AccountBindingActivity.this,
						ResourceProxy.getIdentifier(this, "string", "lenovouser_login_error5"));
				return;
			} else if (password.length() == 0) {
				ToastUtil.show(AccountBindingActivity.this,
						ResourceProxy.getIdentifier(this, "string", "lenovouser_login_error4"));
				return;
			} else {
				// The config-specific format check comes first: phone-only needs a valid phone,
				// email-only or oversea style needs a valid email, and other configs skip this
				// step.
				if (!loginConfig.login_coo_mail && loginConfig.login_coo_phone) {
					if (!ValidationUtils.isValidPhone(email)) {
						ToastUtil.show(AccountBindingActivity.this,
								ResourceProxy.getIdentifier(this, "string", "lenovouser_login_error7"));
						return;
					}
				} else if (loginConfig.login_coo_mail && !loginConfig.login_coo_phone
						|| IdConfig.isOverseaStyle(AccountBindingActivity.this)) {
					if (!ValidationUtils.isValidEmail(email)) {
						ToastUtil.show(AccountBindingActivity.this,
								ResourceProxy.getIdentifier(this, "string", "lenovouser_login_error7"));
						return;
					}
				}
				// Next, in every config, input with "@" must be a valid email and anything else a
				// valid phone.
				if (email.contains("@")) {
					if (!ValidationUtils.isValidEmail(email)) {
						ToastUtil.show(AccountBindingActivity.this,
								ResourceProxy.getIdentifier(this, "string", "lenovouser_login_error7"));
						return;
					}
				} else if (!ValidationUtils.isValidPhone(email) && !email.contains("@")) {
					ToastUtil.show(AccountBindingActivity.this,
							ResourceProxy.getIdentifier(this, "string", "lenovouser_login_error7"));
					return;
				}
				if (!ValidationUtils.isValidPassword(password)) {
					ToastUtil.show(AccountBindingActivity.this,
							ResourceProxy.getIdentifier(this, "string", "lenovouser_register_error3"));
					return;
				}
			}
			// Only one BindingTask at a time: a second OK press while the task exists does nothing;
			// the task clears the field when it ends.
			if (bindingTask == null) {
				bindingTask = new BindingTask(this);
				bindingTask.execute(new String[] { email });
			}

		} else if (id == getViewId("binding_text_forgetpwd")) {
			// Request code 7 is matched in onActivityResult; isBinding and the current account
			// text go to the recovery screen.
			Intent intent = new Intent(AccountBindingActivity.this,
					FindPasswordActivity.class);
			intent.putExtra("current_account",
					accountEdit.getText().toString());
			intent.putExtra("isBinding", true);
			this.startActivityForResult(intent, 7);		
		} else if (id == getViewId("accountbinding_title_back")) {
			try {
				// Hides the soft keyboard of the focused view before leaving; failures are ignored
				// so that back still works.
				View currentFocus = getCurrentFocus();
				if (currentFocus != null) {
					InputMethodManager im = (InputMethodManager) getSystemService("input_method");
					im.hideSoftInputFromWindow(currentFocus.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			catch (Exception e) {
				// ignore
			}
			onBackPressed();
		} else if (id == getViewId("b_account_bindingshowPW")) {
			// passwordVisible true means the text is shown; this branch masks it again and swaps
			// the icon.
			if (passwordVisible) {
				passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				showPasswordButton.setBackgroundResource(ResourceProxy
						.getIdentifier(this, "drawable", "password_visible_icon"));
				passwordVisible = false;
			} else {
				passwordEdit
						.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				showPasswordButton.setBackgroundResource(ResourceProxy
						.getIdentifier(this, "drawable", "password_invisible_icon"));
				passwordVisible = true;
			}
			// Puts the cursor back at the end of the text after the input type change.
			passwordEdit.setSelection(passwordEdit.getText().length());
		} else if (id == getViewId("b_account_bindingclearAccountName")) {
			accountEdit.setText("");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 8 from the request-7 screen carries the name and password; binding starts at
		// once, without the existence check that OK performs.
		if (requestCode == 7 && resultCode == 8) {
			email = data.getStringExtra("UserName");
			password = data.getStringExtra("Password");
			startBinding();
		}
	}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	/**
	 * Called on the UI thread from onPostExecute and onActivityResult. The Toast is created here
	 * and handed to BindingThread, which shows it from the UI thread. An earlier bind thread is
	 * interrupted first; it still finishes its network call, then returns without touching the
	 * session or the UI.
	 */
	final void startBinding() {
		LoadingDialog.show(
				AccountBindingActivity.this,
				ResourceProxy.getIdentifier(this, "string",
						"account_binding_progress_description"));
		final Toast toast = Toast.makeText(AccountBindingActivity.this, "",
				Toast.LENGTH_LONG);
		if (bindingThread != null) {
			try {
				bindingThread.interrupt();
			} catch (Exception e) {
				// Ignored.
			}
			bindingThread = null;
		}
		bindingThread = new BindingThread(this, toast);
		bindingThread.start();

	}

	@Override
	protected void onDestroy() {
		// Keeps late results away from a destroyed screen: the thread returns at its interrupt
		// check, and a cancelled AsyncTask skips onPostExecute.
		if (bindingThread != null) {
			try {
				bindingThread.interrupt();
			} catch (Exception e) {
				// Ignored.
			}
			bindingThread = null;
		}
		if (bindingTask != null) {
			bindingTask.cancel(true);
			bindingTask = null;
		}
		super.onDestroy();
	}

	// OK is usable once both fields are filled; the clear icon shows with an account typed
	static class AccountNameWatcher implements TextWatcher {
		final AccountBindingActivity activity;

		AccountNameWatcher(AccountBindingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The clear button depends on the account field only, even when the change came from
			// the password field.
			boolean named = activity.accountEdit.length() > 0;
			boolean filled = named && activity.passwordEdit.length() > 0;
			activity.clearAccountButton.setVisibility(named ? View.VISIBLE : View.GONE);
			activity.okButton.setEnabled(filled);
			activity.okButton.setTextColor(Color.parseColor(filled ? "#ffffff" : "#42000000"));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	/**
	 * Applies the account watcher's rule to changes in the password field.
	 */
	static final class PasswordWatcher extends AccountNameWatcher {
		PasswordWatcher(AccountBindingActivity activity) {
			super(activity);
		}
	}

	// Marks the frame of the focused input
	static final class FocusHighlighter extends FocusFrameListener {
		FocusHighlighter(AccountBindingActivity activity, RelativeLayout frame) {
			super(activity, frame);
		}
	}

	// The account must exist; then binding starts
	static final class BindingTask extends AsyncTask<String, Void, Integer> {
		final AccountBindingActivity activity;

		BindingTask(AccountBindingActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Integer doInBackground(String... params) {
			// params[0] is the account name; onPostExecute treats a status of 0 as success.
			return PassportApi.isAccountExist(activity, params[0]);
		}

		@Override
		protected void onPostExecute(Integer status) {
			// Cleared first so that a later OK press can start a new check.
			activity.bindingTask = null;
			if (status == 0) {
				activity.startBinding();
				return;
			}
			// Any non-zero status is shown as an error, with the status text passed as its code.
			IdAuthActivty.toastError(activity, String.valueOf(status));
		}
	}

	// Binds the third-party login to the account with its password (with the OAuth tokens when
	// the screen got them); the bound account becomes the signed-in one and the screen answers OK
	static final class BindingThread extends Thread {
		final AccountBindingActivity activity;
		final Toast toast;

		BindingThread(AccountBindingActivity activity, Toast toast) {
			this.activity = activity;
			this.toast = toast;
		}

		@Override
		public void run() {
			// The signed-in name before binding; it selects the cached TgtData for the plain bind
			// and is passed to switchSession along with the bound email and the result.
			final String halfAccount = UserAuthManager.getCurrentUsername(activity);
			final String result;
			if (activity.accessToken != null) {
				result = PassportApi.bindThirdPartyOAuthAccount(activity, activity.email,
						activity.password, activity.appKey, activity.accessToken,
						activity.refreshToken, activity.oauthVersion, activity.thirdPartyName,
						activity.thirdDesc);
			} else {
				result = PassportApi.bindThirdPartyAccount(activity, activity.email,
						activity.password, activity.appKey, activity.thirdPartyName,
						AccountDataStore.getCachedValue(activity, "TgtData", halfAccount),
						activity.rid, "unknow");
			}
			// An interrupt from startBinding or onDestroy is seen here, after the network call, so
			// a replaced or destroyed screen neither switches the session nor updates the UI.
			if (isInterrupted()) {
				return;
			}
			// isUss marks an error result; for any other result the session is switched here, on
			// the background thread, before the UI callback runs.
			if (!AppUtils.isUss(result)) {
				UpdateAccountNameActivityStepForth.switchSession(activity, halfAccount,
						activity.email, result);
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LoadingDialog.dismiss();
					if (AppUtils.isUss(result)) {
						// The error code given to ErrorManager is the result without its first
						// five characters.
						toast.setText(ErrorManager.getInstance().resolveErrorMessage(activity,
								result.substring(5)));
						toast.show();
						return;
					}
					activity.setResult(RESULT_OK);
					activity.finish();
				}
			});
		}
	}
}
