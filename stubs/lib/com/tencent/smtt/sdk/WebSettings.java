// Stand-in for the Tencent X5 (TBS) WebSettings, a library no registry serves: hands each setting
// on to the android.webkit.WebSettings of the system WebView inside the X5 WebView stand-in.
package com.tencent.smtt.sdk;

public class WebSettings {
    public enum RenderPriority { HIGH }

    private final android.webkit.WebSettings settings;

    WebSettings(android.webkit.WebSettings settings) {
        this.settings = settings;
    }

    public void setJavaScriptEnabled(boolean flag) {
        settings.setJavaScriptEnabled(flag);
    }

    @SuppressWarnings("deprecation")
    public void setRenderPriority(RenderPriority priority) {
        settings.setRenderPriority(android.webkit.WebSettings.RenderPriority.valueOf(priority.name()));
    }
}
