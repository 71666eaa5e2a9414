/*
 * Shows a legal text in a WebView: the privacy page when the intent has no "protocol" extra, the
 * registration agreement when it has one. onCreate sets the matching title and starts
 * ProtocolLoadTask. That task builds the page address from the passport host and the device locale
 * on a background thread, then sets the WebView client and loads the page on the UI thread. The
 * client keeps every followed link inside the same WebView.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.data2.HttpClient;
import com.lenovo.lsf.lenovoid.utility.DeviceInfo;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

public class ServiceProtocolActivity extends BaseActivity implements View.OnClickListener {
	WebView webView;
	ProtocolLoadTask loadTask;
	private ImageView backButton;
	String type;
	String region;
	String[] languageParts;
	String url;
	final WebViewClient webViewClient = new ProtocolWebViewClient(this);
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceProxy.getIdentifier(this, "layout", "activity_serviceprotocol"));
		type = getIntent().getStringExtra("protocol");
		// Only the presence of the extra matters: any non-null value, even "privacy", selects the
		// agreement.
		if (type == null) {
			type = "privacy";
		} else {
			type = "protocol";
		}
		webView = (WebView) findViewById(ResourceProxy.getIdentifierRaw(this, "id", "webview"));
		backButton = (ImageView) findViewById(getViewId("title_back"));
		backButton.setOnClickListener(this);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		titleView = (TextView) findViewById(getViewId("tv_item_title"));
		switch (type) {
		case "privacy":
			titleView.setText(ResourceProxy.getIdentifier(this, "string", "lenovouser_userinfo_privacy"));
			break;
		case "protocol":
			titleView.setText(ResourceProxy.getIdentifier(this, "string", "lenovouser_userinfo_registerlegalt"));
			break;
		default:
			break;
		}
		// The window behind the page is painted white.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		loadTask = new ProtocolLoadTask(this);
		loadTask.execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == getViewId("title_back")) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling keeps onPostExecute from loading into a destroyed WebView.
		if (loadTask != null) {
			if (!loadTask.isCancelled()) {
				loadTask.cancel(true);
			}
			loadTask = null;
		}
	}

	// picks the page for the current type, using the first part of the locale as region
	static String buildProtocolUrl(ServiceProtocolActivity activity) {
		// The page host follows the passport base setting (HttpClient.BASE_URL_PROPERTY).
		String host = System.getProperty(HttpClient.BASE_URL_PROPERTY,
				"https://passport.idservice.example/");
		// url holds only the host until the type is matched; onCreate only ever sets the two types
		// handled below.
		activity.url = host;
		String language = DeviceInfo.getLocale(activity.getApplicationContext());
		Logger.info("ServiceProtocolActivity:language--" + language);
		// A locale such as "zh-CN" gives region "zh" and the privacy address host +
		// "staticid/zh/privacy.html"; a locale without "-" such as "en" falls back to "us".
		activity.languageParts = language.split("-");
		Logger.info("ServiceProtocolActivity:split length:" + activity.languageParts.length);
		if (activity.languageParts.length > 1) {
			activity.region = activity.languageParts[0].toLowerCase();
			Logger.info("ServiceProtocolActivity:city--" + activity.languageParts[0] + "-----"
					+ activity.region);
		} else {
			activity.region = "us";
		}
		switch (activity.type) {
		case "protocol":
			activity.url = host + "staticid/" + activity.region + "/rule.html";
			break;
		case "privacy":
			activity.url = host + "staticid/" + activity.region + "/privacy.html";
			break;
		default:
			break;
		}
		Logger.debug("ServiceProtocolActivity", activity.url);
		return activity.url;
	}

	// Keeps the links of the page inside this WebView
	static final class ProtocolWebViewClient extends WebViewClient {
		final ServiceProtocolActivity activity;

		ProtocolWebViewClient(ServiceProtocolActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this view, and returning true keeps the system from opening
			// another app for it.
			view.loadUrl(url);
			return true;
		}
	}

	// Builds the page address and loads it into the WebView
	static final class ProtocolLoadTask extends AsyncTask<Void, Void, String> {
		final ServiceProtocolActivity activity;

		ProtocolLoadTask(ServiceProtocolActivity activity) {
			this.activity = activity;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Runs off the UI thread and sets the activity's url, region and languageParts as it
			// goes.
			return buildProtocolUrl(activity);
		}

		@Override
		protected void onPostExecute(String url) {
			activity.webView.setWebViewClient(activity.webViewClient);
			activity.webView.loadUrl(url);
		}
	}
}
