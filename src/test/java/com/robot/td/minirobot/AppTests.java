package com.robot.td.minirobot;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lenovo.lsf.lenovoid.PassportServer;
import com.lenovo.lsf.lenovoid.data.AccountDataStore;
import com.lenovo.lsf.lenovoid.data2.PassportApi;

import java.util.concurrent.Callable;

/** What the app screens' tests share: waiting on work done off the main thread, and signing in. */
public final class AppTests {
    /** Runs the main looper until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 2000 passes with a 10 ms sleep each: at least 20 s before the test fails.
        for (int i = 0; i < 2000; i++) {
            // Runs posted main-thread work, such as task results, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** A new account on the sign-in stand-in, signed in through the SDK as its login screen does. */
    public static void signIn(Context context, PassportServer passport, String name) {
        // The account must exist on PassportServer before getTgtData asks it for a ticket.
        passport.addAccount(name, "old12345");
        AccountDataStore.addAccount(context, name);
        // The ticket is stored under "TgtData" for that account name.
        AccountDataStore.storeSsoValue(context, "TgtData", PassportApi.getTgtData(context, name, "old12345"), name);
    }
}
