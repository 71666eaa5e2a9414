/*
 * Registers a new account by e-mail address, password and picture code. A picture-code image is
 * loaded for a fresh random token on create, on each resume and after a failed submit, and the
 * token is kept in captchaToken for the submit that follows. Three text watchers keep the commit
 * button enabled only while all three fields are filled in. On commit, the inputs are checked
 * locally, then RegistSubmitTask registers the account, logs in for a ticket-granting ticket and
 * requests a service ticket. A dialog then says an e-mail was sent, and closing it returns
 * RESULT_OK with the ticket and address.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.data.AccountDataStore;
import com.lenovo.lsf.lenovoid.data2.PassportApi;
import com.lenovo.lsf.lenovoid.userauth.SecureStore;
import com.lenovo.lsf.lenovoid.utility.AppUtils;
import com.lenovo.lsf.lenovoid.utility.DialogUtils;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.FocusFrameListener;
import com.lenovo.lsf.lenovoid.utility.IdConfig;
import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;
import com.lenovo.lsf.lenovoid.utility.LinkSpan;
import com.lenovo.lsf.lenovoid.utility.MessageUtils;
import com.lenovo.lsf.lenovoid.utility.NetworkUtils;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.ResultCallback;
import com.lenovo.lsf.lenovoid.utility.ValidationUtils;

import java.util.UUID;

public class RegistByEmailActivity extends BaseActivity implements View.OnClickListener {
	EditText verifyCodeInput;
	EditText passwordInput;
	ImageView localVerifyCodeImage;
	Button commitButton;
	private LenovoSetBean lenovoSetBean;
	private TextView termsView;
	private TextView registByPhoneView;
	private ImageView baseTitleImage;
	private RelativeLayout accountLayout;
	private LinearLayout passwordLayout;
	private RelativeLayout titleLayout;
	private RelativeLayout verifyCodeLayout;
	String appPackageName;
	String[] emailSuffixes;
	AutoCompleteTextView accountInput;
	private Button visiblePasswordButton;
	/**
	 * True while the password is shown as plain text; each press of the eye button flips it.
	 */
	private boolean passwordVisible = false;
	Button clearAccountButton;
	/**
	 * Null while no picture-code image is loading; loadCaptcha starts a task only when it is null.
	 */
	LoadCaptchaTask captchaTask;
	ProgressDialog progressDialog;
	/**
	 * Null while no registration is running, so repeated commits cannot start a second
	 * registration.
	 */
	RegistSubmitTask submitTask;
	/**
	 * Taken from the intent and used to request the service ticket after registration.
	 */
	String rid;
	private long lastClickTime;
	private boolean unusedFlag =false;
	/**
	 * Set to a new 20-character token by each LoadCaptchaTask; the submit sends it with the typed
	 * code, which must therefore match the image loaded last.
	 */
	String captchaToken;
	/**
	 * Region sent with every registration request from this screen.
	 */
	String regionCode = "cn";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceProxy.getIdentifier(this, "layout", "activity_regist_by_email"));
		// The feature switches for this screen come from loginConfig.
		lenovoSetBean = loginConfig;
		rid = getIntent().getStringExtra("rid");
		appPackageName = getIntent().getStringExtra("appPackageName");
		accountInput = (AutoCompleteTextView)findViewById(getViewId("accountName"));
		passwordInput = (EditText)findViewById(getViewId("accountPassword"));
		passwordInput.setTypeface(Typeface.SANS_SERIF);
		verifyCodeInput = (EditText)findViewById(getViewId("verifyCode"));
		localVerifyCodeImage = (ImageView)findViewById(getViewId("localVerifyCode"));
		baseTitleImage = (ImageView)findViewById(getViewId("base_title_imb"));
		baseTitleImage.setOnClickListener(this);
		visiblePasswordButton =
				(Button)findViewById(getViewId("iv_regist_by_mail_visible_password"));
		clearAccountButton = (Button)findViewById(getViewId("regist_email_clearAccountName"));
		termsView =
				(TextView)findViewById(getViewId("register_term"));
		registByPhoneView =
				(TextView)findViewById(getViewId("register_by_phone"));
		accountLayout =
				(RelativeLayout)findViewById(getViewId("ll_register_by_email_account"));
		passwordLayout =
				(LinearLayout)findViewById(getViewId("ll_register_by_email_password"));
		commitButton =
				(Button)findViewById(getViewId("commit_login"));
		titleLayout = (RelativeLayout)findViewById(getViewId("title_layout"));
		verifyCodeLayout = (RelativeLayout)findViewById(getViewId("rl_verifyCode"));
		emailSuffixes = getResources().getStringArray(ResourceProxy.getIdentifierRaw(this, "array", "emails"));
		// The link to phone registration is hidden in oversea style, or when the config allows
		// e-mail but not phone.
		if(IdConfig.isOverseaStyle(this) ||
				(!lenovoSetBean.login_coo_phone && lenovoSetBean.login_coo_mail)) {
			registByPhoneView.setVisibility(View.INVISIBLE);
		}

		// Needed so that the two link spans set below get their clicks.
		termsView.setMovementMethod(LinkMovementMethod.getInstance());
		TermsClickSpan termsSpan = new TermsClickSpan(this);
		PrivacyClickSpan privacySpan = new PrivacyClickSpan(this);
		String readText = getString(getStringId("regist_read_access"));
		String termsText = getString(getStringId("lenovouser_userinfo_registerlegalt"));
		String andText = getString(getStringId("lenovouser_userinfo_and"));
		String privacyText = getString(getStringId("lenovouser_userinfo_privacy"));
		// The terms text is built from four strings, and each link covers exactly one of them. For
		// example, with readText="Read ", termsText="Terms", andText=" and ", privacyText="Privacy",
		// the first link spans 5 to 10 and the second spans 15 to 22.
		SpannableString spannablestring = new SpannableString(readText + termsText + andText + privacyText);
		spannablestring.setSpan(new LinkSpan(termsSpan, "#2196F3"),
				readText.length(), (readText + termsText).length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannablestring.setSpan(new LinkSpan(privacySpan, "#2196F3"),
				(readText + termsText + andText).length(), spannablestring.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		termsView.setText(spannablestring);
		// Each input highlights its surrounding frame while it has focus.
		setFocusHighlight(accountInput, accountLayout);
		setFocusHighlight(passwordInput, passwordLayout);
		setFocusHighlight(verifyCodeInput, verifyCodeLayout);
		accountInput.addTextChangedListener(new AccountTextWatcher(this));
		passwordInput.addTextChangedListener(new PasswordTextWatcher(this));
		verifyCodeInput.addTextChangedListener(new VerifyCodeTextWatcher(this));
		clearAccountButton.setOnClickListener(this);
		visiblePasswordButton.setOnClickListener(this);
		localVerifyCodeImage.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		registByPhoneView.setOnClickListener(this);
		// onResume calls loadCaptcha right after this; while the first load is still pending the
		// second call is ignored by the null check.
		loadCaptcha();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On return from another screen, such as the terms page, a fresh image and token are
		// loaded.
		loadCaptcha();
	}

	@Override
	public void onClick(View v) {
		if(isDoubleClick())
			return;
		int id = v.getId();
		if (id == getViewId("regist_email_clearAccountName"))
			accountInput.setText("");
		else if (id == getViewId("iv_regist_by_mail_visible_password")) {
			// Switches between plain and masked text. Example: first press shows the text and sets
			// passwordVisible to true with the invisible icon; a second press masks it again.
			if (!passwordVisible)
				passwordInput
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			else
				passwordInput
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			passwordVisible = !passwordVisible;
			if (passwordVisible)
				visiblePasswordButton
						.setBackgroundResource(ResourceProxy.getIdentifierRaw(this, "drawable", "com_lenovo_lsf_password_invisible_icon"));
			else
				visiblePasswordButton
						.setBackgroundResource(ResourceProxy.getIdentifierRaw(this, "drawable", "com_lenovo_lsf_password_visible_icon"));
			// Puts the cursor back at the end after the transformation is changed.
			passwordInput.setSelection(passwordInput.length());
		}else if(id == getViewId("localVerifyCode")){
			loadCaptcha();
		} else if(id == getViewId("commit_login")){
			// The checks run in order, and only the first failing one is reported: network, e-mail
			// format, password rule, then a picture code of at least 5 characters after trimming.
			// For example, "abc1" is rejected as too short.
			if (!NetworkUtils.isNetworkAvailable(this))
				MessageUtils.showNetworkError(this);
			else if(!ValidationUtils.isValidEmail(accountInput.getText().toString().trim()))
				MessageUtils.showEmailError(this);
			else if(!ValidationUtils.isValidPassword(passwordInput.getText().toString()))
				MessageUtils.showPasswordError(this);
			else if(verifyCodeInput.getText().toString().trim().length() < 5)
				MessageUtils.showErrorMessage(this, "string_captcha_pattern_is_wrong");
			else {
				if (submitTask == null) {
					submitTask = new RegistSubmitTask(this);
					submitTask.execute(new String[0]);
				}
			}
		} else if(id == getViewId("register_by_phone")) {
			// Both this link and the title back button simply return to the previous screen.
			super.onBackPressed();
		}else if(id == getViewId("base_title_imb")) {
			super.onBackPressed();
		}
	}

	final void loadCaptcha() {
		if (captchaTask == null) {
			captchaTask = new LoadCaptchaTask(this);
			captchaTask.execute(new Void[0]);
		}
	}

	private void setFocusHighlight(View view, ViewGroup viewgroup) {
		// Hands the frame to a listener that marks it while the view has focus.
		view.setOnFocusChangeListener(new FocusHighlightListener(this,
				viewgroup));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling keeps pending tasks from running onPostExecute against the destroyed
		// activity.
		if(captchaTask != null) {
			captchaTask.cancel(true);
			captchaTask = null;
		}
		if(submitTask != null) {
			submitTask.cancel(true);
			submitTask = null;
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

	/**
	 * The key is used as both the name and the value of the extra, "protocol" or "privacy", so
	 * ServiceProtocolActivity can tell which page to show. SINGLE_TOP reuses the page if it is
	 * already on top.
	 */
	void openServiceProtocol(String key) {
		Intent intent = new Intent(this, ServiceProtocolActivity.class);
		intent.putExtra(key, key);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	// Enables the commit button only when account, password and captcha are all filled in.
	void updateCommitButton(String account) {
		// The account is passed in already trimmed, while password and code are checked untrimmed,
		// so a password of only spaces still counts as filled in.
		if (!"".equalsIgnoreCase(account) && !"".equals(passwordInput.getText().toString())
				&& !"".equals(verifyCodeInput.getText().toString())) {
			commitButton.setEnabled(true);
			commitButton.setTextColor(Color.parseColor("#ffffff"));
			return;
		}
		commitButton.setEnabled(false);
		// The disabled colour is black with an alpha of 0x42, which draws it as faded grey.
		commitButton.setTextColor(Color.parseColor("#42000000"));
	}

	void showEmailSentDialog(STInfo info) {
		// The message reads prefix, a colon, the trimmed address, a full stop, then the suffix.
		String message = getString(ResourceProxy.getIdentifier(this, "string", "email_send_prefix"))
				+ ":" + accountInput.getText().toString().trim() + "."
				+ getString(ResourceProxy.getIdentifier(this, "string", "email_send_suffix"));
		DialogUtils.showTipDialog(this,
				ResourceProxy.getIdentifier(this, "string", "dialog_title_tip"), message,
				ResourceProxy.getIdentifier(this, "string", "i_know"), new EmailSentDialogListener(this, info));
	}

	static final class TermsClickSpan implements View.OnClickListener {
		final RegistByEmailActivity activity;

		TermsClickSpan(RegistByEmailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Opens the service protocol page for the terms link.
			activity.openServiceProtocol("protocol");
		}
	}

	static final class PrivacyClickSpan implements View.OnClickListener {
		final RegistByEmailActivity activity;

		PrivacyClickSpan(RegistByEmailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Opens the service protocol page for the privacy link.
			activity.openServiceProtocol("privacy");
		}
	}

	// The three inputs' watchers: each change re-checks the commit button with the account text
	static class AccountTextWatcher implements TextWatcher {
		final RegistByEmailActivity activity;

		AccountTextWatcher(RegistByEmailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The account field is read whichever field changed, so all three watchers act the
			// same way.
			activity.updateCommitButton(activity.accountInput.getText().toString().trim());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	/**
	 * No behaviour of its own; it reuses the account watcher's re-check for the password field.
	 */
	static final class PasswordTextWatcher extends AccountTextWatcher {
		PasswordTextWatcher(RegistByEmailActivity activity) {
			super(activity);
		}
	}

	/**
	 * No behaviour of its own; it reuses the account watcher's re-check for the code field.
	 */
	static final class VerifyCodeTextWatcher extends AccountTextWatcher {
		VerifyCodeTextWatcher(RegistByEmailActivity activity) {
			super(activity);
		}
	}

	// Marks the frame of the focused input
	static final class FocusHighlightListener extends FocusFrameListener {
		FocusHighlightListener(RegistByEmailActivity activity, ViewGroup frame) {
			super(activity, frame);
		}
	}

	// Loads a picture code for a new token (kept in captchaToken for the submit)
	static final class LoadCaptchaTask extends AsyncTask<Void, Void, Drawable> {
		final RegistByEmailActivity activity;

		LoadCaptchaTask(RegistByEmailActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the download. The UUID's 32 hex digits without dashes
			// are cut to the first 20, so each load gets its own token.
			activity.captchaToken = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 20);
		}

		@Override
		protected Drawable doInBackground(Void... params) {
			return PassportApi.getCaptchaImage(activity, activity.captchaToken);
		}

		@Override
		protected void onPostExecute(Drawable drawable) {
			// Clearing the field lets a tap on the image load another one, even after a failure.
			activity.captchaTask = null;
			if (drawable != null) {
				activity.localVerifyCodeImage.setImageDrawable(drawable);
			} else {
				// If no image arrives the old image stays in place and a toast is shown.
				MessageUtils.showToast(activity, "lenovouser_register_error6");
			}
		}
	}

	// Registers the e-mail account with the picture code, then logs in for a service ticket
	static final class RegistSubmitTask extends AsyncTask<String, Void, String> {
		final RegistByEmailActivity activity;
		final String email;
		final String pwd;
		final String captcha;

		/**
		 * The inputs are copied on the UI thread when commit is pressed, so later edits do not
		 * change what is sent.
		 */
		RegistSubmitTask(RegistByEmailActivity activity) {
			this.activity = activity;
			email = activity.accountInput.getText().toString().trim();
			pwd = activity.passwordInput.getText().toString();
			captcha = activity.verifyCodeInput.getText().toString().trim();
		}

		@Override
		protected String doInBackground(String... params) {
			int code = PassportApi.registerAccount(activity, email, pwd, activity.captchaToken, captcha,
					activity.regionCode);
			if (code != 0) {
				// A nonzero result is turned into the "USS-0" error form, e.g. 105 becomes
				// "USS-0105", which onPostExecute shortens to "105" for the message lookup.
				return "USS-0" + code;
			}
			String tgt = PassportApi.getTgtData(activity, email, pwd);
			// A login failure is passed through as its "USS" code; the account has been registered
			// but is not stored locally.
			if (AppUtils.isUss(tgt)) {
				return tgt;
			}
			// The account is recorded and its ticket-granting ticket cached under the address
			// before the service ticket is requested with rid.
			AccountDataStore.addAccount(activity, email);
			AccountDataStore.storeSsoValue(activity, "TgtData", tgt, email);
			return PassportApi.getStData(activity, activity.rid, email);
		}

		@Override
		protected void onPostExecute(String st) {
			activity.submitTask = null;
			// Any error shows its message and loads a new picture code, since the old token and
			// code cannot be sent again.
			if (AppUtils.isUss(st)) {
				Toast.makeText(activity, ErrorManager.getInstance().resolveErrorMessage(activity,
						st.substring(5)), Toast.LENGTH_LONG).show();
				activity.loadCaptcha();
				return;
			}
			// Reaching here means registration, login and the service-ticket request all
			// succeeded.
			activity.showEmailSentDialog(SecureStore.createStInfo(true, st, null));
		}
	}

	// However the e-mail sent dialog closes, the caller gets the service ticket
	static final class EmailSentDialogListener implements ResultCallback {
		final RegistByEmailActivity activity;
		final STInfo info;

		EmailSentDialogListener(RegistByEmailActivity activity, STInfo info) {
			this.activity = activity;
			this.info = info;
		}

		/**
		 * Each of the three ways the dialog can end leads to onCancel, so the caller always gets
		 * the result.
		 */
		@Override
		public void onSuccess() {
			onCancel();
		}

		@Override
		public void onFailure() {
			onCancel();
		}

		@Override
		public void onCancel() {
			// "ret" is true, "st" carries the service ticket and "name" the trimmed address the
			// user typed.
			Intent data = new Intent();
			data.putExtra("ret", true);
			data.putExtra("st", info.getSt());
			data.putExtra("name", activity.accountInput.getText().toString().trim());
			activity.setResult(RESULT_OK, data);
			activity.finish();
		}
	}
}
