/*
 * Last step of password recovery: the user sets a new password, which may be prefilled from the
 * "pwd" extra. FindPasswordSubmitTask sends it with the account and captcha from the intent. On
 * success FindPasswordResetTask logs in with the new password, caches the returned ticket and
 * finishes with result 8, carrying UserName and Password. The progress dialog opens in the submit
 * task's onPreExecute and stays up until either the submit fails or the reset finishes. Taps less
 * than a second apart are ignored. getViewId and getStringId are overridden so that ids are looked
 * up by raw name.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Dialog;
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

import com.lenovo.lsf.lenovoid.data.AccountDataStore;
import com.lenovo.lsf.lenovoid.data2.PassportApi;
import com.lenovo.lsf.lenovoid.utility.AppUtils;
import com.lenovo.lsf.lenovoid.utility.MessageUtils;
import com.lenovo.lsf.lenovoid.utility.NetworkUtils;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.ValidationUtils;

public class FindPasswordFinalActivity extends BaseActivity implements View.OnClickListener{
    EditText passwordInput;
    Button submitButton;
    
    private ImageView backButton;
    private boolean passwordVisible;
    private String initialPassword;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView logoView;
    private ImageView visibilityButton;
    String currentAccount;
    String rid;
    String token;
    String captcha;
    String callerPackage;
    /**
     * Each task field is non-null only while its task runs; both act as guards against starting a
     * second copy.
     */
    FindPasswordResetTask resetTask;
    FindPasswordSubmitTask submitTask;
    boolean binding;
    /**
     * Time of the last accepted tap in milliseconds; it starts at 0, so the first tap is always
     * accepted.
     */
    private long lastClickTime;
    /**
     * Created once in onCreate and shared by both tasks across the submit-then-reset chain.
     */
    Dialog progressDialog;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceProxy.getIdentifier(this, "layout", "common_layout"));
		currentAccount = getIntent().getStringExtra("current_account");
		rid  = getIntent().getStringExtra("rid");
		captcha = getIntent().getStringExtra("captcha");
		initialPassword = getIntent().getStringExtra("pwd");
		callerPackage = getIntent().getStringExtra("appPackageName");
		binding = getIntent().getBooleanExtra("isBinding", false);
		titleView = ((TextView)findViewById(ResourceProxy.getIdentifierRaw(this, "id", "tv_title")));
		subtitleView = ((TextView)findViewById(ResourceProxy.getIdentifierRaw(this, "id", "tv_subtitle")));
		backButton = ((ImageView)findViewById(ResourceProxy.getIdentifierRaw(this, "id", "iv_back")));
		backButton.setOnClickListener(this);	
		logoView = ((ImageView)findViewById(ResourceProxy.getIdentifierRaw(this, "id", "iv_lenovo_logo")));
		logoView.setVisibility(View.VISIBLE);
		visibilityButton = ((ImageView)findViewById(ResourceProxy.getIdentifierRaw(this, "id", "iv_common_img")));
		visibilityButton.setVisibility(View.VISIBLE);
		visibilityButton.setOnClickListener(this);
		passwordInput = ((EditText)findViewById(ResourceProxy.getIdentifierRaw(this, "id", "et_common_input")));
		submitButton = ((Button)findViewById(ResourceProxy.getIdentifierRaw(this, "id", "bt_common_button")));
		submitButton.setOnClickListener(this);

		titleView.setText(getStringId("findpwd_title"));
		subtitleView.setText(getStringId("findpwd_subtitle3"));
		subtitleView.setVisibility(View.VISIBLE);
		passwordInput.setHint(getStringId("findpwd_pwd_hint"));
		submitButton.setText(getStringId("string_ok_and_login"));
		passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		
		progressDialog = new ProgressDialog(this);
		
        // The watcher is attached only after this block, so setText does not trigger it; the
        // button is enabled and given white text here by hand to match what the watcher would do.
        if (initialPassword != null) {
        	passwordInput.setText(initialPassword);
        	passwordInput.setSelection(passwordInput.length());
        	submitButton.setEnabled(true);
        	submitButton.setSelected(true);
        	submitButton.setTextColor(Color.parseColor("#ffffff"));
        }
		
	    // Attached last so that the prefill above doesn't fire it.
	    passwordInput.addTextChangedListener(new FindPasswordWatcher(this));
	}
    public void onClick(View view)
    {
		long timeStamp = System.currentTimeMillis();
        long elapsed = timeStamp - this.lastClickTime;
        boolean isFastClick = false;
        // Example: with lastClickTime at 10,000, a tap at 10,600 gives 600 and is dropped without
        // updating the stamp, while a tap at 11,200 is accepted and becomes the new stamp;
        // Math.abs also drops a tap when the clock has moved back by less than a second.
        if (Math.abs(elapsed) < 1000L) {
            isFastClick = true;
        } else {
            this.lastClickTime = timeStamp;
        }
        if (isFastClick) {
            return;
        }
        
		  int viewId = view.getId();
		  if(viewId == ResourceProxy.getIdentifierRaw(this, "id", "iv_back"))
	        {
	            // Calls the superclass back handling directly.
	            super.onBackPressed();
	        }
		  else if( viewId ==  ResourceProxy.getIdentifierRaw(this, "id", "bt_common_button"))
		  {
			  // Network is checked first, then the password pattern, and only then is a task
			  // started; a failure shows its message and starts nothing.
			  if( ! NetworkUtils.isNetworkAvailable(this) )
			  {
				  MessageUtils.showNetworkError(this);
			  } else if(!ValidationUtils.isValidPassword(passwordInput.getText() .toString()))
			  {
			     MessageUtils.showPasswordError(this);
			  } else if(submitTask == null)
			  {
				  submitTask = new FindPasswordSubmitTask(this);
				  submitTask.execute(new Void[0]);
			  }
		  }
		  else if(viewId == ResourceProxy.getIdentifierRaw(this, "id", "iv_common_img"))
		  {
			 // Unlike the other screens, the flag is tested first and then set directly inside
			 // each branch, so the icon and flag change together.
			 if( passwordVisible)
			 {
				 passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
 			    // These drawables are looked up through getIdentifier by short name, unlike the
 			    // other screens, which use getIdentifierRaw with the prefixed name.
 			    visibilityButton.setBackgroundResource(ResourceProxy.getIdentifier(this, "drawable", "password_visible_icon"));
 			    passwordVisible = false;
			 }
			 else
			 {
				 passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
	     	    visibilityButton.setBackgroundResource(ResourceProxy.getIdentifier(this, "drawable", "password_invisible_icon"));
	     	   passwordVisible = true;
			 }
			 
			   // Keeps the cursor at the end after the transformation change.
			   passwordInput.setSelection(passwordInput.getText().length());
			
		  }

    
    }
	@Override
	protected final int getViewId(String name)
	{
	    // Looks up the id by its name as given, with no prefix added.
	    return ResourceProxy.getIdentifierRaw(this, "id", name);
	}
	
	@Override
	protected final int getStringId(String name)
    {
                // Adds the prefix, so "findpwd_title" resolves the string resource named
                // "com_lenovo_lsf_findpwd_title".
                return ResourceProxy.getIdentifierRaw(this, "string", "com_lenovo_lsf_" + name);
    }
  
	@Override
    protected void onDestroy() {
        super.onDestroy();
        if (submitTask != null) {
            submitTask.cancel(true);
            submitTask = null;
        }
        if (resetTask != null) {
            resetTask.cancel(true);
            resetTask = null;
        }
    }

    /**
     * Starts the reset only if none is pending; called from the submit task's success branch.
     */
    static void startResetTask(FindPasswordFinalActivity activity) {
        if (activity.resetTask == null) {
            activity.resetTask = new FindPasswordResetTask(activity);
            activity.resetTask.execute(new Void[0]);
        }
    }

    static void showResultMessage(FindPasswordFinalActivity activity, int stringId) {
        MessageUtils.showToast(activity, stringId);
    }

    // The button is active while a password is typed
    static final class FindPasswordWatcher implements TextWatcher {
        final FindPasswordFinalActivity activity;

        FindPasswordWatcher(FindPasswordFinalActivity activity) {
            this.activity = activity;
        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean filled = s.length() > 0;
            activity.submitButton.setEnabled(filled);
            // The colour follows the enabled state: white when there is text, and a translucent
            // black from the ARGB form when the field is empty.
            activity.submitButton.setTextColor(Color.parseColor(filled ? "#ffffff" : "#42000000"));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    // Sets the new password with the code from the first step, then logs in with it
    static final class FindPasswordSubmitTask extends AsyncTask<Void, Void, Integer> {
        final FindPasswordFinalActivity activity;

        FindPasswordSubmitTask(FindPasswordFinalActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request, so the dialog is up while the request is
            // in flight.
            activity.progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Sends the account, the captcha from the earlier step and the typed password, with an
            // empty string as the last argument.
            return PassportApi.modifyPassword(activity, activity.currentAccount, activity.captcha,
                    activity.passwordInput.getText().toString(), "");
        }

        @Override
        protected void onPostExecute(Integer result) {
            activity.submitTask = null;
            // On success the dialog stays open while the reset task takes over, and that task
            // closes it.
            if (result == 0) {
                startResetTask(activity);
            } else {
                activity.progressDialog.dismiss();
                // 105 and 140 choose the wrong-captcha message and any other non-zero code chooses
                // the generic one; both names are looked up through getIdentifier without the
                // prefix.
                showResultMessage(activity, ResourceProxy.getIdentifier(activity, "string",
                        result == 105 || result == 140 ? "string_wrong_captcha" : "psauthen_error8"));
            }
        }
    }

    // Logs in with the new password and hands account and password back as result 8
    static final class FindPasswordResetTask extends AsyncTask<Void, Void, String> {
        final FindPasswordFinalActivity activity;
        final String pwd;

        FindPasswordResetTask(FindPasswordFinalActivity activity) {
            this.activity = activity;
            // Captured on the UI thread; the same value is used for the login and returned to the
            // caller.
            this.pwd = activity.passwordInput.getText().toString();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Logs in with the account and the new password; the returned value is then checked
            // with AppUtils.isUss.
            String tgt = PassportApi.getTgtData(activity, activity.currentAccount, pwd);
            // The account is added and the ticket stored under "TgtData" only when isUss returns
            // false for it.
            if (!AppUtils.isUss(tgt)) {
                AccountDataStore.addAccount(activity, activity.currentAccount);
                AccountDataStore.storeSsoValue(activity, "TgtData", tgt, activity.currentAccount);
            }
            return tgt;
        }

        @Override
        protected void onPostExecute(String tgt) {
            // Whatever tgt came back, the dialog closes and the screen ends with result 8 plus the
            // account and password extras.
            activity.resetTask = null;
            activity.progressDialog.dismiss();
            Intent data = new Intent();
            data.putExtra("UserName", activity.currentAccount);
            data.putExtra("Password", pwd);
            activity.setResult(8, data);
            activity.finish();
        }
    }
}
