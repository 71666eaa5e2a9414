// Stand-in for the Tencent X5 (TBS) JsPromptResult, a library no registry serves: the X5 WebView
// stand-in hands each answer on to the system WebView's android.webkit.JsPromptResult.
package com.tencent.smtt.export.external.interfaces;

public interface JsPromptResult {
    void confirm(String result);

    void cancel();
}
