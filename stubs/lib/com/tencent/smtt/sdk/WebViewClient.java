// Stand-in for the Tencent X5 (TBS) WebViewClient, a library no registry serves: the X5 WebView
// stand-in calls it from the android.webkit.WebViewClient it sets on its system WebView.
package com.tencent.smtt.sdk;

public class WebViewClient {
    public void onPageFinished(WebView view, String url) {
    }
}
