package com.robot.td.minirobot.base;

import com.facebook.soloader.SoLoader;

/**
 * The application under Robolectric (found by its name): the JVM has no native library directory,
 * so SoLoader runs in test mode before Fresco starts.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
