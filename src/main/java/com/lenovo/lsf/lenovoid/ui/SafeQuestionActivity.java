/*
 * Shows a web page where the user sets security questions, or, with the "modify" extra, answers
 * them. onCreate reads the extras, derives the select type and the primary-account flag, enables
 * JavaScript and storage in the WebView and starts SafeQuestionTask. That task gets a ticket for
 * the page's realm and a secret for it, stores the ticket in stInfo, and loads the address
 * buildUrl makes from both. When the page navigates to an address containing "code=", the WebView
 * client hands it to handleResultUrl, which finishes with RESULT_OK or shows an error dialog. The
 * dialog's listener can restart the task, and the safeQuestionTask field keeps at most one
 * running.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.data2.HttpClient;
import com.lenovo.lsf.lenovoid.data2.PassportApi;
import com.lenovo.lsf.lenovoid.userauth.SecureStore;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;
import com.lenovo.lsf.lenovoid.utility.AlertDialogHelper;
import com.lenovo.lsf.lenovoid.utility.AppUtils;
import com.lenovo.lsf.lenovoid.utility.DeviceInfo;
import com.lenovo.lsf.lenovoid.utility.IdConfig;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.ResultCallback;

import java.net.URLEncoder;
import java.util.HashMap;

public class SafeQuestionActivity extends BaseActivity implements View.OnClickListener {
	WebView webView;
	/**
	 * Set by SafeQuestionTask on its background thread before the secret is returned; buildUrl
	 * reads it, so buildUrl is only valid after that task has run.
	 */
	STInfo stInfo;
	SafeQuestionTask safeQuestionTask;
	private ImageView backButton;
	private String verifyCode;
	private String subUsername;
	/**
	 * The primary type is "0" for a sub account and "1" otherwise, and is only sent when setting
	 * questions.
	 */
	private boolean isSubUser;
	/**
	 * "answer" when modifying, "question" when setting; sent as the page's select parameter.
	 */
	private String selectType;
	private String primaryType;
	private String account;
	private String currentAccount;
	boolean modify;
	/**
	 * Created once but only attached to the WebView just before the page loads.
	 */
	final WebViewClient webViewClient = new SafeQuestionWebViewClient(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceProxy.getIdentifier(this, "layout", "common_webview"));
		currentAccount = getIntent().getStringExtra("current_account");
		subUsername = getIntent().getStringExtra("subUname");
		account = getIntent().getStringExtra("account");
		verifyCode = getIntent().getStringExtra("verifyCode");
		isSubUser = getIntent().getBooleanExtra("isSubuser", false);
		modify=getIntent().getBooleanExtra("modify", false);
		if (currentAccount == null) finish();
		
		if (isSubUser) {
			Logger.debug("SafeQuestionActivity","辅助账号");
			primaryType="0";
		} else {
			Logger.debug("SafeQuestionActivity","主账号");
			primaryType="1";
		}
		
		if (modify) {
			selectType="answer";
		} else {
			selectType="question";
		}
		
		backButton = (ImageView) findViewById(getViewId("title_back"));
		backButton.setOnClickListener(this);
		webView = (WebView) findViewById(getViewId("webview"));
		if(!checkParams()){
			finish();
		}
		WebSettings settings = webView.getSettings();
		// The page needs JavaScript, DOM storage and a wide viewport scaled to fit the screen.
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true); 
		settings.setDatabaseEnabled(true);
		settings.setAppCacheEnabled(true);
		// Starts the ticket and secret fetch; on success the task loads the page itself.
		if (safeQuestionTask == null) {
			safeQuestionTask = new SafeQuestionTask(this);
			safeQuestionTask.execute();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == getViewId("title_back")) {
			finish();
		}
	}

	/**
	 * Makes the page address from the passport host, the ticket in stInfo, the device locale, the
	 * package name and the encoded secret. When setting questions it also appends the verify code
	 * and the primary type, e.g. a sub account ends with "&verifycode=<code>&primarytype=0"; in
	 * modify mode both are left out.
	 */
	final String buildUrl(String secret) {
		String targetUrl;
		Logger.debug("SafeQuestionActivity","secret received");
		try{
			// If encoding fails, the raw secret is used.
			secret = URLEncoder.encode(secret, "utf-8");
		} catch (Exception e){
    		Logger.debug("SafeQuestionActivity",e.toString());
    	}
		final boolean isOversea = IdConfig.isOverseaStyle(this);
		// The page receives "1" for the overseas style and "0" otherwise.
		final String sdkOversea = isOversea ? "1" : "0";
		// The page host follows the passport base setting (HttpClient.BASE_URL_PROPERTY).
		final String host = System.getProperty(HttpClient.BASE_URL_PROPERTY,
				"https://passport.idservice.example/");
		if (modify) {
			targetUrl = host + "wauthen2/sdk/select?" 
					+"select="+selectType
					+"&lpsust="+ stInfo.getSt()
					+"&realm=sdk.idservice.example"
					+"&lang=" + DeviceInfo.getLocale(this) 
					+"&oversea="+sdkOversea
					+"&packagename=" + getPackageName()
					+"&secret=" + secret;
     	}else{
     		targetUrl = host + "wauthen2/sdk/select?" 
     				+"select="+selectType
     				+"&lpsust="+ stInfo.getSt()
     				+"&realm=sdk.idservice.example"
     				+"&lang=" + DeviceInfo.getLocale(this) 
     				+"&oversea="+sdkOversea
     				+"&packagename=" + getPackageName()
     				+"&secret=" + secret
     				+"&verifycode="+verifyCode
     				+"&primarytype="+primaryType;
     	}
     	Logger.debug("SafeQuestionActivity","url built");
     	return targetUrl;
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (safeQuestionTask != null) {
			safeQuestionTask.cancel(true);
			safeQuestionTask = null;
		}
	}

	/**
	 * message names a string resource; isLogin tells RetryDialogListener whether to fetch a new
	 * ticket and reload the page.
	 */
	final void showErrorDialog(String message, boolean isLogin) {
		AlertDialogHelper.showDialog(SafeQuestionActivity.this, null, getStringId(message),
				getStringId("lenovouser_btn_ok"), -1, false, new RetryDialogListener(this, isLogin));
	}

	// reads the "code" parameter from the query of the result url and reacts to it
	static void handleResultUrl(SafeQuestionActivity activity, String url) {
		// Everything after the first 33 characters is treated as the query string of the callback
		// address.
		String query = url.substring(33);
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			// Pairs without "=" or with an empty value are skipped and a repeated key keeps its
			// last value, e.g. "code=0140&x" gives {code=0140}.
			String[] pairs = query.split("&");
			if (pairs != null) {
				for (int index = 0; index < pairs.length; index++) {
					String[] keyValue = pairs[index].split("=");
					if (keyValue != null && keyValue.length > 1) {
						params.put(keyValue[0].trim(), keyValue[1]);
					}
				}
			}
			String code = params.get("code");
			if (code != null) {
				Logger.info("SafeQuestionActivity", "code:" + code);
				// Any code containing "200" counts as success.
				if (code.contains("200")) {
					// The saved toast is only shown when setting questions, not when modifying.
					if (!activity.modify) {
						Toast.makeText(activity, activity.getStringId("common_save_success"), Toast.LENGTH_SHORT).show();
					}
					activity.setResult(RESULT_OK);
					// Any error dialog still open is closed before the screen finishes.
					AlertDialogHelper.dismiss();
					activity.finish();
					return;
				}
				// A wrong code and the unknown-code case allow a reload with a new ticket; a wrong
				// answer or too many tries (0123, 0151) do not.
				if (code.equals("0140")) {
					activity.showErrorDialog("string_wrong_captcha", true);
					return;
				}
				if (code.equals("0123")) {
					activity.showErrorDialog("error_wrong_answer", false);
					return;
				}
				if (code.equals("0151")) {
					activity.showErrorDialog("avatartoo_often", false);
					return;
				}
				activity.showErrorDialog("lenovouser_login_error21", true);
				return;
			}
			// Without a code nothing happens, and the page stays where it was because the
			// navigation was already intercepted.
			Logger.info("SafeQuestionActivity", "code = null");
		} catch (Exception e) {
			Logger.debug("SafeQuestionActivity", e.toString());
		}
	}

	/**
	 * The extras the page needs: the account and, when setting questions, the code just sent.
	 */
	private boolean checkParams() {
		return currentAccount != null && (modify || verifyCode != null);
	}

	// Gets a ticket for the page's realm and the page's secret for it, then loads the page
	static final class SafeQuestionTask extends AsyncTask<Void, Void, String> {
		final SafeQuestionActivity activity;

		SafeQuestionTask(SafeQuestionActivity activity) {
			this.activity = activity;
		}

		@Override
		protected String doInBackground(Void... params) {
			// An error code for the ticket yields null, which onPostExecute turns into an error
			// dialog that allows a retry.
			String st = UserAuthManager.getStData(activity, "sdk.idservice.example");
			if (AppUtils.isUss(st)) {
				return null;
			}
			// The ticket is stored before the secret is requested so that buildUrl can read it in
			// onPostExecute.
			activity.stInfo = SecureStore.createStInfo(true, st, null);
			return PassportApi.getSdkCode(activity, st);
		}

		@Override
		protected void onPostExecute(String secret) {
			// Cleared first so a retry from the error dialog is allowed to start a new task.
			activity.safeQuestionTask = null;
			if (secret == null) {
				activity.showErrorDialog("lenovouser_login_error21", true);
				return;
			}
			activity.webView.setWebViewClient(activity.webViewClient);
			activity.webView.loadUrl(activity.buildUrl(secret));
		}
	}

	// The page ends by opening its callback address, whose query carries the result code
	static final class SafeQuestionWebViewClient extends WebViewClient {
		final SafeQuestionActivity activity;

		SafeQuestionWebViewClient(SafeQuestionActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Such addresses are handled here and never loaded; returning false lets every other
			// link load in this WebView.
			if (url.contains("code=")) {
				handleResultUrl(activity, url);
				return true;
			}
			return false;
		}
	}

	// OK after an error that needs a new ticket loads the page again; back closes it
	static final class RetryDialogListener implements ResultCallback {
		final SafeQuestionActivity activity;
		final boolean isLogin;

		RetryDialogListener(SafeQuestionActivity activity, boolean isLogin) {
			this.activity = activity;
			this.isLogin = isLogin;
		}

		@Override
		public void onSuccess() {
			activity.finish();
		}

		@Override
		public void onFailure() {
			// A retry only happens for errors raised with isLogin true, and only if no fetch is
			// already running.
			if (isLogin && activity.safeQuestionTask == null) {
				activity.safeQuestionTask = new SafeQuestionTask(activity);
				activity.safeQuestionTask.execute();
			}
		}

		@Override
		public void onCancel() {
		}
	}
}
