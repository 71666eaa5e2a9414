/*
 * greenDAO data-access class that maps DeviceConnectBean to the table DEVICE_CONNECT_BEAN, which
 * has an auto-increment id, a device id and two connection times. Properties gives the column
 * positions and names that queries use; bindValues writes an entity into a statement in that same
 * order, and both readEntity forms read a cursor row from a given offset back into a bean. After
 * an insert, the row id SQLite assigns becomes the entity's id, and update and delete then locate
 * the row by that key.
 */
package com.robot.td.minirobot.model.db.auto;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.robot.td.minirobot.model.db.bean.DeviceConnectBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DeviceConnectBeanDao extends AbstractDao<DeviceConnectBean, Long> {

    public static final String TABLENAME = "DEVICE_CONNECT_BEAN";

    public static class Properties {
        /**
         * Each Property ordinal equals its column position in the CREATE statement and its cursor
         * offset, and id is the primary key stored in column "_id".
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property deviceId = new Property(1, String.class, "deviceID", false, "DEVICE_ID");
        public final static Property startConnectTime = new Property(2, long.class, "startConnectTime", false, "START_CONNECT_TIME");
        public final static Property endConnectTime = new Property(3, long.class, "endConnectTime", false, "END_CONNECT_TIME");
    }

    public DeviceConnectBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because _id is INTEGER PRIMARY KEY AUTOINCREMENT, a null id lets SQLite assign it; the
        // two time columns are NOT NULL to match the primitive long fields.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_CONNECT_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEVICE_ID\" TEXT," + // 1: deviceID
                "\"START_CONNECT_TIME\" INTEGER NOT NULL ," + // 2: startConnectTime
                "\"END_CONNECT_TIME\" INTEGER NOT NULL );"); // 3: endConnectTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_CONNECT_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, DeviceConnectBean entity) {
        // Statements can be reused, so bindings are cleared first; otherwise a null id or
        // deviceID, which is skipped below, would keep the previous entity's value instead of
        // binding NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String deviceID = entity.getDeviceID();
        if (deviceID != null) {
            stmt.bindString(2, deviceID);
        }
        // The times are primitives, so they are always bound, at parameters 3 and 4 matching the
        // column order.
        stmt.bindLong(3, entity.getStartConnectTime());
        stmt.bindLong(4, entity.getEndConnectTime());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DeviceConnectBean entity) {
        // Same binding as the DatabaseStatement version, for the Android SQLiteStatement type.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String deviceID = entity.getDeviceID();
        if (deviceID != null) {
            stmt.bindString(2, deviceID);
        }
        stmt.bindLong(3, entity.getStartConnectTime());
        stmt.bindLong(4, entity.getEndConnectTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this entity's columns begin anywhere in the row; a NULL _id gives a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DeviceConnectBean readEntity(Cursor cursor, int offset) {
        // The arguments follow column order, from offset+0 for id to offset+3 for the end time;
        // only id and deviceID can come back null.
        DeviceConnectBean entity = new DeviceConnectBean(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceID
                cursor.getLong(offset + 2), // startConnectTime
                cursor.getLong(offset + 3) // endConnectTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DeviceConnectBean entity, int offset) {
        // Fills an existing bean in place, overwriting all four fields from the same offsets.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStartConnectTime(cursor.getLong(offset + 2));
        entity.setEndConnectTime(cursor.getLong(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(DeviceConnectBean entity, long rowId) {
        // Copies the SQLite row id into the bean, so after inserting into an empty table the id
        // becomes 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DeviceConnectBean entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DeviceConnectBean entity) {
        // True once an id has been assigned, either by an insert or by reading the bean from a
        // row.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run updates on these entities.
        return true;
    }

}
