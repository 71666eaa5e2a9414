package com.lenovo.lsf.lenovoid.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.STInfo;
import com.lenovo.lsf.lenovoid.utility.DeviceInfo;
import com.lenovo.lsf.lenovoid.utility.DialogUtils;
import com.lenovo.lsf.lenovoid.utility.IdConfig;
import com.lenovo.lsf.lenovoid.utility.Logger;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

import java.net.URLEncoder;
import java.util.HashMap;

public class AccountH5InfoActivity extends BaseActivity implements View.OnClickListener {
  final WebViewClient pageClient = new PageClient(this);
  AccountInfoTask accountInfoTask;
  WebView webView;
  STInfo stInfo;
  private ImageView backButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    int id = ResourceProxy.getIdentifier2(this, "layout", "common_webview");
    setContentView(id);

    backButton = (ImageView) findViewById(getIdRes("title_back"));
    backButton.setOnClickListener(this);

    webView = (WebView) findViewById(getIdRes("webview"));
    // finish() does not return, so the settings and account task below still run when the ST info
    // is not ready.
    if (!isStInfoReady()) {
      finish();
    }

    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    settings.setDomStorageEnabled(true);
    settings.setDatabaseEnabled(true);
    settings.setAppCacheEnabled(true);
    webView.setWebChromeClient(new WebChromeClient());
    if (accountInfoTask == null) {
      accountInfoTask = new AccountInfoTask(this);
      accountInfoTask.execute(new String[0]);
    }
  }

  /**
   * If encoding fails, the raw value is used unencoded.
   */
  final String buildAccountInfoUrl(String authSt) {
    try {
      authSt = URLEncoder.encode(authSt, "utf-8");
    }
    catch (Exception e) {
      Logger.debug("AccountH5InfoActivity", e.toString());
    }

    // The oversea flag is sent to the page as "1" or "0".
    String oversea = IdConfig.isOverseaStyle(this)?"1":"0";
    String url = "https://passport.example/wauthen2/sdk/select?select=accountinfo&lpsust=" + stInfo.getSt()
                 + "&realm=realm.example&lang=" + DeviceInfo.getLocale(
        this) + "&oversea=" + oversea + "&packagename=" + getPackageName() + "&secret="
                 + authSt;
    return url;
  }


  @Override
  public void onClick(View view) {
    if (view.getId() == getIdRes("title_back")) {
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
    // The first 33 characters are skipped as the fixed prefix before the query; shorter URLs
    // throw, and the catch below logs that.
    String query = resultUrl.substring(33);
    try {
      HashMap<String, String> params = new HashMap<>();
      String[] pairs = query.split("&");
      if (pairs != null) {
        for (int index = 0; index < pairs.length; index++) {
          // Only pairs with a value are kept; "a=b=c" keeps just "b", and a later duplicate key
          // replaces an earlier one.
          String[] keyValue = pairs[index].split("=");
          if (keyValue != null && keyValue.length > 1) {
            params.put(keyValue[0].trim(), keyValue[1]);
          }
        }
      }
      String code = params.get("code");
      if (code != null) {
        Logger.log("AccountH5InfoActivity", "code:" + code);
        // Any code containing "200" counts as success; every other code shows the error dialog.
        if (code.contains("200")) {
          Toast.makeText(this, getStringRes("string_user_save_info_successful"), Toast.LENGTH_SHORT).show();
          finish();
          return;
        }
        DialogUtils.showAlertDialog(this, null, getStringRes("lenovouser_login_error21"),
            getStringRes("lenovouser_btn_ok"), -1, false, new ErrorDialogListener(this));
        return;
      }
      Logger.log("AccountH5InfoActivity", "code = null");
    } catch (Exception e) {
      Logger.log("AccountH5InfoActivity", e.toString());
    }
  }

}
