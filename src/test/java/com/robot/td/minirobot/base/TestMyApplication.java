package com.robot.td.minirobot.base;

import com.facebook.soloader.SoLoader;
import com.robot.td.minirobot.model.db.DBUtils3_0;

import java.lang.reflect.Field;

/**
 * The application under Robolectric (found by its name): the JVM has no native library directory,
 * so SoLoader runs in test mode before Fresco starts. The database session is static and would
 * outlive a test (DBUtils3_0.init keeps the first one), so each test's application opens its own.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            Field session = DBUtils3_0.class.getDeclaredField("session");
            session.setAccessible(true);
            session.set(null, null);
        } catch (ReflectiveOperationException e) {
            // Runs last, so Fresco starts under test mode and the database init finds no session
            // left over from an earlier test.
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
