/*
 * Binds the DAOs to one schema version. The constructor registers the DAO classes that sessions
 * can build, and createAllTables creates their tables. OpenHelper creates all tables for a new
 * file. When SCHEMA_VERSION rises, it lets SyncDao and UserProfileDao rebuild their tables, then
 * adds any table that is missing.
 */
package com.welritor.rhealth.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.welritor.rhealth.library.db.dao.DeviceDao;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * The schema: creates the tables of every DAO and hands out sessions over one database.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Above the versions at which SyncDao (43) and UserProfileDao (37) rebuild their tables.
     */
    public static final int SCHEMA_VERSION = 44;

    /**
     * Each registered class gets a config in daoConfigMap, which DaoSession uses to build its
     * DAOs.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(HealthInfoDao.class);
        registerDaoClass(HomeUserDao.class);
        registerDaoClass(HomeUserLabelDao.class);
        registerDaoClass(AdviceDao.class);
        registerDaoClass(PhysicalBillDao.class);
        registerDaoClass(PhysicalBillResultDao.class);
        registerDaoClass(SyncDao.class);
        registerDaoClass(DeviceDao.class);
    }

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        HealthInfoDao.createTable(db, ifNotExists);
        HomeUserDao.createTable(db, ifNotExists);
        HomeUserLabelDao.createTable(db, ifNotExists);
        AdviceDao.createTable(db, ifNotExists);
        PhysicalBillDao.createTable(db, ifNotExists);
        PhysicalBillResultDao.createTable(db, ifNotExists);
        SyncDao.createTable(db, ifNotExists);
        UserProfileDao.createTable(db, ifNotExists);
        DeviceDao.createTable(db, ifNotExists);
    }

    /**
     * Binds a text value, leaving the parameter NULL when the value is null (bindString rejects
     * null).
     */
    public static void bindString(SQLiteStatement stmt, int index, String value) {
        // An unbound parameter is NULL only after clearBindings, as AdviceDao.bindValues does
        // first.
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public DaoSession newSession() {
        // The Session scope caches entities by key within the session; DBInterface uses the other
        // overload with None.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Opens (and creates or upgrades) one database file.
     */
    public static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, null, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // false, because a new file has no tables; an existing table would make CREATE fail.
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The two rebuilds run first. createAllTables then adds tables that are new since
            // oldVersion and leaves existing ones as they are, so a new column on an existing
            // table needs its own upgrade step.
            SyncDao.upgradeTable(db, oldVersion, newVersion);
            UserProfileDao.upgradeTable(db, oldVersion, newVersion);
            createAllTables(db, true);
        }
    }
}
