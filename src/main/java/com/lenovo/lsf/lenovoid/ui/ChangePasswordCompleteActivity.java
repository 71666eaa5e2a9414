/*
 * Second step of a password change. It takes the account and old password handed over in the
 * intent, reads a new password, checks it and sends it in the background. onCreate fills the
 * shared layout's title, input, eye icon and button. onClick checks the network, then for empty
 * input, then the password pattern, and starts ChangePasswordCompleteTask only when none is
 * pending. The task clears changeTask when it finishes so a later tap can retry, and onDestroy
 * cancels it if the screen goes away first.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.data2.PassportApi;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.MessageUtils;
import com.lenovo.lsf.lenovoid.utility.NetworkUtils;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.ValidationUtils;

public class ChangePasswordCompleteActivity extends BaseActivity implements View.OnClickListener{
    private ImageView backButton;
    EditText passwordInput;
    /**
     * Filled from the extras changePwdAccount and changePwdPassword, which
     * ChangePasswordFirstActivity.openChangePasswordComplete puts in; password is the old password
     * that the first step verified, sent alongside the new one.
     */
    String account = null;
    String password = null;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView visibilityButton;
    private boolean passwordVisible;
    Button submitButton;
    /**
     * Non-null only while a request is in flight; onClick starts a task only when this is null, so
     * repeated taps send one request. It is reset by onPostExecute or onDestroy.
     */
    ChangePasswordCompleteTask changeTask;
    private boolean busy = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceProxy.getIdentifier(this, "layout", "common_layout"));
		account = getIntent().getStringExtra("changePwdAccount");
		password = getIntent().getStringExtra("changePwdPassword");
		titleView = ((TextView)findViewById(getViewId("tv_title")));
		subtitleView = ((TextView)findViewById(getViewId("tv_subtitle")));
		backButton = ((ImageView)findViewById(getViewId("iv_back")));
		backButton.setOnClickListener(this);	
		passwordInput = ((EditText)findViewById(getViewId("et_common_input")));
		submitButton = ((Button)findViewById(getViewId("bt_common_button")));
		submitButton.setOnClickListener(this);
		visibilityButton = ((ImageView)findViewById(getViewId("iv_common_img")));
		// The shared layout's eye icon is shown for this screen.
		visibilityButton.setVisibility(View.VISIBLE);
		visibilityButton.setOnClickListener(this);
		
		titleView.setText(getStringId("modify_password_title"));
		subtitleView.setText(getStringId("string_setting_new_password_is"));
		submitButton.setText(getStringId("change_string_changepassword"));
		passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		// LengthFilter(20) stops the field at 20 characters, so typed or pasted text beyond that
		// is cut off.
		passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		// The watcher enables the submit button only while the field holds text.
		passwordInput.addTextChangedListener(new CompletePasswordWatcher(this));
	}
	
    public void onClick(View view)
    {
		  int viewId = view.getId();
		  if(viewId == getViewId("bt_common_button"))
		  {
			  // The checks run in this order and each returns early, so an offline tap shows the
			  // network error even when the field is empty.
			  if(!NetworkUtils.isNetworkAvailable(this))
			  {
				  MessageUtils.showNetworkError(this);
				  return;
			  }
			  if(TextUtils.isEmpty(passwordInput.getText().toString()))
			  {
				  MessageUtils.showToast(this, ResourceProxy.getIdentifierRaw(this, "string", "com_lenovo_lsf_string_password_is_empty"));
				  return;
			  }	
			  // Only reached with non-empty text, so the pattern message never covers the empty
			  // case.
			  if(!ValidationUtils.isValidPassword(passwordInput.getText() .toString()))
			  {
				  MessageUtils.showToast(this, ResourceProxy.getIdentifierRaw(this, "string", "com_lenovo_lsf_string_password_pattern_is_wrong"));
				  return;
			  }
			  // A tap while a request is pending falls through and does nothing.
			  if(changeTask == null) {
				  changeTask = new ChangePasswordCompleteTask(this);
				  changeTask.execute(new Void[0]);
			  }
			
		  }
		  else if(viewId == getViewId("iv_common_img"))
		  {
			  // The current flag picks the opposite method: HideReturnsTransformationMethod shows
			  // plain text and PasswordTransformationMethod masks it again; the flag flips only
			  // afterwards.
			  if (!passwordVisible) {
	                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
	            } else {
	                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
	            }
	            passwordVisible = !passwordVisible;
	            // The icon is chosen from the flag's new value, so it always matches the state
	            // just set.
	            if (passwordVisible) {
	            	visibilityButton.setBackgroundResource(ResourceProxy.getIdentifierRaw(this, "drawable", "com_lenovo_lsf_password_invisible_icon"));
	            } else {
	            	visibilityButton.setBackgroundResource(ResourceProxy.getIdentifierRaw(this, "drawable", "com_lenovo_lsf_password_visible_icon"));
	            }
	            // Swapping the transformation method can move the cursor, so it is put back after
	            // the last character, for example at 8 for an 8-character password.
	            passwordInput.setSelection(passwordInput.length());
			  
		  }
		  else if(viewId == getViewId("iv_back"))
		  {
		      finish();  
		  }
    }

	@Override
	public final void showMessage(int stringId)
	{
	            // The background task reports success through this toast.
	            MessageUtils.showToast(this, stringId);
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // After cancel(true) AsyncTask calls onCancelled instead of onPostExecute, so the task
        // never clears this field itself; it is cleared here.
        if (changeTask != null) {
            changeTask.cancel(true);
            changeTask = null;
        }
    }

    // The submit button is usable once a new password is typed
    static final class CompletePasswordWatcher implements TextWatcher {
        final ChangePasswordCompleteActivity activity;

        CompletePasswordWatcher(ChangePasswordCompleteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void afterTextChanged(Editable s) {
            activity.submitButton.setEnabled(s.length() > 0);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    // Sets the new password; on success the screen answers 4, which the first step waits for
    static final class ChangePasswordCompleteTask extends AsyncTask<Void, Void, Integer> {
        final ChangePasswordCompleteActivity activity;
        final String newPassword;

        ChangePasswordCompleteTask(ChangePasswordCompleteActivity activity) {
            this.activity = activity;
            // The text is read here on the UI thread when the task is built, so edits made after
            // the tap don't change what is sent.
            this.newPassword = activity.passwordInput.getText().toString();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs on a background thread; 0 is the only value onPostExecute treats as success.
            return PassportApi.changePassword(activity, activity.password, newPassword,
                    activity.account);
        }

        @Override
        protected void onPostExecute(Integer code) {
            // Cleared before either branch so that a failed attempt can be retried with another
            // tap.
            activity.changeTask = null;
            if (code == 0) {
                activity.showMessage(activity.getStringId("modify_password_success"));
                activity.setResult(4);
                activity.finish();
                return;
            }
            // The numeric code is turned into text for ErrorManager, so 105 is looked up as "105";
            // the screen stays open for another try.
            Toast.makeText(activity, ErrorManager.getInstance().resolveErrorMessage(activity,
                    String.valueOf(code)), Toast.LENGTH_LONG).show();
        }
    }
}
