/*
 * Translates between ShortcutBean objects and rows of a 20-column table. The row holds a key, a
 * name, an Integer icon and a total switch, then four groups, each made of gear, orient, duration
 * and switch. Integers map to INTEGER, Booleans to INTEGER 1 or 0 and the name to TEXT, and every
 * column allows NULL. AbstractDao calls bindValues on insert and update and the readEntity forms
 * on load, all by position, so the Properties ordinals, the column order, the bind indexes and the
 * cursor offsets must stay aligned.
 */
package com.robot.td.minirobot.model.db.auto;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.robot.td.minirobot.model.db.bean.ShortcutBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO mapping of ShortcutBean to table SHORTCUT_BEAN, with a Long key kept in "_id"; six rows per mode name.
 */
public class ShortcutBeanDao extends AbstractDao<ShortcutBean, Long> {

    /**
     * greenDAO's DaoConfig reads this field by reflection, so keep this name and keep its value
     * equal to the table name in createTable and dropTable.
     */
    public static final String TABLENAME = "SHORTCUT_BEAN";

    /**
     * Ordinals run from 0 to 19 without gaps, and group k (1 to 4) occupies ordinals 4k to 4k + 3;
     * for example, interGear3 is ordinal 12, bind index 13 and cursor offset + 12.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property icon = new Property(2, Integer.class, "icon", false, "ICON");
        /**
         * totalSwitch comes right after icon, at ordinal 3 and before the groups, unlike ModeBean,
         * where it follows its groups.
         */
        public final static Property totalSwitch = new Property(3, Boolean.class, "totalSwitch", false, "TOTAL_SWITCH");
        public final static Property interGear1 = new Property(4, Integer.class, "interGear1", false, "INTER_GEAR1");
        /**
         * Orient is a Boolean here, stored as INTEGER 1 or 0, whereas ModeBean keeps its orient
         * values as TEXT.
         */
        public final static Property interOrient1 = new Property(5, Boolean.class, "interOrient1", false, "INTER_ORIENT1");
        /**
         * Duration is a plain Integer column, and this code enforces no range on it.
         */
        public final static Property duration1 = new Property(6, Integer.class, "duration1", false, "DURATION1");
        public final static Property interSwitch1 = new Property(7, Boolean.class, "interSwitch1", false, "INTER_SWITCH1");
        public final static Property interGear2 = new Property(8, Integer.class, "interGear2", false, "INTER_GEAR2");
        public final static Property interOrient2 = new Property(9, Boolean.class, "interOrient2", false, "INTER_ORIENT2");
        public final static Property duration2 = new Property(10, Integer.class, "duration2", false, "DURATION2");
        public final static Property interSwitch2 = new Property(11, Boolean.class, "interSwitch2", false, "INTER_SWITCH2");
        public final static Property interGear3 = new Property(12, Integer.class, "interGear3", false, "INTER_GEAR3");
        public final static Property interOrient3 = new Property(13, Boolean.class, "interOrient3", false, "INTER_ORIENT3");
        public final static Property duration3 = new Property(14, Integer.class, "duration3", false, "DURATION3");
        public final static Property interSwitch3 = new Property(15, Boolean.class, "interSwitch3", false, "INTER_SWITCH3");
        public final static Property interGear4 = new Property(16, Integer.class, "interGear4", false, "INTER_GEAR4");
        public final static Property interOrient4 = new Property(17, Boolean.class, "interOrient4", false, "INTER_ORIENT4");
        public final static Property duration4 = new Property(18, Integer.class, "duration4", false, "DURATION4");
        public final static Property interSwitch4 = new Property(19, Boolean.class, "interSwitch4", false, "INTER_SWITCH4");
    }

    public ShortcutBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With an empty prefix, the CREATE fails if SHORTCUT_BEAN exists, which is why only
        // DaoMaster.OpenHelper.onCreate, on a fresh database, uses that form.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every non-key column is INTEGER except NAME. IF NOT EXISTS skips an existing table, so a
        // column added here does not reach a database that already has SHORTCUT_BEAN.
        db.execSQL("CREATE TABLE " + constraint + "\"SHORTCUT_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"ICON\" INTEGER," + // 2: icon
                "\"TOTAL_SWITCH\" INTEGER," + // 3: totalSwitch
                "\"INTER_GEAR1\" INTEGER," + // 4: interGear1
                "\"INTER_ORIENT1\" INTEGER," + // 5: interOrient1
                "\"DURATION1\" INTEGER," + // 6: duration1
                "\"INTER_SWITCH1\" INTEGER," + // 7: interSwitch1
                "\"INTER_GEAR2\" INTEGER," + // 8: interGear2
                "\"INTER_ORIENT2\" INTEGER," + // 9: interOrient2
                "\"DURATION2\" INTEGER," + // 10: duration2
                "\"INTER_SWITCH2\" INTEGER," + // 11: interSwitch2
                "\"INTER_GEAR3\" INTEGER," + // 12: interGear3
                "\"INTER_ORIENT3\" INTEGER," + // 13: interOrient3
                "\"DURATION3\" INTEGER," + // 14: duration3
                "\"INTER_SWITCH3\" INTEGER," + // 15: interSwitch3
                "\"INTER_GEAR4\" INTEGER," + // 16: interGear4
                "\"INTER_ORIENT4\" INTEGER," + // 17: interOrient4
                "\"DURATION4\" INTEGER," + // 18: duration4
                "\"INTER_SWITCH4\" INTEGER );"); // 19: interSwitch4
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SHORTCUT_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, ShortcutBean entity) {
        // greenDAO reuses prepared statements, so clearing first makes each skipped null field
        // bind as NULL instead of the previous row's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves _id NULL, letting SQLite assign the row id that updateKeyAfterInsert
        // copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        Integer icon = entity.getIcon();
        if (icon != null) {
            stmt.bindLong(3, icon);
        }
        Boolean totalSwitch = entity.getTotalSwitch();
        if (totalSwitch != null) {
            // totalSwitch TRUE binds 1L at index 4, which is read back from offset + 3 as getShort
            // != 0, that is, true.
            stmt.bindLong(4, totalSwitch ? 1L : 0L);
        }
        Integer interGear1 = entity.getInterGear1();
        if (interGear1 != null) {
            // Gear values are bound with bindLong, so any Integer, including a negative one, is
            // stored as it is.
            stmt.bindLong(5, interGear1);
        }
        Boolean interOrient1 = entity.getInterOrient1();
        if (interOrient1 != null) {
            // interOrient1 FALSE binds 0L at index 6 and stays distinct from a null orient, which
            // leaves the column NULL.
            stmt.bindLong(6, interOrient1 ? 1L : 0L);
        }
        Integer duration1 = entity.getDuration1();
        if (duration1 != null) {
            // Each group binds four consecutive indexes, 4k + 1 to 4k + 4, so group 1 uses 5 to 8
            // and group 4 uses 17 to 20.
            stmt.bindLong(7, duration1);
        }
        Boolean interSwitch1 = entity.getInterSwitch1();
        if (interSwitch1 != null) {
            stmt.bindLong(8, interSwitch1 ? 1L : 0L);
        }
        Integer interGear2 = entity.getInterGear2();
        if (interGear2 != null) {
            stmt.bindLong(9, interGear2);
        }
        Boolean interOrient2 = entity.getInterOrient2();
        if (interOrient2 != null) {
            stmt.bindLong(10, interOrient2 ? 1L : 0L);
        }
        Integer duration2 = entity.getDuration2();
        if (duration2 != null) {
            stmt.bindLong(11, duration2);
        }
        Boolean interSwitch2 = entity.getInterSwitch2();
        if (interSwitch2 != null) {
            stmt.bindLong(12, interSwitch2 ? 1L : 0L);
        }
        Integer interGear3 = entity.getInterGear3();
        if (interGear3 != null) {
            stmt.bindLong(13, interGear3);
        }
        Boolean interOrient3 = entity.getInterOrient3();
        if (interOrient3 != null) {
            stmt.bindLong(14, interOrient3 ? 1L : 0L);
        }
        Integer duration3 = entity.getDuration3();
        if (duration3 != null) {
            stmt.bindLong(15, duration3);
        }
        Boolean interSwitch3 = entity.getInterSwitch3();
        if (interSwitch3 != null) {
            stmt.bindLong(16, interSwitch3 ? 1L : 0L);
        }
        Integer interGear4 = entity.getInterGear4();
        if (interGear4 != null) {
            stmt.bindLong(17, interGear4);
        }
        Boolean interOrient4 = entity.getInterOrient4();
        if (interOrient4 != null) {
            stmt.bindLong(18, interOrient4 ? 1L : 0L);
        }
        Integer duration4 = entity.getDuration4();
        if (duration4 != null) {
            stmt.bindLong(19, duration4);
        }
        Boolean interSwitch4 = entity.getInterSwitch4();
        if (interSwitch4 != null) {
            // Index 20 is the highest; on update, greenDAO binds the key for the WHERE clause at
            // 21.
            stmt.bindLong(20, interSwitch4 ? 1L : 0L);
        }
    }

    /**
     * Same binding as the DatabaseStatement form, through greenDAO's wrapper of the statement.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, ShortcutBean entity) {
        // Delegates through greenDAO's wrapper so that the binding rules live in one method.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only _id at offset + 0; the offset lets this work when the table's columns start
        // later in a joined cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new entity from offset to offset + 19 in Properties order. The argument order must
     * match ShortcutBean's constructor: several neighbouring arguments share a type, so a swap
     * would still compile.
     */
    @Override
    public ShortcutBean readEntity(Cursor cursor, int offset) {
        ShortcutBean entity = new ShortcutBean(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // icon
                cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // totalSwitch
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // interGear1
                cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // interOrient1
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // duration1
                cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // interSwitch1
                cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // interGear2
                cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // interOrient2
                cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // duration2
                cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // interSwitch2
                cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // interGear3
                cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // interOrient3
                cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // duration3
                cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // interSwitch3
                cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // interGear4
                cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // interOrient4
                cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // duration4
                cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0 // interSwitch4
        );
        return entity;
    }

    /**
     * Refills an existing entity; every setter runs, so a NULL column clears a value the entity
     * held.
     */
    @Override
    public void readEntity(Cursor cursor, ShortcutBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIcon(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        // Any nonzero stored value reads as true, so 2 in TOTAL_SWITCH loads as true and would be
        // written back as 1.
        entity.setTotalSwitch(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        // isNull is checked first so that NULL stays null rather than becoming whatever getInt
        // returns for it.
        entity.setInterGear1(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setInterOrient1(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setDuration1(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setInterSwitch1(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setInterGear2(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setInterOrient2(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setDuration2(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setInterSwitch2(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setInterGear3(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setInterOrient3(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setDuration3(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setInterSwitch3(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setInterGear4(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setInterOrient4(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setDuration4(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setInterSwitch4(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
    }

    /**
     * SQLite's row id equals _id for an INTEGER PRIMARY KEY table. For example, the first insert
     * into an empty table returns 1, which becomes the entity's id, and AUTOINCREMENT never hands
     * out an id again after its row is deleted.
     */
    @Override
    protected Long updateKeyAfterInsert(ShortcutBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Null-safe: a null entity gives a null key.
     */
    @Override
    public Long getKey(ShortcutBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Needs a non-null entity, unlike getKey; returns true once the entity has an id from an
     * insert or a load.
     */
    @Override
    public boolean hasKey(ShortcutBean entity) {
        return entity.getId() != null;
    }

    /**
     * Final and always true; greenDAO's base class reads it, and readEntity(cursor, entity,
     * offset) and updateKeyAfterInsert above do change the entity in place.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
