/*
 * Static access layer over one greenDAO session for the database "db_tudao", with insert, update,
 * delete and lookup helpers for modes, shortcuts, block programs and device-connection records.
 * init must run first: it builds the shared session, and every other method goes through that
 * session, so calling one before init throws a NullPointerException. Modes, shortcuts and block
 * programs are looked up by their name column, while device-connection records are handled only as
 * whole entities.
 */
package com.robot.td.minirobot.model.db;

import android.database.sqlite.SQLiteDatabase;

import com.robot.td.minirobot.model.db.auto.BlockProgramBeanDao;
import com.robot.td.minirobot.model.db.auto.DaoMaster;
import com.robot.td.minirobot.model.db.auto.DaoSession;
import com.robot.td.minirobot.model.db.auto.ModeBeanDao;
import com.robot.td.minirobot.model.db.auto.ShortcutBeanDao;
import com.robot.td.minirobot.model.db.bean.BlockProgramBean;
import com.robot.td.minirobot.model.db.bean.DeviceConnectBean;
import com.robot.td.minirobot.model.db.bean.ModeBean;
import com.robot.td.minirobot.model.db.bean.ShortcutBean;
import com.robot.td.minirobot.utils.LogUtils;
import com.robot.td.minirobot.utils.Utils;

import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class DBUtils3_0 {

    /**
     * Shared by every method; it is set once by init and never reset here.
     */
    private static DaoSession session;

    private DBUtils3_0() {

    }

    /**
     * The outer check skips the lock once the session exists; the inner check stops a second
     * thread that was waiting on the lock from building another session.
     */
    public static void init() {
        if (session == null) {
            synchronized (DBUtils3_0.class) {
                if (session == null) {
                    UpdateHelper3_0 helper = new UpdateHelper3_0(Utils.getContext(), "db_tudao", null);
                    SQLiteDatabase db = helper.getWritableDatabase();
                    // The writable handle is wrapped by DaoMaster, whose new session gives the
                    // per-table DAOs used below.
                    DaoMaster daoMaster = new DaoMaster(db);
                    session = daoMaster.newSession();
                }
            }
        }

        // A failure is only logged and nothing is thrown, so the error shows up later as a
        // NullPointerException in the first helper that uses the session.
        if (session == null) {
            LogUtils.log("数据库初始化失败");
        }
    }

    public static void insertMode(ModeBean bean) {
        session.getModeBeanDao().insert(bean);
    }

    /**
     * Only the first row with this name is deleted; if several rows share the name, the rest stay.
     * A name that matches no row does nothing.
     */
    public static void deleteMode(String name) {
        WhereCondition condition = ModeBeanDao.Properties.name.eq(name);
        List<ModeBean> beans = session.getModeBeanDao().queryBuilder().where(condition).build().list();

        if (beans != null && beans.size() > 0) {
            ModeBean bean = beans.get(0);

            if (bean != null) {
                session.getModeBeanDao().delete(bean);
            }
        }
    }

    /**
     * The bean must already carry the key of an existing row, because the update is done by key,
     * not by name.
     */
    public static void updateMode(ModeBean bean) {
        session.getModeBeanDao().update(bean);
    }

    public static List<ModeBean> getAllModes() {
        return session.getModeBeanDao().queryBuilder().build().list();
    }

    /**
     * Returns the first match, or null when none exist; if names repeat, which row counts as first
     * follows the order the query returns.
     */
    public static ModeBean findMode(String name) {
        WhereCondition condition = ModeBeanDao.Properties.name.eq(name);
        List<ModeBean> beans = session.getModeBeanDao().queryBuilder().where(condition).build().list();

        if (beans != null && beans.size() > 0) {
            return beans.get(0);
        } else {
            return null;
        }
    }

    /**
     * Each bean is inserted on its own, with no transaction around the loop, so if one insert
     * throws, the beans before it stay stored. A null list throws before anything is written.
     */
    public static void insertShortcuts(List<ShortcutBean> shortcutBeans) {
        for (int i = 0; i < shortcutBeans.size(); i++) {
            session.getShortcutBeanDao().insert(shortcutBeans.get(i));
        }
    }

    /**
     * Unlike deleteMode, this removes every shortcut row with the name, one by one.
     */
    public static void deleteShortcuts(String name) {
        WhereCondition condition = ShortcutBeanDao.Properties.name.eq(name);
        List<ShortcutBean> beans = session.getShortcutBeanDao().queryBuilder().where(condition).build().list();

        if (beans != null) {
            for (int i = 0; i < beans.size(); i++) {
                ShortcutBean bean = beans.get(i);
                if (bean != null) {
                    session.getShortcutBeanDao().delete(bean);
                }
            }
        }
    }

    /**
     * Each bean is updated by its key, in list order; an empty list does nothing.
     */
    public static void updateShortcuts(List<ShortcutBean> shortcutBeans) {
        for (int i = 0; i < shortcutBeans.size(); i++) {
            session.getShortcutBeanDao().update(shortcutBeans.get(i));
        }
    }

    /**
     * Returns all shortcuts with the name, as an empty list when none match.
     */
    public static List<ShortcutBean> findShortcuts(String name) {
        WhereCondition condition = ShortcutBeanDao.Properties.name.eq(name);
        return session.getShortcutBeanDao().queryBuilder().where(condition).build().list();
    }

    public static void insertBlockProgram(BlockProgramBean bean) {
        session.getBlockProgramBeanDao().insert(bean);
    }

    /**
     * Like deleteMode, only the first matching block program is removed.
     */
    public static void deleteBlockProgram(String name) {
        WhereCondition condition = BlockProgramBeanDao.Properties.name.eq(name);
        List<BlockProgramBean> beans = session.getBlockProgramBeanDao().queryBuilder().where(condition).build().list();

        if (beans != null && beans.size() > 0) {
            BlockProgramBean bean = beans.get(0);

            if (bean != null) {
                session.getBlockProgramBeanDao().delete(bean);
            }
        }
    }

    public static void updateBlockProgram(BlockProgramBean bean) {
        session.getBlockProgramBeanDao().update(bean);
    }

    public static List<BlockProgramBean> getAllBlockPrograms() {
        return session.getBlockProgramBeanDao().queryBuilder().build().list();
    }

    public static BlockProgramBean findBlockProgram(String name) {
        WhereCondition condition = BlockProgramBeanDao.Properties.name.eq(name);
        List<BlockProgramBean> beans = session.getBlockProgramBeanDao().queryBuilder().where(condition).build().list();

        if (beans != null && beans.size() > 0) {
            return beans.get(0);
        } else {
            return null;
        }
    }

    public static void insertDeviceConnect(DeviceConnectBean deviceConnectBean) {
        session.getDeviceConnectBeanDao().insert(deviceConnectBean);
    }

    public static List<DeviceConnectBean> getAllDeviceConnects() {
        return session.getDeviceConnectBeanDao().queryBuilder().build().list();
    }

    /**
     * The row is chosen by the entity's key, so the bean passed in must come from the database or
     * carry a stored id.
     */
    public static void deleteDeviceConnect(DeviceConnectBean deviceConnectBean) {
        session.getDeviceConnectBeanDao().delete(deviceConnectBean);
    }
}
