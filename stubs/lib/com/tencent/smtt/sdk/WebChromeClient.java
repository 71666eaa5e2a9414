// Stand-in for the Tencent X5 (TBS) WebChromeClient, a library no registry serves: the X5 WebView
// stand-in calls it from the android.webkit.WebChromeClient it sets on its system WebView.
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;

public class WebChromeClient {
    /** False leaves the prompt to the system WebView's own handling. */
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }
}
