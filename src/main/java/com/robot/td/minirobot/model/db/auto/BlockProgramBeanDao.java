/*
 * Translates between BlockProgramBean objects and rows of a four-column table. The static methods
 * create or drop that table. bindValues writes an entity's fields into a prepared statement by
 * position, and the two readEntity forms build or refill an entity from a cursor by position.
 * greenDAO's AbstractDao drives these calls, so the Properties ordinals, the createTable column
 * order, the bind indexes and the cursor offsets must all agree. After an insert,
 * updateKeyAfterInsert copies the new row id into the entity, which getKey and hasKey then report.
 */
package com.robot.td.minirobot.model.db.auto;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.robot.td.minirobot.model.db.bean.BlockProgramBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO mapping of BlockProgramBean to table BLOCK_PROGRAM_BEAN, with a Long key kept in "_id"; PROGRAM holds the Blockly workspace XML.
 */
public class BlockProgramBeanDao extends AbstractDao<BlockProgramBean, Long> {

    /**
     * greenDAO's DaoConfig reads this field by reflection when DaoMaster registers the DAO, so
     * keep its name and keep its value equal to the table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "BLOCK_PROGRAM_BEAN";

    /**
     * Ordinal n is bind index n + 1 in bindValues and cursor column offset + n in the readers, so
     * moving one entry means changing all three places.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property icon = new Property(2, String.class, "icon", false, "ICON");
        public final static Property program = new Property(3, String.class, "program", false, "PROGRAM");
    }

    public BlockProgramBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With an empty prefix the statement fails if the table already exists, which is why
        // DaoMaster.OpenHelper.onCreate uses this form only on a fresh database.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"BLOCK_PROGRAM_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"ICON\" TEXT," + // 2: icon
                "\"PROGRAM\" TEXT );"); // 3: program
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLOCK_PROGRAM_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, BlockProgramBean entity) {
        // greenDAO reuses prepared statements, so clearing first makes each null field skipped
        // below bind as NULL rather than as the previous row's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves _id NULL, so SQLite assigns the next row id, which updateKeyAfterInsert
        // then stores in the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(3, icon);
        }
        String program = entity.getProgram();
        if (program != null) {
            stmt.bindString(4, program);
        }
    }

    /**
     * Same binding as the DatabaseStatement form, through greenDAO's wrapper of the statement.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, BlockProgramBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this reader work when this table's columns start partway through a
        // joined cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BlockProgramBean readEntity(Cursor cursor, int offset) {
        BlockProgramBean entity = new BlockProgramBean(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // icon
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // program
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BlockProgramBean entity, int offset) {
        // Every setter runs, so a NULL column clears a value the entity already held.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIcon(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setProgram(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(BlockProgramBean entity, long rowId) {
        // For an INTEGER PRIMARY KEY table the row id is the _id value; for example, the first
        // insert into an empty table returns 1 and the entity's id becomes 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BlockProgramBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BlockProgramBean entity) {
        // Unlike getKey, this dereferences the entity, so callers must pass a non-null one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
