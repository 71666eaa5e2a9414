package com.robot.td.minirobot.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.robot.td.minirobot.model.db.auto.DaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * Open helper of the "db_tudao" database for schema 3.0: an older database gets the tables it
 * lacks, and its rows stay.
 */
public class UpdateHelper3_0 extends DaoMaster.OpenHelper {

    public UpdateHelper3_0(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // IF NOT EXISTS creates only the missing tables. An existing table keeps its rows and its
        // columns, even when the schema now has more.
        DaoMaster.createAllTables(db, true);
    }
}
