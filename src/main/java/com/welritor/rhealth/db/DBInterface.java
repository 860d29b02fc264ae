/*
 * Shares one DBInterface whose single greenDAO session serves every query helper. openReadableDb
 * and openWritableDb both return that same session. If sign-in has not opened it, it is opened on
 * first use from UserSession's user name. initDBHelpForUser switches to another account's file, so
 * later calls see that account's data. The helpers find the account holder by the isOnlySelf flag,
 * delete a member together with its labels in one transaction, and insert or replace health info.
 */
package com.welritor.rhealth.db;

import android.content.Context;
import android.text.TextUtils;

import com.welritor.android.ApplicationLoader;
import com.welritor.rhealth.db.dao.DaoMaster;
import com.welritor.rhealth.db.dao.DaoSession;
import com.welritor.rhealth.db.dao.HomeUserDao;
import com.welritor.rhealth.db.dao.HomeUserLabelDao;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.library.util.UserSession;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database: one file per signed-in account, opened at sign-in by initDBHelpForUser, or
 * on first use from the account UserSession holds.
 */
public class DBInterface {

    private static volatile DBInterface instance;

    private DaoMaster.OpenHelper helper;
    private DaoSession session;

    private DBInterface() {
    }

    public static DBInterface instance() {
        // The volatile field is read once into a local. The lock and the second check make sure
        // only one instance is ever built.
        DBInterface localInstance = instance;
        if (localInstance == null) {
            synchronized (DBInterface.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new DBInterface();
                }
            }
        }
        return localInstance;
    }

    /**
     * Opens the database of the account userName, closing the one open before.
     */
    public synchronized void initDBHelpForUser(Context context, String userName) {
        if (helper != null) {
            helper.close();
        }
        // A null or empty name opens "rhealth.db". The name "abc" opens "rhealth_abc.db".
        String name = TextUtils.isEmpty(userName) ? "rhealth.db" : "rhealth_" + userName + ".db";
        helper = new DaoMaster.OpenHelper(context.getApplicationContext(), name);
        // getWritableDatabase creates or upgrades the file here. With IdentityScopeType.None each
        // query builds new entity objects instead of reusing cached ones.
        session = new DaoMaster(helper.getWritableDatabase()).newSession(IdentityScopeType.None);
    }

    /**
     * Synchronized with initDBHelpForUser, so a caller never gets a session while the file is
     * being switched.
     */
    private synchronized DaoSession session() {
        // A cold start with an account already signed in does not pass through sign-in.
        if (session == null) {
            initDBHelpForUser(ApplicationLoader.applicationContext, UserSession.getInstance().getUserName());
        }
        return session;
    }

    public DaoSession openReadableDb() {
        return session();
    }

    public DaoSession openWritableDb() {
        return session();
    }

    /**
     * The account holder's own member (ISONESELF 1), or null before it is stored.
     */
    public HomeUserEntity loadMy() {
        // limit(1) keeps unique from throwing when several rows carry the flag; the first row is
        // returned.
        return openReadableDb().getHomeUserDao().queryBuilder()
                .where(HomeUserDao.Properties.isOnlySelf.eq(1)).limit(1).unique();
    }

    public boolean hasMyInfo() {
        return loadMy() != null;
    }

    public HomeUserEntity loadHomeUser(String id) {
        return openReadableDb().getHomeUserDao().load(id);
    }

    public List<HomeUserEntity> loadHomeUserNotMe() {
        return openReadableDb().getHomeUserDao().queryBuilder()
                .where(HomeUserDao.Properties.isOnlySelf.notEq(1)).list();
    }

    /**
     * All members, the account holder first.
     */
    public List<HomeUserEntity> loadHomeUserByMe() {
        List<HomeUserEntity> users = new ArrayList<>();
        HomeUserEntity me = loadMy();
        if (me != null) {
            users.add(me);
        }
        // The other members follow in the order the query returns them.
        users.addAll(loadHomeUserNotMe());
        return users;
    }

    /**
     * Removes the member and its labels.
     */
    public void deleteHomeUser(final String id) {
        final DaoSession daoSession = openWritableDb();
        // Both deletes commit together or not at all.
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                daoSession.getHomeUserDao().deleteByKey(id);
                // Deletes in SQL without touching cached entities; with the None scope there are
                // none to detach.
                daoSession.getUserLabelDao().queryBuilder().where(HomeUserLabelDao.Properties.userId.eq(id))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
            }
        });
    }

    public void insertOrUpdateHealthInfo(HealthInfoEntity entity) {
        // A row with the same key is replaced as a whole.
        openWritableDb().getHealthInfoDao().insertOrReplace(entity);
    }
}
