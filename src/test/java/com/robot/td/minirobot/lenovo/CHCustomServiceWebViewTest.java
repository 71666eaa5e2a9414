/*
 * Signs a phone number in through the account SDK against a local passport server, opens the chat
 * activity, and checks the URL its embedded page loads: the overridden chat host, the fixed path
 * and query, and the id the server assigned to that account. The static chat host is restored and
 * the server stopped after the test.
 */
package com.robot.td.minirobot.lenovo;

import static com.robot.td.minirobot.AppTests.signIn;
import static com.robot.td.minirobot.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.PassportServer;
import com.robot.td.minirobot.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat page opens for the user id the account SDK gives. */
@RunWith(RobolectricTestRunner.class)
public class CHCustomServiceWebViewTest {
    /**
     * Read at construction, before the test overwrites the static field, so stop can put the
     * default back for later tests.
     */
    private final String defaultHost = CHCustomServiceWebView.chatHost;
    private PassportServer passport;

    @After
    public void stop() {
        passport.stop();
        CHCustomServiceWebView.chatHost = defaultHost;
    }

    @Test
    public void theChatPageUrlCarriesTheUserId() throws Exception {
        passport = PassportServer.start();
        LenovoIDApi.init(RuntimeEnvironment.getApplication(), "LENOVO_ID_APP_ID_PLACEHOLDER", null);
        signIn(RuntimeEnvironment.getApplication(), passport, "13800000000");
        CHCustomServiceWebView.chatHost = "http://127.0.0.1:9";
        CHCustomServiceWebView chat = Robolectric.setupActivity(CHCustomServiceWebView.class);
        // The view found by id is a wrapper whose first child is the platform WebView that the
        // shadow records loads on.
        WebView page = (WebView) ((com.tencent.smtt.sdk.WebView) chat.findViewById(R.id.webview)).getChildAt(0);
        // The load can happen after setup returns, so the test polls until a URL is recorded.
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("http://127.0.0.1:9/chat/inchating?type=lecooapp&userId="
                + passport.accounts.get("13800000000").id + "&source=lecooapp", shadowOf(page).getLastLoadedUrl());
    }
}
