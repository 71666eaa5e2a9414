/*
 * Translates between ModeBean objects and rows of a 31-column table. The row holds a key, a name
 * and three Integer icon columns, then two mirrored groups, a left group and a Right group, each
 * made of four mode/orient/switch triples plus a total switch. Strings map to TEXT, Integers to
 * INTEGER and Booleans to INTEGER 1 or 0. Every column accepts NULL, and a null field round-trips
 * as NULL. AbstractDao calls bindValues for inserts and updates and the readEntity forms for
 * loads, all by position, so the Properties ordinals, the CREATE TABLE order, the bind indexes and
 * the cursor offsets must stay aligned.
 */
package com.robot.td.minirobot.model.db.auto;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.robot.td.minirobot.model.db.bean.ModeBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO mapping of ModeBean to table MODE_BEAN, with a Long key kept in "_id"; every column is nullable.
 */
public class ModeBeanDao extends AbstractDao<ModeBean, Long> {

    /**
     * greenDAO's DaoConfig reads this field by reflection when DaoMaster registers this DAO, so
     * keep the field name and keep its value equal to the table name in createTable and dropTable.
     */
    public static final String TABLENAME = "MODE_BEAN";

    /**
     * Ordinals run from 0 to 30 without gaps. Ordinal n is bind index n + 1 in bindValues and
     * cursor column offset + n in the readers; for example, totalSwitch is ordinal 17, bind index
     * 18 and offset + 17.
     */
    public static class Properties {
        /**
         * The key property maps to column _id, not ID, matching the CREATE TABLE statement.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        /**
         * The three icon properties are Integer, stored as INTEGER and read back with getInt.
         */
        public final static Property icon = new Property(2, Integer.class, "icon", false, "ICON");
        public final static Property leftIcon = new Property(3, Integer.class, "leftIcon", false, "LEFT_ICON");
        public final static Property rightIcon = new Property(4, Integer.class, "rightIcon", false, "RIGHT_ICON");
        public final static Property interMode1 = new Property(5, String.class, "interMode1", false, "INTER_MODE1");
        public final static Property interOrient1 = new Property(6, String.class, "interOrient1", false, "INTER_ORIENT1");
        /**
         * Boolean properties have no SQLite type of their own and are held as INTEGER 1 or 0.
         */
        public final static Property interSwitch1 = new Property(7, Boolean.class, "interSwitch1", false, "INTER_SWITCH1");
        public final static Property interMode2 = new Property(8, String.class, "interMode2", false, "INTER_MODE2");
        public final static Property interOrient2 = new Property(9, String.class, "interOrient2", false, "INTER_ORIENT2");
        public final static Property interSwitch2 = new Property(10, Boolean.class, "interSwitch2", false, "INTER_SWITCH2");
        public final static Property interMode3 = new Property(11, String.class, "interMode3", false, "INTER_MODE3");
        public final static Property interOrient3 = new Property(12, String.class, "interOrient3", false, "INTER_ORIENT3");
        public final static Property interSwitch3 = new Property(13, Boolean.class, "interSwitch3", false, "INTER_SWITCH3");
        public final static Property interMode4 = new Property(14, String.class, "interMode4", false, "INTER_MODE4");
        public final static Property interOrient4 = new Property(15, String.class, "interOrient4", false, "INTER_ORIENT4");
        public final static Property interSwitch4 = new Property(16, Boolean.class, "interSwitch4", false, "INTER_SWITCH4");
        /**
         * totalSwitch sits at ordinal 17, after the four left triples at ordinals 5 to 16.
         */
        public final static Property totalSwitch = new Property(17, Boolean.class, "totalSwitch", false, "TOTAL_SWITCH");
        /**
         * The Right group repeats the layout of ordinals 5 to 17 at ordinals 18 to 30, so each
         * Right entry is 13 above its left counterpart; for example, interMode1 is 5 and
         * interModeRight1 is 18.
         */
        public final static Property interModeRight1 = new Property(18, String.class, "interModeRight1", false, "INTER_MODE_RIGHT1");
        public final static Property interOrientRight1 = new Property(19, String.class, "interOrientRight1", false, "INTER_ORIENT_RIGHT1");
        public final static Property interSwitchRight1 = new Property(20, Boolean.class, "interSwitchRight1", false, "INTER_SWITCH_RIGHT1");
        public final static Property interModeRight2 = new Property(21, String.class, "interModeRight2", false, "INTER_MODE_RIGHT2");
        public final static Property interOrientRight2 = new Property(22, String.class, "interOrientRight2", false, "INTER_ORIENT_RIGHT2");
        public final static Property interSwitchRight2 = new Property(23, Boolean.class, "interSwitchRight2", false, "INTER_SWITCH_RIGHT2");
        public final static Property interModeRight3 = new Property(24, String.class, "interModeRight3", false, "INTER_MODE_RIGHT3");
        public final static Property interOrientRight3 = new Property(25, String.class, "interOrientRight3", false, "INTER_ORIENT_RIGHT3");
        public final static Property interSwitchRight3 = new Property(26, Boolean.class, "interSwitchRight3", false, "INTER_SWITCH_RIGHT3");
        public final static Property interModeRight4 = new Property(27, String.class, "interModeRight4", false, "INTER_MODE_RIGHT4");
        public final static Property interOrientRight4 = new Property(28, String.class, "interOrientRight4", false, "INTER_ORIENT_RIGHT4");
        public final static Property interSwitchRight4 = new Property(29, Boolean.class, "interSwitchRight4", false, "INTER_SWITCH_RIGHT4");
        public final static Property totalSwitchRight = new Property(30, Boolean.class, "totalSwitchRight", false, "TOTAL_SWITCH_RIGHT");
    }

    /**
     * DaoSession constructs this DAO with a per-session copy of the configuration DaoMaster built.
     */
    public ModeBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // An empty prefix makes the statement fail if MODE_BEAN already exists.
        // DaoMaster.OpenHelper.onCreate uses that form, and UpdateHelper3_0.onUpgrade uses the IF
        // NOT EXISTS form.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No column has NOT NULL or DEFAULT, so a parameter left unbound is stored as NULL. IF NOT
        // EXISTS skips a table that is already there, so a column added here is not added to an
        // existing MODE_BEAN.
        db.execSQL("CREATE TABLE " + constraint + "\"MODE_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"ICON\" INTEGER," + // 2: icon
                "\"LEFT_ICON\" INTEGER," + // 3: leftIcon
                "\"RIGHT_ICON\" INTEGER," + // 4: rightIcon
                "\"INTER_MODE1\" TEXT," + // 5: interMode1
                "\"INTER_ORIENT1\" TEXT," + // 6: interOrient1
                "\"INTER_SWITCH1\" INTEGER," + // 7: interSwitch1
                "\"INTER_MODE2\" TEXT," + // 8: interMode2
                "\"INTER_ORIENT2\" TEXT," + // 9: interOrient2
                "\"INTER_SWITCH2\" INTEGER," + // 10: interSwitch2
                "\"INTER_MODE3\" TEXT," + // 11: interMode3
                "\"INTER_ORIENT3\" TEXT," + // 12: interOrient3
                "\"INTER_SWITCH3\" INTEGER," + // 13: interSwitch3
                "\"INTER_MODE4\" TEXT," + // 14: interMode4
                "\"INTER_ORIENT4\" TEXT," + // 15: interOrient4
                "\"INTER_SWITCH4\" INTEGER," + // 16: interSwitch4
                "\"TOTAL_SWITCH\" INTEGER," + // 17: totalSwitch
                "\"INTER_MODE_RIGHT1\" TEXT," + // 18: interModeRight1
                "\"INTER_ORIENT_RIGHT1\" TEXT," + // 19: interOrientRight1
                "\"INTER_SWITCH_RIGHT1\" INTEGER," + // 20: interSwitchRight1
                "\"INTER_MODE_RIGHT2\" TEXT," + // 21: interModeRight2
                "\"INTER_ORIENT_RIGHT2\" TEXT," + // 22: interOrientRight2
                "\"INTER_SWITCH_RIGHT2\" INTEGER," + // 23: interSwitchRight2
                "\"INTER_MODE_RIGHT3\" TEXT," + // 24: interModeRight3
                "\"INTER_ORIENT_RIGHT3\" TEXT," + // 25: interOrientRight3
                "\"INTER_SWITCH_RIGHT3\" INTEGER," + // 26: interSwitchRight3
                "\"INTER_MODE_RIGHT4\" TEXT," + // 27: interModeRight4
                "\"INTER_ORIENT_RIGHT4\" TEXT," + // 28: interOrientRight4
                "\"INTER_SWITCH_RIGHT4\" INTEGER," + // 29: interSwitchRight4
                "\"TOTAL_SWITCH_RIGHT\" INTEGER );"); // 30: totalSwitchRight
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MODE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, ModeBean entity) {
        // Clearing first matters because greenDAO reuses prepared statements: every parameter
        // skipped below for a null field is then NULL rather than the value from the previously
        // bound row.
        stmt.clearBindings();

        // Position 1 is _id. On an update, greenDAO binds the key again after the last column for
        // its WHERE clause.
        Long id = entity.getId();
        // A null id leaves _id NULL on insert, so SQLite assigns the next row id, which
        // updateKeyAfterInsert then stores in the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Strings go in unchanged as TEXT, so an empty name is stored as an empty string, not as
        // NULL.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        Integer icon = entity.getIcon();
        if (icon != null) {
            // bindLong widens the Integer; for example, icon 7 is stored as INTEGER 7, and
            // readEntity gets 7 back with getInt(offset + 2).
            stmt.bindLong(3, icon);
        }
        Integer leftIcon = entity.getLeftIcon();
        if (leftIcon != null) {
            stmt.bindLong(4, leftIcon);
        }
        Integer rightIcon = entity.getRightIcon();
        if (rightIcon != null) {
            stmt.bindLong(5, rightIcon);
        }
        // In this table the mode and orient columns are TEXT, unlike ShortcutBean, where orient is
        // a Boolean.
        String interMode1 = entity.getInterMode1();
        if (interMode1 != null) {
            stmt.bindString(6, interMode1);
        }
        String interOrient1 = entity.getInterOrient1();
        if (interOrient1 != null) {
            stmt.bindString(7, interOrient1);
        }
        Boolean interSwitch1 = entity.getInterSwitch1();
        if (interSwitch1 != null) {
            // Booleans become 1L or 0L. For example, interSwitch1 TRUE binds 1 at index 8; the
            // readers find it at offset + 7 and turn it back into true through getShort != 0.
            stmt.bindLong(8, interSwitch1 ? 1L : 0L);
        }
        String interMode2 = entity.getInterMode2();
        if (interMode2 != null) {
            stmt.bindString(9, interMode2);
        }
        String interOrient2 = entity.getInterOrient2();
        if (interOrient2 != null) {
            stmt.bindString(10, interOrient2);
        }
        Boolean interSwitch2 = entity.getInterSwitch2();
        if (interSwitch2 != null) {
            stmt.bindLong(11, interSwitch2 ? 1L : 0L);
        }
        String interMode3 = entity.getInterMode3();
        if (interMode3 != null) {
            stmt.bindString(12, interMode3);
        }
        String interOrient3 = entity.getInterOrient3();
        if (interOrient3 != null) {
            stmt.bindString(13, interOrient3);
        }
        Boolean interSwitch3 = entity.getInterSwitch3();
        if (interSwitch3 != null) {
            stmt.bindLong(14, interSwitch3 ? 1L : 0L);
        }
        String interMode4 = entity.getInterMode4();
        if (interMode4 != null) {
            stmt.bindString(15, interMode4);
        }
        String interOrient4 = entity.getInterOrient4();
        if (interOrient4 != null) {
            stmt.bindString(16, interOrient4);
        }
        Boolean interSwitch4 = entity.getInterSwitch4();
        if (interSwitch4 != null) {
            stmt.bindLong(17, interSwitch4 ? 1L : 0L);
        }
        // totalSwitch is bound at index 18, between the fourth left triple at 15 to 17 and the
        // first Right triple at 19 to 21.
        Boolean totalSwitch = entity.getTotalSwitch();
        if (totalSwitch != null) {
            stmt.bindLong(18, totalSwitch ? 1L : 0L);
        }
        // From here on, the Right group uses indexes 19 to 31, each 13 above its left counterpart;
        // for example, interModeRight1 is 19 and interMode1 is 6.
        String interModeRight1 = entity.getInterModeRight1();
        if (interModeRight1 != null) {
            stmt.bindString(19, interModeRight1);
        }
        String interOrientRight1 = entity.getInterOrientRight1();
        if (interOrientRight1 != null) {
            stmt.bindString(20, interOrientRight1);
        }
        Boolean interSwitchRight1 = entity.getInterSwitchRight1();
        if (interSwitchRight1 != null) {
            stmt.bindLong(21, interSwitchRight1 ? 1L : 0L);
        }
        String interModeRight2 = entity.getInterModeRight2();
        if (interModeRight2 != null) {
            stmt.bindString(22, interModeRight2);
        }
        String interOrientRight2 = entity.getInterOrientRight2();
        if (interOrientRight2 != null) {
            stmt.bindString(23, interOrientRight2);
        }
        Boolean interSwitchRight2 = entity.getInterSwitchRight2();
        if (interSwitchRight2 != null) {
            stmt.bindLong(24, interSwitchRight2 ? 1L : 0L);
        }
        String interModeRight3 = entity.getInterModeRight3();
        if (interModeRight3 != null) {
            stmt.bindString(25, interModeRight3);
        }
        String interOrientRight3 = entity.getInterOrientRight3();
        if (interOrientRight3 != null) {
            stmt.bindString(26, interOrientRight3);
        }
        Boolean interSwitchRight3 = entity.getInterSwitchRight3();
        if (interSwitchRight3 != null) {
            stmt.bindLong(27, interSwitchRight3 ? 1L : 0L);
        }
        String interModeRight4 = entity.getInterModeRight4();
        if (interModeRight4 != null) {
            stmt.bindString(28, interModeRight4);
        }
        String interOrientRight4 = entity.getInterOrientRight4();
        if (interOrientRight4 != null) {
            stmt.bindString(29, interOrientRight4);
        }
        Boolean interSwitchRight4 = entity.getInterSwitchRight4();
        if (interSwitchRight4 != null) {
            stmt.bindLong(30, interSwitchRight4 ? 1L : 0L);
        }
        // Index 31 is the last column and must stay the highest bind index, because greenDAO binds
        // the update key just after it, at 32.
        Boolean totalSwitchRight = entity.getTotalSwitchRight();
        if (totalSwitchRight != null) {
            stmt.bindLong(31, totalSwitchRight ? 1L : 0L);
        }
    }

    /**
     * Same binding as the DatabaseStatement form, through greenDAO's wrapper of the statement.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, ModeBean entity) {
        // Wraps Android's statement so that the single DatabaseStatement form holds all the
        // binding rules.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, which lets a cursor hold other tables' columns before offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ModeBean readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns offset to offset + 30 in Properties order. The argument
        // order must match ModeBean's constructor exactly: several neighbouring arguments share a
        // type, so a swap would still compile.
        ModeBean entity = new ModeBean(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // icon
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // leftIcon
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // rightIcon
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // interMode1
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // interOrient1
                cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // interSwitch1
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // interMode2
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // interOrient2
                cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // interSwitch2
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // interMode3
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // interOrient3
                cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // interSwitch3
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // interMode4
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // interOrient4
                cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // interSwitch4
                cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // totalSwitch
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // interModeRight1
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // interOrientRight1
                cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0, // interSwitchRight1
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // interModeRight2
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // interOrientRight2
                cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0, // interSwitchRight2
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // interModeRight3
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // interOrientRight3
                cursor.isNull(offset + 26) ? null : cursor.getShort(offset + 26) != 0, // interSwitchRight3
                cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // interModeRight4
                cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // interOrientRight4
                cursor.isNull(offset + 29) ? null : cursor.getShort(offset + 29) != 0, // interSwitchRight4
                cursor.isNull(offset + 30) ? null : cursor.getShort(offset + 30) != 0 // totalSwitchRight
        );
        return entity;
    }

    /**
     * Refills an existing entity in place, as greenDAO does when it refreshes an object it already
     * holds. Every setter runs, so a NULL column sets that field to null.
     */
    @Override
    public void readEntity(Cursor cursor, ModeBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // isNull is checked first so that NULL stays null rather than becoming whatever getInt
        // returns for it.
        entity.setIcon(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setLeftIcon(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setRightIcon(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setInterMode1(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setInterOrient1(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Any nonzero stored value reads as true, so a row holding 2 in INTER_SWITCH1 loads as
        // true and is written back as 1.
        entity.setInterSwitch1(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setInterMode2(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setInterOrient2(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setInterSwitch2(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setInterMode3(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setInterOrient3(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setInterSwitch3(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setInterMode4(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setInterOrient4(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setInterSwitch4(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        // totalSwitch is at offset + 17, and the Right group follows at offset + 18 to offset +
        // 30.
        entity.setTotalSwitch(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setInterModeRight1(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setInterOrientRight1(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setInterSwitchRight1(cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0);
        entity.setInterModeRight2(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setInterOrientRight2(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setInterSwitchRight2(cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0);
        entity.setInterModeRight3(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setInterOrientRight3(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setInterSwitchRight3(cursor.isNull(offset + 26) ? null : cursor.getShort(offset + 26) != 0);
        entity.setInterModeRight4(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setInterOrientRight4(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setInterSwitchRight4(cursor.isNull(offset + 29) ? null : cursor.getShort(offset + 29) != 0);
        entity.setTotalSwitchRight(cursor.isNull(offset + 30) ? null : cursor.getShort(offset + 30) != 0);
    }

    /**
     * SQLite's row id equals _id for an INTEGER PRIMARY KEY table. The first insert into an empty
     * MODE_BEAN gets 1, and AUTOINCREMENT keeps later ids above any id ever used, even after
     * deletes.
     */
    @Override
    protected Long updateKeyAfterInsert(ModeBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Null-safe: a null entity yields a null key rather than an exception.
     */
    @Override
    public Long getKey(ModeBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Reports whether the entity has an id from an insert or a load; unlike getKey, it needs a
     * non-null entity.
     */
    @Override
    public boolean hasKey(ModeBean entity) {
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
