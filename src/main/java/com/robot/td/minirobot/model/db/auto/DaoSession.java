/*
 * Builds one DAO per entity class for a single session, from the configurations DaoMaster
 * prepared. Each DAO is then registered against its entity class, so the session's generic methods
 * can route an entity to its DAO. Each DAO gets its own copy of its configuration, with an
 * identity scope of the requested type, so separate sessions do not share cached objects.
 */
package com.robot.td.minirobot.model.db.auto;

import com.robot.td.minirobot.model.db.bean.BlockProgramBean;
import com.robot.td.minirobot.model.db.bean.DeviceConnectBean;
import com.robot.td.minirobot.model.db.bean.ModeBean;
import com.robot.td.minirobot.model.db.bean.ShortcutBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per table for a session over the database.
 */
public class DaoSession extends AbstractDaoSession {

    private final BlockProgramBeanDao blockProgramBeanDao;
    private final DeviceConnectBeanDao deviceConnectBeanDao;
    private final ModeBeanDao modeBeanDao;
    private final ShortcutBeanDao shortcutBeanDao;

    public DaoSession(Database db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The DAOs are built before the registerDao calls below, which need the finished
        // instances.
        blockProgramBeanDao = new BlockProgramBeanDao(config(daoConfigMap, BlockProgramBeanDao.class, type), this);
        deviceConnectBeanDao = new DeviceConnectBeanDao(config(daoConfigMap, DeviceConnectBeanDao.class, type), this);
        modeBeanDao = new ModeBeanDao(config(daoConfigMap, ModeBeanDao.class, type), this);
        shortcutBeanDao = new ShortcutBeanDao(config(daoConfigMap, ShortcutBeanDao.class, type), this);

        registerDao(BlockProgramBean.class, blockProgramBeanDao);
        registerDao(DeviceConnectBean.class, deviceConnectBeanDao);
        registerDao(ModeBean.class, modeBeanDao);
        registerDao(ShortcutBean.class, shortcutBeanDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
            Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // Cloning keeps the identity scope set up below private to this session and leaves the
        // map's shared entry unchanged. get returns null for a DAO class that DaoMaster did not
        // register, and the clone call then throws a NullPointerException.
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        // With IdentityScopeType.None no cache is created, so each load builds a fresh object.
        config.initIdentityScope(type);
        return config;
    }

    public BlockProgramBeanDao getBlockProgramBeanDao() {
        return blockProgramBeanDao;
    }

    public DeviceConnectBeanDao getDeviceConnectBeanDao() {
        return deviceConnectBeanDao;
    }

    public ModeBeanDao getModeBeanDao() {
        return modeBeanDao;
    }

    public ShortcutBeanDao getShortcutBeanDao() {
        return shortcutBeanDao;
    }
}
