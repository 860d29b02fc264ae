/*
 * Builds one DAO per table over a single open database and registers each under its entity class,
 * so the greenDAO session can route generic calls such as insert(entity) or load(Class, key) to
 * the right DAO. Each DAO gets a clone of the master's config for its class, with an identity
 * scope of the type passed in. The DAOs are created once in the constructor and kept in final
 * fields, so each getter returns the same instance for the session's lifetime.
 */
package com.welritor.rhealth.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.welritor.rhealth.db.entities.AdviceEntity;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.db.entities.HomeUserLabelEntity;
import com.welritor.rhealth.db.entities.PhysicalBillEntity;
import com.welritor.rhealth.db.entities.PhysicalBillResultEntity;
import com.welritor.rhealth.db.entities.SyncEntity;
import com.welritor.rhealth.library.db.dao.DeviceDao;
import com.welritor.rhealth.library.db.entity.DeviceEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * The DAOs over one open database.
 */
public class DaoSession extends AbstractDaoSession {

    private final HealthInfoDao healthInfoDao;
    private final HomeUserDao homeUserDao;
    private final HomeUserLabelDao userLabelDao;
    private final AdviceDao adviceDao;
    private final PhysicalBillDao physicalBillDao;
    private final PhysicalBillResultDao physicalBillResultDao;
    private final SyncDao syncDao;
    private final DeviceDao deviceDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        healthInfoDao = new HealthInfoDao(config(daoConfigMap, HealthInfoDao.class, type), this);
        homeUserDao = new HomeUserDao(config(daoConfigMap, HomeUserDao.class, type), this);
        userLabelDao = new HomeUserLabelDao(config(daoConfigMap, HomeUserLabelDao.class, type), this);
        adviceDao = new AdviceDao(config(daoConfigMap, AdviceDao.class, type), this);
        physicalBillDao = new PhysicalBillDao(config(daoConfigMap, PhysicalBillDao.class, type), this);
        physicalBillResultDao = new PhysicalBillResultDao(config(daoConfigMap, PhysicalBillResultDao.class, type), this);
        syncDao = new SyncDao(config(daoConfigMap, SyncDao.class, type), this);
        // DeviceDao comes from a library package, yet its config is taken from the same map, so
        // the master's config map must hold an entry for DeviceDao.class as well.
        deviceDao = new DeviceDao(config(daoConfigMap, DeviceDao.class, type), this);

        // The session's generic insert, update, delete and load calls look up the DAO by the
        // entity's class, so an entity class missing from this list cannot go through them.
        registerDao(HealthInfoEntity.class, healthInfoDao);
        registerDao(HomeUserEntity.class, homeUserDao);
        registerDao(HomeUserLabelEntity.class, userLabelDao);
        registerDao(AdviceEntity.class, adviceDao);
        registerDao(PhysicalBillEntity.class, physicalBillDao);
        registerDao(PhysicalBillResultEntity.class, physicalBillResultDao);
        registerDao(SyncEntity.class, syncDao);
        registerDao(DeviceEntity.class, deviceDao);
    }

    /**
     * Each session gets its own copy of the master's config, with its own identity scope.
     */
    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> map, Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // map.get returns null for a DAO class the master never put in the map, and clone then
        // throws NullPointerException.
        DaoConfig config = map.get(daoClass).clone();
        // With IdentityScopeType.None the clone gets no entity cache; with Session it gets a cache
        // of key to entity object.
        config.initIdentityScope(type);
        return config;
    }

    public HealthInfoDao getHealthInfoDao() {
        return healthInfoDao;
    }

    public HomeUserDao getHomeUserDao() {
        return homeUserDao;
    }

    public HomeUserLabelDao getUserLabelDao() {
        return userLabelDao;
    }

    public AdviceDao getAdviceDao() {
        return adviceDao;
    }

    public PhysicalBillDao getPhysicalBillDao() {
        return physicalBillDao;
    }

    public PhysicalBillResultDao getPhysicalBillResultDao() {
        return physicalBillResultDao;
    }

    public SyncDao getSyncDao() {
        return syncDao;
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }
}
