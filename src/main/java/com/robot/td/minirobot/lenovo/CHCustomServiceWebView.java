/*
 * Shows a support chat page in a Tencent X5 WebView for the signed-in account. initView inflates
 * the layout and finds the WebView and the title button. initData starts a background lookup: it
 * asks LenovoIDApi for ST data, then for the user id. It then loads a chat URL built from chatHost
 * and that id. The title button closes the screen. onDestroy hides and destroys the WebView before
 * the base teardown. The task callback and initListener both use fields set in initView, so
 * initView has to have run first.
 */
package com.robot.td.minirobot.lenovo;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.lenovo.lsf.lenovoid.AccountInfo;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseActivity;
import com.robot.td.minirobot.utils.LogUtils;
import com.tencent.smtt.sdk.WebView;

public class CHCustomServiceWebView extends BaseActivity {
    /**
     * The host of the support chat page: the one the code names, unless the system property of
     * this name gives another.
     */
    public static String chatHost = System.getProperty("customServiceHost", "https://msupport.lenovo.com.cn");

    private WebView webView;
    private ImageButton titleButton;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.ch_webview_title);
        webView = (WebView) findViewById(R.id.webview);
        titleButton = (ImageButton) findViewById(R.id.base_title_imb);
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void initData() {
        super.initData();
        // The account lookup runs in doInBackground and the WebView is touched only in
        // onPostExecute, which runs on the main thread, and not once the screen is destroyed.
        new AsyncTask<Void, Integer, AccountInfo>() {
            @Override
            protected void onPostExecute(AccountInfo accountInfo) {
                if (!isDestroyed()) {
                    openChat(accountInfo);
                }
            }

            @Override
            protected AccountInfo doInBackground(Void... voids) {
                return fetchAccount();
            }

            protected AccountInfo fetchAccount() {
                // The ST data returned here is the input to getUserId, so these two calls must
                // keep this order.
                String stData = LenovoIDApi.getStData(CHCustomServiceWebView.this, "YOUR_LENOVO_REALM_ID");
                return LenovoIDApi.getUserId(CHCustomServiceWebView.this, stData, "YOUR_LENOVO_REALM_ID");
            }

            protected void openChat(AccountInfo accountInfo) {
                String userId = accountInfo.getUserId();
                // With an empty or missing id no URL is loaded and the WebView stays blank.
                if (!TextUtils.isEmpty(userId)) {
                    // For a user id of 42 this yields chatHost +
                    // "/chat/inchating?type=lecooapp&userId=42&source=lecooapp".
                    String url = chatHost + "/chat/inchating?type=lecooapp&userId=" + userId + "&source=lecooapp";
                    LogUtils.info(url);
                    webView.loadUrl(url);
                }
            }
        }.execute();
    }

    @Override
    protected void initListener() {
        super.initListener();
        titleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CHCustomServiceWebView.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        try {
            webView.setVisibility(View.INVISIBLE);
            webView.destroy();
        } catch (Exception e) {

        }
        super.onDestroy();
    }

}
