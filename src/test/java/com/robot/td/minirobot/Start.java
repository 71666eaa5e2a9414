/*
 * Runs the app on the JVM under Robolectric and records what its menu shows. main runs Run through
 * JUnitCore, prints any failure traces and exits with 0 on success and 1 otherwise. Run powers on
 * a StandInRobot and opens a WebServiceStandIn, points CHOkHttpHelper's two URLs at it, and starts
 * the launcher activity. It then advances the main looper's clock 3 s so the splash hands over and
 * starts the activity the splash opened. After a few seconds of real time for background replies,
 * it prints every shown text with its screen position and writes the menu to
 * target/start-menu.png.
 */
package com.robot.td.minirobot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.robot.td.minirobot.host.WebServiceStandIn;
import com.robot.td.minirobot.standin.StandInRobot;
import com.robot.td.minirobot.utils.http.CHOkHttpHelper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start (see the README): the app on the JVM under Robolectric, with the web service and the
 * robot stand-ins up. It starts the launcher activity, waits out the splash, then prints the texts
 * the menu shows with their positions and saves the menu as target/start-menu.png.
 */
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // System.exit is needed to report the outcome to the shell as an exit code, since
        // JUnitCore only returns a Result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w800dp-h480dp-land")
    public static class Run {

        @Test
        public void start() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // Powered off in the finally block, so the robot is released even when a step throws.
            StandInRobot robot = new StandInRobot(app, true).powerOn();
            try (WebServiceStandIn web = new WebServiceStandIn()) {
                // Both URLs must point at the local service before any activity is started, since
                // the menu asks it for its version.
                CHOkHttpHelper.appManagerApiUrl = web.url(WebServiceStandIn.VERSION);
                CHOkHttpHelper.appManagerBaseUrl = web.url(WebServiceStandIn.VERSION);

                Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
                // Advances the looper's clock by 3 s without real waiting, enough for the splash's
                // delayed hand-over in this run.
                shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
                System.out.println(splash.getClass().getSimpleName() + (splash.isFinishing() ? " finished" : " still up"));
                // Throws NullPointerException if the splash started nothing by now, which fails
                // the run.
                Activity menu = start(shadowOf(app).getNextStartedActivity());
                // the version answer and the images arrive from other threads
                for (int i = 0; i < 30; i++) {
                    // Thirty rounds of 100 ms give other threads about 3 s of real time, and each
                    // idle runs what they posted to the main thread.
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idle();
                }

                View decor = menu.getWindow().getDecorView();
                System.out.println(menu.getClass().getSimpleName() + " shows (x, y: text):");
                print(decor);
                // Sized from the laid-out decor view, so this needs the activity fully set up
                // first.
                Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                // the images fade in from their first drawing, by the main looper's clock
                decor.draw(new Canvas(bitmap));
                // The first drawing starts the fade-ins. One second on the looper clock lets them
                // finish, and the second drawing then captures the final look.
                shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
                decor.draw(new Canvas(bitmap));
                // A relative path, resolved against the JVM's working directory, and the directory
                // must already exist.
                File png = new File("target/start-menu.png");
                try (OutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + png.getAbsolutePath());
            } finally {
                robot.powerOff();
            }
        }

        /**
         * Builds the activity named in the intent's component and passes the same intent, so it
         * sees its extras as if the system had launched it.
         */
        private static Activity start(Intent intent) throws ClassNotFoundException {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        }

        private static void print(View view) {
            // A view that is not shown hides its whole subtree, so children are skipped too.
            if (!view.isShown()) {
                return;
            }
            // Prints only non-empty texts, with positions in screen coordinates.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                int[] at = new int[2];
                view.getLocationOnScreen(at);
                System.out.println("  " + at[0] + ", " + at[1] + ": " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
