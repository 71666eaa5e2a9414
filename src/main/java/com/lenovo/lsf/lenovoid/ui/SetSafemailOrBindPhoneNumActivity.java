/*
 * Lets the user set or change the contact address linked to the current account: an account
 * containing "@" is asked for a phone number, any other for a mail address, and toSet picks the
 * "set" or "modify" wording. Submit validates the input and starts SendCodeTask, which asks for a
 * verify code using the stored login ticket. A result of 0 opens the confirm screen with request
 * code 5, and result 6 from that screen closes this one. A result of 120 starts TgtLoadTask, which
 * renews the stored ticket and then starts the send again; the sendCodeTask and tgtTask fields
 * keep one of each at a time and are cancelled in onDestroy.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.data.AccountDataStore;
import com.lenovo.lsf.lenovoid.data2.PassportApi;
import com.lenovo.lsf.lenovoid.utility.AppUtils;
import com.lenovo.lsf.lenovoid.utility.CaptchaDialog;
import com.lenovo.lsf.lenovoid.utility.MessageUtils;
import com.lenovo.lsf.lenovoid.utility.NetworkUtils;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.ValidationUtils;

public class SetSafemailOrBindPhoneNumActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView titleView;
	private TextView subtitleView;
	private ImageView backButton;
	/**
	 * Chooses the "set" or the "modify" titles, and is passed on to the confirm screen.
	 */
	boolean toSet;
	CaptchaDialog captchaDialog;
	AutoCompleteTextView inputView;
	String currentAccount;
	/**
	 * Not used here except to pass on to the confirm screen.
	 */
	String bindAccountName;
	/**
	 * Read only to check that a stored ticket exists before renewing it.
	 */
	String tgtData;
	Button submitButton;
	private boolean isBindDeputy;
	/**
	 * Trimmed input of the last submit; a send started after ticket renewal reuses this value.
	 */
	String newAccount;
	private long lastClickTime;
	String[] emailSuffixes;
	ImageView clearButton;
	TgtLoadTask tgtTask;
	SendCodeTask sendCodeTask;
	String tempAccount;
	String tempValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceProxy.getIdentifier(this, "layout", "common_layout"));
		currentAccount = getIntent().getStringExtra("current_account");
		isBindDeputy = getIntent().getBooleanExtra("isBindDeputyAccount", false);
		bindAccountName=getIntent().getStringExtra("bindAccountName");
		toSet=getIntent().getBooleanExtra("toSet", false);
		// Without an account there is nothing to bind to, so the screen closes at once.
		if (currentAccount == null) {
			finish();
			return;
		}
		titleView = (TextView) findViewById(getViewId("tv_title"));
		subtitleView = (TextView) findViewById(getViewId("tv_subtitle"));
		backButton = (ImageView) findViewById(getViewId("iv_back"));
		backButton.setOnClickListener(this);
		inputView = (AutoCompleteTextView) findViewById(getViewId("et_common_input"));
		submitButton = (Button) findViewById(getViewId("bt_common_button"));
		submitButton.setOnClickListener(this);
		submitButton.setText(getStringId("modify_verify_rightnow"));
		captchaDialog = new CaptchaDialog(this);
		clearButton = (ImageView) findViewById(getViewId("iv_common_img"));
		clearButton.setOnClickListener(this);
		clearButton.setBackgroundResource(getDrawableId("clear_edittext"));
		emailSuffixes = getResources().getStringArray(ResourceProxy.getIdentifierRaw(this, "array", "emails"));
		// The kind of input follows the account: a mail account enters a phone number on the
		// numeric keypad, otherwise a mail address as text.
		if (currentAccount.contains("@")) {
			if(toSet){
				titleView.setText(getStringId("set_phone_title"));
				subtitleView.setText(getStringId("set_phone_subtitle"));
			}else{
				titleView.setText(getStringId("modify_phone_title"));
				subtitleView.setText(getStringId("modify_phone_subtitle"));
			}
			inputView.setHint(getStringId("modify_newphone_hint"));
			inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else {
			if(toSet){
				titleView.setText(getStringId("set_mail_title"));
				subtitleView.setText(getStringId("set_mail_subtitle"));
			}else{
				titleView.setText(getStringId("modify_mail_title"));
				subtitleView.setText(getStringId("modify_mail_subtitle"));
			}
			inputView.setHint(getStringId("modify_newmail_hint"));
			inputView.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		inputView.addTextChangedListener(new InputWatcher(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		try {
			if (sendCodeTask != null) {
				sendCodeTask.cancel(true);
				sendCodeTask = null;
			}
			if (tgtTask != null) {
				tgtTask.cancel(true);
				tgtTask = null;
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		long currentTime = System.currentTimeMillis();
		// Clicks less than 1000 ms after the last accepted one are dropped.
		if (Math.abs(currentTime - lastClickTime) < 1000) {
			return;
		}
		lastClickTime = currentTime;
		// Clicks that arrive while the screen is closing are ignored.
		if (isFinishing()) {
			return;
		}
		int id = v.getId();
		if (id == getViewId("iv_back")) {
			finish();
		} else if (id == getViewId("bt_common_button")) {
			newAccount=inputView.getText().toString().trim();
			if (!NetworkUtils.isNetworkAvailable(this)) {
				MessageUtils.showNetworkError(this);
				return;
			}
			// The same "@" test as in onCreate decides whether the input is checked as a phone
			// number or as a mail address.
			if (currentAccount.contains("@")) {
				if (!ValidationUtils.isValidPhone(newAccount)) {
					MessageUtils.showPhoneError(this);
					return;
				} 
			}else{
				if (!ValidationUtils.isValidEmail(newAccount)) {
					MessageUtils.showEmailError(this);
					return;
				}
			}
			// A send is only started when none is held; the task clears the field when it ends.
			if (sendCodeTask == null) {
				sendCodeTask = new SendCodeTask(this);
				sendCodeTask.execute(newAccount);
			}
		} else if (id == ResourceProxy.getIdentifierRaw(this, "id",
				"iv_common_img")) {
			// Clearing the text makes the watcher disable the button and hide this icon.
			inputView.setText("");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 5 is the confirm screen; only its result 6 closes this screen, any other result
		// leaves the input for another try.
		case 5:
			if(resultCode==6){
				finish();
			}
			break;
		default:break;
		}
	}

	// reads the stored ticket for the current account and starts loading it once
	static void startTgtTask(SetSafemailOrBindPhoneNumActivity activity) {
		// The stored ticket is read here on the UI thread, and nothing starts while a renewal is
		// already running.
		if (activity.tgtTask == null) {
			activity.tgtData = AccountDataStore.getCachedValue(activity, "TgtData", activity.currentAccount);
			activity.tgtTask = new TgtLoadTask(activity);
			activity.tgtTask.execute();
		}
	}

	// Verify is usable and the clear icon shown once something is typed
	static final class InputWatcher implements TextWatcher {
		final SetSafemailOrBindPhoneNumActivity activity;

		InputWatcher(SetSafemailOrBindPhoneNumActivity activity) {
			this.activity = activity;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// An empty field disables Verify and dims its text.
			boolean filled = s.length() > 0;
			activity.submitButton.setEnabled(filled);
			activity.submitButton.setTextColor(Color.parseColor(filled ? "#ffffff" : "#42000000"));
			// The clear icon is hidden with GONE while the field is empty.
			activity.clearButton.setVisibility(filled ? View.VISIBLE : View.GONE);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	// Sends a code to the new mail or phone with the login ticket, then the confirm step opens;
	// an expired ticket is renewed first (TgtLoadTask)
	static final class SendCodeTask extends AsyncTask<String, Void, Integer> {
		final SetSafemailOrBindPhoneNumActivity activity;

		SendCodeTask(SetSafemailOrBindPhoneNumActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Integer doInBackground(String... params) {
			// The ticket is read at send time, so a send started after renewal uses the new
			// ticket.
			String tgt = AccountDataStore.getCachedValue(activity, "TgtData", activity.currentAccount);
			// The returned integer is the result code that onPostExecute branches on; 0 means the
			// code was sent.
			return PassportApi.getVerifyCode(activity, params[0], 1, "", tgt, "", "");
		}

		@Override
		protected void onPostExecute(Integer code) {
			// Cleared before branching so that TgtLoadTask can start the send again after a
			// renewal.
			activity.sendCodeTask = null;
			if (code == 0) {
				// The confirm screen gets the current account, the new address, the bind name and
				// the set flag; it is started for request code 5.
				Intent intent = new Intent(activity, SetSafemailOrBindPhoneNumConfirmActivity.class);
				intent.putExtra("currentAccount", activity.currentAccount);
				intent.putExtra("subAccount", activity.newAccount);
				intent.putExtra("bindAccountName", activity.bindAccountName);
				intent.putExtra("toSet", activity.toSet);
				activity.startActivityForResult(intent, 5);
			} else if (code == 120) {
				// 120 leads to renewing the ticket; the send is repeated only after the renewal
				// succeeds.
				startTgtTask(activity);
			} else {
				// Any other code is shown as an error toast, passing the number as text.
				IdAuthActivty.toastError(activity, String.valueOf(code));
			}
		}
	}

	// Renews the stored login ticket, then sends the code again
	static final class TgtLoadTask extends AsyncTask<Void, Void, String> {
		final SetSafemailOrBindPhoneNumActivity activity;

		TgtLoadTask(SetSafemailOrBindPhoneNumActivity activity) {
			this.activity = activity;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Without a stored ticket, nothing is sent to the server and "USS-C0202" is returned,
			// which onPostExecute shows as an error.
			if (activity.tgtData == null) {
				return "USS-C0202";
			}
			String tgt = PassportApi.renewTgt(activity, activity.currentAccount);
			// Only a real ticket is stored, under the same "TgtData" key that SendCodeTask reads.
			if (!AppUtils.isUss(tgt)) {
				AccountDataStore.storeSsoValue(activity, "TgtData", tgt, activity.currentAccount);
			}
			return tgt;
		}

		@Override
		protected void onPostExecute(String tgt) {
			activity.tgtTask = null;
			if (AppUtils.isUss(tgt)) {
				IdAuthActivty.toastError(activity, tgt);
			} else if (activity.sendCodeTask == null) {
				activity.sendCodeTask = new SendCodeTask(activity);
				activity.sendCodeTask.execute(activity.newAccount);
			}
		}
	}
}
