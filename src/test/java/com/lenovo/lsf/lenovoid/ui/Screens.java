package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.widget.TextView;

/** What the login screens' tests share: typing, clicking past the screens' 1 s debounce. */
final class Screens {
    static void type(Activity activity, String id, String text) {
        ((TextView) activity.findViewById(activity.getResources().getIdentifier(id, "id",
                activity.getPackageName()))).setText(text);
    }

    private static long lastClick;

    static void click(Activity activity, String id) throws Exception {
        Thread.sleep(Math.max(0, lastClick + 1050 - System.currentTimeMillis()));
        activity.findViewById(activity.getResources().getIdentifier(id, "id",
                activity.getPackageName())).performClick();
        lastClick = System.currentTimeMillis();
    }
}
