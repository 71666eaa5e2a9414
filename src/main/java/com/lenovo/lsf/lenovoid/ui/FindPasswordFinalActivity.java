package com.lenovo.lsf.lenovoid.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.utility.MessageUtils;
import com.lenovo.lsf.lenovoid.utility.NetworkUtils;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.ValidationUtils;

/**
 * Last step of finding a password: the user sets a new password, then a submit and possibly a
 * reset task run with the rid and captcha from earlier steps.
 */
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
    FindPasswordResetTask resetTask;
    FindPasswordSubmitTask submitTask;
    boolean binding;
    private long lastClickTime;
    Dialog progressDialog;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceProxy.getIdentifier2(this, "layout", "common_layout"));
		currentAccount = getIntent().getStringExtra("current_account");
		rid  = getIntent().getStringExtra("rid");
		captcha = getIntent().getStringExtra("captcha");
		initialPassword = getIntent().getStringExtra("pwd");
		// The extra key repeats the name twice; the sender must use this exact string or
		// callerPackage stays null.
		callerPackage = getIntent().getStringExtra("appPackageNameappPackageName");
		binding = getIntent().getBooleanExtra("isBinding", false);
		titleView = ((TextView)findViewById(ResourceProxy.getIdentifierRaw(this, "id", "tv_title")));
		subtitleView = ((TextView)findViewById(ResourceProxy.getIdentifierRaw(this, "id", "tv_subtitle")));
		backButton = ((ImageView)findViewById(ResourceProxy.getIdentifierRaw(this, "id", "iv_back")));
		backButton.setOnClickListener(this);	
		logoView = ((ImageView)findViewById(ResourceProxy.getIdentifierRaw(this, "id", "iv_lenovo_logo")));
		logoView.setVisibility(0);
		visibilityButton = ((ImageView)findViewById(ResourceProxy.getIdentifierRaw(this, "id", "iv_common_img")));
		visibilityButton.setVisibility(0);
		visibilityButton.setOnClickListener(this);
		passwordInput = ((EditText)findViewById(ResourceProxy.getIdentifierRaw(this, "id", "et_common_input")));
		submitButton = ((Button)findViewById(ResourceProxy.getIdentifierRaw(this, "id", "bt_common_button")));
		submitButton.setOnClickListener(this);

		titleView.setText(getStringResource("findpwd_title"));
		subtitleView.setText(getStringResource("findpwd_subtitle3"));
		subtitleView.setVisibility(0);
		passwordInput.setHint(getStringResource("findpwd_pwd_hint"));
		submitButton.setText(getStringResource("string_ok_and_login"));
		passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		
		progressDialog = new ProgressDialog(this);
		
        // A password passed in through "pwd" is prefilled, and the button is enabled and styled as
        // active without waiting for the text watcher.
        if (initialPassword != null) {
        	passwordInput.setText(initialPassword);
        	passwordInput.setSelection(initialPassword.length());
        	submitButton.setEnabled(true);
        	submitButton.setSelected(true);
        	submitButton.setTextColor(Color.parseColor("#ffffff"));
        }
		
	    // The watcher is added after the prefill so setText above does not trigger it.
	    passwordInput.addTextChangedListener(new FindPasswordWatcher(this));
	}
    public void onClick(View view)
    {
		long timeStamp = System.currentTimeMillis();
        long l = timeStamp - this.lastClickTime;
        boolean isFastClick = false;
        // Taps within one second of the last accepted tap are ignored; Math.abs also drops taps if
        // the clock has moved backwards by less than a second. Only accepted taps update
        // lastClickTime.
        if (Math.abs(l) < 1000L) {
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
	            // Calls super so any onBackPressed override in this class is bypassed.
	            super.onBackPressed();
	        }
		  else if( viewId ==  ResourceProxy.getIdentifierRaw(this, "id", "bt_common_button"))
		  {
			  if( ! NetworkUtils.isNetworkAvailable(this) )
			  {
				  MessageUtils.showNetworkError(this);
			  } else if(!ValidationUtils.isValidPassword(passwordInput.getText() .toString()))
			  {
			     MessageUtils.showPasswordError(this);
			  } else if(submitTask == null)
			  {
				  submitTask = new FindPasswordSubmitTask(this,(byte)0);
				  submitTask.execute(new Void[0]);
			  }
		  }
		  else if(viewId == ResourceProxy.getIdentifierRaw(this, "id", "iv_common_img"))
		  {
			 if( passwordVisible)
			 {
				 passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
 			    // These drawables are looked up through getIdentifier2 by short name, unlike the
 			    // other screens, which use getIdentifierRaw with the prefixed name.
 			    visibilityButton.setBackgroundResource(ResourceProxy.getIdentifier2(this, "drawable", "password_visible_icon"));
 			    passwordVisible = false;
			 }
			 else
			 {
				 passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
	     	    visibilityButton.setBackgroundResource(ResourceProxy.getIdentifier2(this, "drawable", "password_invisible_icon"));
	     	   passwordVisible = true;
			 }
			 
			   passwordInput.setSelection(passwordInput.getText().length());
			
		  }

    
    }
	@Override
	protected final int getIdResource(String name)
	{
	    return ResourceProxy.getIdentifierRaw(this, "id", name);
	}
	
	@Override
	protected final int getStringResource(String s)
    {
                // Every string name is prefixed, e.g. "findpwd_title" becomes
                // "com_lenovo_lsf_findpwd_title".
                return ResourceProxy.getIdentifierRaw(this, "string", "com_lenovo_lsf_" + s);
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
     * Static entry point for the submit task; it starts the reset task only if none exists.
     */
    static void startResetTask(FindPasswordFinalActivity activity) {
        if (activity.resetTask == null) {
            activity.resetTask = new FindPasswordResetTask(activity, (byte) 0);
            activity.resetTask.execute(new Void[0]);
        }
    }

    static void showResultMessage(FindPasswordFinalActivity activity, int stringId) {
        MessageUtils.showToast(activity, stringId);
    }
}
