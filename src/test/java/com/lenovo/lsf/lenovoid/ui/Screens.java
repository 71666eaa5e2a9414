package com.lenovo.lsf.lenovoid.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the login screens' tests share: typing, clicking past the screens' 1 s debounce, and
 * fetching the pages their WebViews are given (which load nothing under Robolectric).
 */
final class Screens {
    /**
     * Looks up the view by its resource name in the app's package; the view must be a TextView.
     */
    static void type(Activity activity, String id, String text) {
        ((TextView) activity.findViewById(activity.getResources().getIdentifier(id, "id",
                activity.getPackageName()))).setText(text);
    }

    static String fetch(String url) throws Exception {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // "\A" as delimiter makes the whole body one token; an empty body makes next() throw.
            return in.useDelimiter("\\A").next();
        }
    }

    /** The address the page at url links to. */
    static String link(String url) throws Exception {
        // Only the first href on the page is taken; the assert fails the test if there is none.
        Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(fetch(url));
        assertTrue(href.find());
        return href.group(1);
    }

    /**
     * Shared by every screen and test in the JVM; 0 at first, so the first click does not wait.
     */
    private static long lastClick;

    static void click(Activity activity, String id) throws Exception {
        // 1050 ms is the screens' 1 s debounce plus 50 ms slack; a click inside it would be
        // dropped.
        Thread.sleep(Math.max(0, lastClick + 1050 - System.currentTimeMillis()));
        activity.findViewById(activity.getResources().getIdentifier(id, "id",
                activity.getPackageName())).performClick();
        lastClick = System.currentTimeMillis();
    }
}
