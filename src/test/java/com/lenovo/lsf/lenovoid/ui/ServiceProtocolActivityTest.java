/*
 * Follows the terms and privacy links on the e-mail registration screen to the pages they open.
 * Setting HttpClient.BASE_URL_PROPERTY to the local server's address before any screen is built
 * makes the page addresses point at it. The en-rUS qualifier makes the pages' language part "en".
 * Each link starts a ServiceProtocolActivity, and pageOf builds that screen and reads the address
 * its WebView was given. The page is then fetched directly to check its heading, because the
 * WebView loads nothing under Robolectric.
 */
package com.lenovo.lsf.lenovoid.ui;

import static com.lenovo.lsf.lenovoid.ui.Screens.fetch;
import static com.robot.td.minirobot.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.PassportServer;
import com.lenovo.lsf.lenovoid.data2.HttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The terms and privacy pages, opened from the e-mail registration's links. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class ServiceProtocolActivityTest {
    PassportServer passport;

    @Before
    public void start() throws Exception {
        passport = PassportServer.start();
        // Must be set before the registration screen is built, since the links' addresses are
        // formed from it.
        System.setProperty(HttpClient.BASE_URL_PROPERTY, passport.url());
    }

    @After
    public void stop() {
        // Cleared so later tests in the same JVM use the default address again.
        System.clearProperty(HttpClient.BASE_URL_PROPERTY);
        passport.stop();
    }

    String pageOf(Intent intent) throws Exception {
        ServiceProtocolActivity page = Robolectric.buildActivity(ServiceProtocolActivity.class, intent)
                .setup().get();
        // The WebView may be given its address only after setup, so the main looper runs until one
        // is recorded.
        waitFor(() -> shadowOf(page.webView).getLastLoadedUrl() != null);
        return shadowOf(page.webView).getLastLoadedUrl();
    }

    @Test
    public void registrationLinksOpenTermsAndPrivacyPages() throws Exception {
        RegistByEmailActivity screen = Robolectric.buildActivity(RegistByEmailActivity.class).setup().get();
        TextView terms = (TextView) screen.findViewById(screen.getViewId("register_term"));
        // The spans come back in text order, terms first and privacy second, which the pages and
        // titles arrays follow.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        // The server's address is joined directly to "staticid/...", so it must end in a slash for
        // these strings to match.
        String[] pages = { passport.url() + "staticid/en/rule.html", passport.url() + "staticid/en/privacy.html" };
        String[] titles = { "<h1>Terms of service</h1>", "<h1>Privacy</h1>" };
        for (int i = 0; i < 2; i++) {
            links[i].onClick(terms);
            assertEquals(pages[i], pageOf(shadowOf(screen).getNextStartedActivity()));
            assertTrue(fetch(pages[i]).contains(titles[i]));
        }
    }
}
