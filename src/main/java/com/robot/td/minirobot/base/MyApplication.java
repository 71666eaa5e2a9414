package com.robot.td.minirobot.base;

import android.app.Application;

import com.robot.td.minirobot.model.db.DBUtils3_0;

/**
 * The application: holds the shared state of the app and opens the database.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DBUtils3_0.init();
    }
}
