/*
 * Ties the four DAOs into one schema at version 3. The constructors register each DAO class so its
 * configuration is built once, and newSession hands those configurations to a DaoSession.
 * OpenHelper creates every table when Android finds no database. UpdateHelper3_0 reuses
 * createAllTables with ifNotExists true on upgrade, so tables already present are left unchanged
 * and only absent ones are created.
 */
package com.robot.td.minirobot.model.db.auto;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the greenDAO schema: creates the four tables and hands out sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * This value is passed to the open helper, and a stored database with a lower version triggers
     * onUpgrade, so raise it when the schema changes.
     */
    public static final int SCHEMA_VERSION = 3;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        BlockProgramBeanDao.createTable(db, ifNotExists);
        DeviceConnectBeanDao.createTable(db, ifNotExists);
        ModeBeanDao.createTable(db, ifNotExists);
        ShortcutBeanDao.createTable(db, ifNotExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Every DAO that DaoSession builds must be registered here, because DaoSession looks up
        // its configuration in daoConfigMap.
        registerDaoClass(BlockProgramBeanDao.class);
        registerDaoClass(DeviceConnectBeanDao.class);
        registerDaoClass(ModeBeanDao.class);
        registerDaoClass(ShortcutBeanDao.class);
    }

    public DaoSession newSession() {
        // With session scope, loading the same key twice in one session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // false is enough here because onCreate runs only on a database that has no tables
            // yet.
            createAllTables(db, false);
        }
    }
}
