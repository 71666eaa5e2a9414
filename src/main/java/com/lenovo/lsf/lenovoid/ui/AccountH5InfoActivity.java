/*
 * Shows the signed-in user's account-info web page and closes when the page reports a result.
 * AccountInfoTask gets a ticket for the page's realm, keeps it in stInfo, and asks the server for
 * a secret for it. It then attaches PageClient and loads a URL built from the ticket, locale,
 * oversea flag, package name and encoded secret. PageClient stops any navigation whose address
 * contains "code=" and passes it to handleResultUrl. That method toasts and closes on a code
 * containing 200, and otherwise shows an error dialog that closes the page. Failing to get a
 * ticket or secret shows the same dialog.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.data2.HttpClient;
import com.lenovo.lsf.lenovoid.data2.PassportApi;
import com.lenovo.lsf.lenovoid.userauth.LegacySession;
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

public class AccountH5InfoActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Attached only in AccountInfoTask.onPostExecute, just before the page is loaded.
   */
  final WebViewClient pageClient = new PageClient(this);
  AccountInfoTask accountInfoTask;
  WebView webView;
  STInfo stInfo;
  private ImageView backButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    int id = ResourceProxy.getIdentifier(this, "layout", "common_webview");
    setContentView(id);

    backButton = (ImageView) findViewById(getViewId("title_back"));
    backButton.setOnClickListener(this);

    webView = (WebView) findViewById(getViewId("webview"));
    if (!isStInfoReady()) {
      finish();
    }

    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    // Wide viewport with overview mode fits the page to the screen width.
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    settings.setDomStorageEnabled(true);
    settings.setDatabaseEnabled(true);
    settings.setAppCacheEnabled(true);
    webView.setWebChromeClient(new WebChromeClient());
    // The task is started from onCreate and cleared in its onPostExecute or in onDestroy.
    if (accountInfoTask == null) {
      accountInfoTask = new AccountInfoTask(this);
      accountInfoTask.execute(new String[0]);
    }
  }

  /**
   * A failure to encode leaves the raw secret in the URL. The base address comes from a system
   * property when set, with a built-in default. The method reads stInfo, which AccountInfoTask
   * sets before the secret is fetched. oversea is "1" for oversea style and "0" otherwise.
   */
  final String buildAccountInfoUrl(String secret) {
    try {
      secret = URLEncoder.encode(secret, "utf-8");
    }
    catch (Exception e) {
      Logger.debug("AccountH5InfoActivity", e.toString());
    }

    String oversea = IdConfig.isOverseaStyle(this)?"1":"0";
    String url = System.getProperty(HttpClient.BASE_URL_PROPERTY, "https://passport.example/")
                 + "wauthen2/sdk/select?select=accountinfo&lpsust=" + stInfo.getSt()
                 + "&realm=realm.example&lang=" + DeviceInfo.getLocale(
        this) + "&oversea=" + oversea + "&packagename=" + getPackageName() + "&secret="
                 + secret;
    return url;
  }


  /**
   * The page's ticket can be had only for a signed-in account; AccountInfoTask gets it.
   */
  private boolean isStInfoReady() {
    return LegacySession.getLoginStatus(this) == LegacySession.LOGGED_IN;
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == getViewId("title_back")) {
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (accountInfoTask != null) {
      accountInfoTask.cancel(true);
      accountInfoTask = null;
    }
  }

  // 解析回调地址中的参数，根据 code 提示保存结果
  void handleResultUrl(String resultUrl) {
    // The query is taken from a fixed offset of 33 characters into the callback address.
    String query = resultUrl.substring(33);
    try {
      HashMap<String, String> params = new HashMap<>();
      // Example: "code=200&msg=ok" gives code 200 and msg ok. Pairs without a value are skipped.
      // In "a=b=c" only "b" is kept, and a repeated key keeps its last value.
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
        Logger.log("AccountH5InfoActivity", "code:" + code);
        // Any code containing "200" counts as saved. Every other code gets the error dialog, whose
        // button closes the page.
        if (code.contains("200")) {
          Toast.makeText(this, getStringId("string_user_save_info_successful"), Toast.LENGTH_SHORT).show();
          finish();
          return;
        }
        AlertDialogHelper.showDialog(this, null, getStringId("lenovouser_login_error21"),
            getStringId("lenovouser_btn_ok"), -1, false, new ErrorDialogListener(this));
        return;
      }
      // With no code in the address nothing is shown and the page stays open.
      Logger.log("AccountH5InfoActivity", "code = null");
    } catch (Exception e) {
      Logger.log("AccountH5InfoActivity", e.toString());
    }
  }

  // Gets a ticket for the page's realm and the page's secret for it, then loads the page
  static final class AccountInfoTask extends AsyncTask<String, Void, String> {
    final AccountH5InfoActivity activity;

    AccountInfoTask(AccountH5InfoActivity activity) {
      this.activity = activity;
    }

    @Override
    protected String doInBackground(String... params) {
      // An error ticket, as marked by isUss, ends the task with null, which leads to the error
      // dialog.
      String st = UserAuthManager.getStData(activity, "realm.example");
      if (AppUtils.isUss(st)) {
        return null;
      }
      // Stored before the secret request, so buildAccountInfoUrl finds it when onPostExecute runs.
      activity.stInfo = SecureStore.createStInfo(true, st, null);
      return PassportApi.getSdkCode(activity, st);
    }

    @Override
    protected void onPostExecute(String secret) {
      activity.accountInfoTask = null;
      if (secret == null) {
        AlertDialogHelper.showDialog(activity, null, activity.getStringId("lenovouser_login_error21"),
            activity.getStringId("lenovouser_btn_ok"), -1, false, new ErrorDialogListener(activity));
        return;
      }
      // The client is attached before loadUrl, so callback addresses from the very first page are
      // caught.
      activity.webView.setWebViewClient(activity.pageClient);
      activity.webView.loadUrl(activity.buildAccountInfoUrl(secret));
    }
  }

  // The page ends by opening its callback address, whose query carries the result code
  static final class PageClient extends WebViewClient {
    final AccountH5InfoActivity activity;

    PageClient(AccountH5InfoActivity activity) {
      this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Returning true keeps the WebView from loading the callback address; any other address
      // loads normally.
      if (url.contains("code=")) {
        activity.handleResultUrl(url);
        return true;
      }
      return false;
    }
  }

  // The error dialog's button (and back) closes the page
  static final class ErrorDialogListener implements ResultCallback {
    final AccountH5InfoActivity activity;

    ErrorDialogListener(AccountH5InfoActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onSuccess() {
      activity.finish();
    }

    @Override
    public void onFailure() {
      activity.finish();
    }

    /**
     * Cancelling the dialog leaves the page open.
     */
    @Override
    public void onCancel() {
    }
  }
}
