/*
 * First step of a password change: the user types the current password, which is checked against
 * the server with the account's cached login ticket. onClick records the typed text, checks the
 * network, for empty input and the old-password pattern, and then starts ChangePasswordVerifyTask
 * unless one is pending. When the check passes, the complete step opens with request code 3. A
 * find-password link opens FindPasswordActivity with request code 1. onActivityResult turns result
 * 4 from request 3 or result 8 from request 1 into this screen's own result 4, so the caller sees
 * one success code for either path.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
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

import com.lenovo.lsf.lenovoid.data.AccountDataStore;
import com.lenovo.lsf.lenovoid.data2.PassportApi;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.MessageUtils;
import com.lenovo.lsf.lenovoid.utility.NetworkUtils;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.ValidationUtils;

public class ChangePasswordFirstActivity extends BaseActivity implements View.OnClickListener{
    EditText passwordInput;
    Button submitButton;
    private ImageView backButton;
    private boolean passwordVisible = false;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView visibilityButton;
    /**
     * Read from the intent and only forwarded to the find-password screen.
     */
    private boolean accountChangeDisabled = false;
    /**
     * Set on every submit tap; read by the verify task on its background thread and then handed to
     * the complete step as the old password.
     */
    String password;
    /**
     * Used as the key for the cached TgtData value, sent to the server and forwarded to both
     * follow-on screens.
     */
    String currentAccount;
    ChangePasswordVerifyTask verifyTask = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceProxy.getIdentifier(this, "layout", "common_layout"));
		// The flag defaults to false when the extra is absent.
		accountChangeDisabled = getIntent().getBooleanExtra("disable_account_change", false);
		currentAccount = getIntent().getStringExtra("current_account");
		titleView = ((TextView)findViewById(getViewId("tv_title")));
		subtitleView = ((TextView)findViewById(getViewId("tv_subtitle")));
		backButton = ((ImageView)findViewById(getViewId("iv_back")));
		backButton.setOnClickListener(this);	
		passwordInput = ((EditText)findViewById(getViewId("et_common_input")));
		submitButton = ((Button)findViewById(getViewId("bt_common_button")));
		submitButton.setOnClickListener(this);
		visibilityButton = ((ImageView)findViewById(getViewId("iv_common_img")));
		visibilityButton.setVisibility(View.VISIBLE);
		visibilityButton.setOnClickListener(this);
		titleView.setText(getStringId("modify_password_title"));
		subtitleView.setText(getStringId("modify_password_subtitle"));
		submitButton.setText(getStringId("modify_verify_rightnow"));
		passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		passwordInput.addTextChangedListener(new FirstPasswordWatcher(this));
		TextView findPasswordView = (TextView) findViewById(getViewId("tv_change_pwd_findPW"));
		findPasswordView.setText(getStringId("login_common_findpw_text"));
		findPasswordView.setVisibility(View.VISIBLE);
		findPasswordView.setOnClickListener(this);
	}
    public void onClick(View view)
    {
		  int viewId = view.getId();
		  if(viewId == getViewId("bt_common_button"))
		  {
			  // Stored before any check, so the task and openChangePasswordComplete both see the
			  // text as it was at this tap.
			  password = passwordInput.getText().toString();
			  // Only one branch of the chain runs per tap: network first, then empty input, then
			  // the pattern, then task start.
			  if(! NetworkUtils.isNetworkAvailable(this))
			  {
				  MessageUtils.showNetworkError(this);
			  }
			  else if( TextUtils.isEmpty(password) )
			  {
				  showMessage(ResourceProxy.getIdentifierRaw(this, "string", "com_lenovo_lsf_string_password_is_empty"));
			  }
			  else if(!ValidationUtils.isValidOldPassword(password))
			  {
			     showMessage(ResourceProxy.getIdentifierRaw(this, "string", "com_lenovo_lsf_string_password_pattern_is_wrong"));
			  }
			  else if( verifyTask == null) {
				  verifyTask = new ChangePasswordVerifyTask(this);
				  verifyTask.execute(new Void[0]);
			  }
		  }
		  else if(viewId == getViewId("iv_common_img"))
		  {
			 if( !passwordVisible )
			 {
				 passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			 }
			 else
			 {
				 passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
			 }
			 
     		passwordVisible = !passwordVisible;
			if(passwordVisible )
			{
				visibilityButton.setBackgroundResource(ResourceProxy.getIdentifierRaw(this, "drawable", "com_lenovo_lsf_password_invisible_icon"));
			}else
			{
				visibilityButton.setBackgroundResource(ResourceProxy.getIdentifierRaw(this, "drawable", "com_lenovo_lsf_password_visible_icon"));
			}
		   // Changing the transformation method can move the cursor, so it goes back to the end of
		   // the text.
		   passwordInput.setSelection(passwordInput.length());
			
		  }
		  else if(viewId == getViewId("tv_change_pwd_findPW"))
		  {
			  Intent intent = new Intent(this,FindPasswordActivity.class);
			  // The account and flag travel on to the find-password screen; request code 1 pairs
			  // with result 8 in onActivityResult.
			  intent.putExtra("current_account", currentAccount);
			  intent.putExtra("disable_account_change", accountChangeDisabled);
			  this.startActivityForResult(intent, 1);
		  }
		  else if(viewId == getViewId("iv_back"))
		  {
		      finish();  
		  }
    }
    /**
     * Called by the verify task after a successful check; request code 3 pairs with result 4 in
     * onActivityResult.
     */
    final void openChangePasswordComplete(){
    	Intent intent = new Intent(this,ChangePasswordCompleteActivity.class);
    	intent.putExtra("changePwdAccount", currentAccount);
    	intent.putExtra("changePwdPassword", password);
    	this.startActivityForResult(intent, 3);
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
       super.onActivityResult(requestCode, resultCode, intent);
       
       // Any other combination, such as backing out of either screen, leaves this screen open.
       if( requestCode == 3 && resultCode ==4 )
       {
    	  setResult(4);
    	  finish();
       }else if( requestCode == 1 && resultCode ==8 )
       {
    	  setResult(4);
    	  finish();
       }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After cancel(true) onPostExecute does not run, so the field is cleared here.
        if (verifyTask != null) {
        	verifyTask.cancel(true);
        	verifyTask = null;
        }
    }

    // The submit button is usable once a password is typed
    static final class FirstPasswordWatcher implements TextWatcher {
        final ChangePasswordFirstActivity activity;

        FirstPasswordWatcher(ChangePasswordFirstActivity activity) {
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

    // Checks the current password with the account's login ticket; null from the server means right
    static final class ChangePasswordVerifyTask extends AsyncTask<Void, Void, String> {
        final ChangePasswordFirstActivity activity;

        ChangePasswordVerifyTask(ChangePasswordFirstActivity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Reads the login ticket cached under "TgtData" for this account; the lookup runs off
            // the UI thread along with the network call.
            String tgt = AccountDataStore.getCachedValue(activity, "TgtData", activity.currentAccount);
            // The server check takes the account, the typed password, the client id and the
            // ticket.
            return PassportApi.checkLogState(activity, activity.currentAccount, activity.password,
                    UserAuthManager.getClientId(), tgt);
        }

        @Override
        protected void onPostExecute(String error) {
            activity.verifyTask = null;
            // A null answer means the password was right; the task field is already cleared, so
            // returning from the next step allows another check.
            if (error == null) {
                activity.openChangePasswordComplete();
                return;
            }
            // The first five characters are dropped before lookup; for an answer shaped like
            // "USS-0105" that leaves "105".
            Toast.makeText(activity, ErrorManager.getInstance().resolveErrorMessage(activity,
                    error.substring(5)), Toast.LENGTH_LONG).show();
        }
    }
}
