/*
 * Entry step of an identity check. It shows the account and an optional sub-user name in a phone
 * row and a mail row, placed by whether the account contains "@". Tapping a row checks the
 * network, records the row's text and whether it belongs to the sub-user, and sends a verification
 * code to that name in the background. On success IdAuthActivtySecond opens with request code 1,
 * and any RESULT_OK that comes back ends this screen with RESULT_OK. Taps less than 500 ms apart
 * and taps while the screen is finishing are ignored.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.data.AccountDataStore;
import com.lenovo.lsf.lenovoid.data2.PassportApi;
import com.lenovo.lsf.lenovoid.utility.CaptchaDialog;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.MessageUtils;
import com.lenovo.lsf.lenovoid.utility.NetworkUtils;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.ValidationUtils;

public class IdAuthActivty extends BaseActivity implements View.OnClickListener{
    /**
     * Entry page of id auth.
     * Displays the account with its safe phone and/or safe mail.
     * -can send verify sms
     * -can send verify mail
     */
    String currentAccount ;
    /**
     * Trimmed text of the tapped row, forwarded as the "account" extra when it is not empty.
     */
    String selectedAccount;
    String pendingAccount;
    String subUserName;
    String pendingSubAccount;
    private TextView mailTitle;
    private TextView phoneTitle;
    private RelativeLayout safeMailLayout;
    private RelativeLayout safePhoneLayout;
    private ImageView backButton;
    /**
     * Non-null only while a code request runs; sendVerifyCode starts a new one only when this is
     * null.
     */
    IdAuthSendCodeTask sendCodeTask ;
    CaptchaDialog captchaDialog;
    /**
     * True when the tapped row holds subUserName rather than currentAccount; set on each tap and
     * forwarded with the "isSubuser" key.
     */
    boolean isSubUser = false;
    private long lastClickTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceProxy.getIdentifierRaw(this, "layout", "com_lenovo_lsf_activity_idauth"));
		currentAccount = getIntent().getStringExtra("current_account");
		subUserName =  getIntent().getStringExtra("subUname");
		
		// Everything below calls currentAccount.contains, so the screen closes at once without an
		// account.
		if( currentAccount == null)
		{
			finish();
			return;
		}
		safePhoneLayout = (RelativeLayout)findViewById(getViewId("rl_info_safephone"));
		safeMailLayout = (RelativeLayout)findViewById(getViewId("rl_info_safemail"));
		safePhoneLayout.setOnClickListener(this);
		safeMailLayout.setOnClickListener(this);
		phoneTitle =( (TextView)findViewById(getViewId("tv_safephone_title")));
		mailTitle = (TextView)findViewById(getViewId("tv_safemail_title"));
		backButton = (ImageView)findViewById(getViewId("iv_back"));
		backButton.setOnClickListener(this);
		captchaDialog = new CaptchaDialog(this);
		/**
		 * if the deputy account is null，we dont display its row.
		 */
		if( currentAccount.contains("@")){
	
			if(subUserName!=null){
			mailTitle.setText(currentAccount);
			phoneTitle.setText(subUserName);
			}else{
				mailTitle.setText(currentAccount);
				safePhoneLayout.setVisibility(View.GONE);
			}
	
		}else{
		if(subUserName !=null){
			phoneTitle.setText(currentAccount);
			mailTitle.setText(subUserName);
		}else{
			phoneTitle.setText(currentAccount);
			safeMailLayout.setVisibility(View.GONE);
		}
		}
	}
    public void onClick(View view)
    {
        long timeStamp = System.currentTimeMillis();
        long elapsed = timeStamp - this.lastClickTime;
        boolean isFastClick = false;
        // The same debounce as the other screens, with a 500 ms window; a rejected tap does not
        // move the stamp.
        if (Math.abs(elapsed) < 500L) {
            isFastClick = true;
        } else {
            this.lastClickTime = timeStamp;
        }
        if (isFastClick) {
            return;
        }
        if (isFinishing()) {
            return;
        }

		  int viewId = view.getId();
		  if(viewId ==  getViewId("iv_back")){
	            finish();
	      }
		  else if(viewId == getViewId("rl_info_safephone"))
		  {
			  
			  if(!NetworkUtils.isNetworkAvailable(this))
			  {
			  	  MessageUtils.showNetworkError(this);
			  	  return;
			  }
			selectedAccount = phoneTitle.getText().toString().trim();
			// The phone row holds currentAccount only when the account has no "@"; otherwise it
			// holds the sub-user name, so the code goes to subUserName with isSubUser true.
			if( !currentAccount.contains("@"))
			{
				isSubUser = false;
			    sendVerifyCode(currentAccount);
			    return;
			}
			
			isSubUser = true;
			sendVerifyCode(subUserName);
		  }
		  else if(viewId == getViewId("rl_info_safemail"))
		  {
			  if(!NetworkUtils.isNetworkAvailable(this))
			  {
			  	  MessageUtils.showNetworkError(this);
			  	  return;
			  }
			  selectedAccount = mailTitle.getText().toString().trim();
 			  // The mirror of the phone branch: the mail row holds currentAccount when the account
 			  // contains "@".
 			  if( currentAccount.contains("@"))
			  {
				  isSubUser = false;
				  sendVerifyCode(currentAccount);
				  return;
			  }
			  isSubUser = true;
			  sendVerifyCode(subUserName);
		  }

    }
    
    final void sendVerifyCode(String account)
    {
    	// A tap while a request is pending does nothing, including a tap on the other row.
    	if( sendCodeTask == null)
    	{
    		sendCodeTask = new IdAuthSendCodeTask(this);
    		sendCodeTask.execute(account);
    	}
    }
    
    protected void onActivityResult(int requestCode, int resultCode,Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // RESULT_OK from any request code is passed up; other results leave this screen open.
        if(resultCode == Activity.RESULT_OK )
        {
        	setResult(Activity.RESULT_OK);
        	finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After cancel(true) onPostExecute does not run, so the field is cleared here.
        if (sendCodeTask != null) {
        	sendCodeTask.cancel(true);
        	sendCodeTask = null;
        	captchaDialog.dismiss();
        }
    }

    static void openIdAuthSecond(IdAuthActivty activity) {
        Intent intent = new Intent(activity, IdAuthActivtySecond.class);
        intent.putExtra("current_account", activity.currentAccount);
        intent.putExtra("subUname", activity.subUserName);
        intent.putExtra("isSubuser", activity.isSubUser);
        // The "account" extra is added only when the row text is not empty.
        if (ValidationUtils.isNotEmpty(activity.selectedAccount)) {
            intent.putExtra("account", activity.selectedAccount);
        }
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Toasts the message of a server answer: an error code such as "USS-0105", or the number a
     * PassportApi call returns (105). The safe-setting and binding screens share it.
     */
    static void toastError(Context context, String code) {
        Toast.makeText(context, ErrorManager.getInstance().resolveErrorMessage(context,
                code.startsWith("USS") ? code.substring(5) : code), Toast.LENGTH_LONG).show();
    }

    // Sends a code to the chosen safe phone or mail, then the code step opens
    static final class IdAuthSendCodeTask extends AsyncTask<String, Void, Integer> {
        final IdAuthActivty activity;

        IdAuthSendCodeTask(IdAuthActivty activity) {
            this.activity = activity;
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The cached login ticket for currentAccount goes with the request even when the code
            // is sent to the sub-user name.
            String tgt = AccountDataStore.getCachedValue(activity, "TgtData", activity.currentAccount);
            return PassportApi.getVerifyCode(activity, params[0], 1, "", tgt, "", "");
        }

        @Override
        protected void onPostExecute(Integer code) {
            activity.sendCodeTask = null;
            // 0 means the code was sent; the task field is already cleared, so returning here
            // allows another send.
            if (code == 0) {
                openIdAuthSecond(activity);
                return;
            }
            toastError(activity, String.valueOf(code));
        }
    }
}
