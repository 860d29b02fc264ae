/*
 * Maps UserProfile key/value rows to the UserProfile table through greenDAO, with a Long primary
 * key that SQLite assigns by AUTOINCREMENT. Each row ties one KEY and VALUE pair to a USERID, and
 * the USERID index serves lookups of all pairs for one user. The AbstractDao base class calls
 * bindValues when writing and readKey and readEntity when loading. After an insert it calls
 * updateKeyAfterInsert to copy the new row id back into the entity.
 */
package com.welritor.rhealth.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.rhealth.db.entities.UserProfile;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class UserProfileDao extends AbstractDao<UserProfile, Long> {

    public static final String TABLENAME = "UserProfile";

    /**
     * Properties of entity UserProfile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property userid = new Property(1, Long.class, "userid", false, "USERID");
        public final static Property key = new Property(2, String.class, "key", false, "KEY");
        public final static Property value = new Property(3, String.class, "value", false, "VALUE");
    }

    public UserProfileDao(DaoConfig config) {
        super(config);
    }

    public UserProfileDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No column but _id is unique, so the schema itself allows several rows with the same
        // USERID and KEY.
        db.execSQL("CREATE TABLE " + constraint + "'UserProfile' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'USERID' INTEGER NOT NULL ,'KEY' TEXT NOT NULL,'VALUE' TEXT NOT NULL);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_UserProfile_USERID ON UserProfile (USERID);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'UserProfile'";
        db.execSQL(sql);
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

        // For databases older than version 38, this table is emptied and rebuilt. Version 38 and
        // later keep it as it is.
        if (oldVersion < 38) {
            UserProfileDao.dropTable(db, true);
            UserProfileDao.createTable(db, false);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserProfile entity) {
        stmt.clearBindings();

        // A null id leaves slot 1 unbound, which binds NULL after clearBindings, so SQLite picks
        // the next AUTOINCREMENT value on insert. A non-null id addresses that exact row.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // getUserId is unboxed by bindLong, so it must not return null. KEY and VALUE are NOT NULL
        // columns, and bindString needs non-null strings for them.
        stmt.bindLong(2, entity.getUserId());
        stmt.bindString(3, entity.getKey());
        stmt.bindString(4, entity.getValue());
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected UserProfile readEntity(Cursor cursor, int offset) {
        UserProfile entity = new UserProfile();
        // _id is read null-safely to mirror bindValues, while USERID, KEY and VALUE are NOT NULL
        // columns and are read directly.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setKey(cursor.getString(offset + 2));
        entity.setValue(cursor.getString(offset + 3));
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void readEntity(Cursor cursor, UserProfile entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setKey(cursor.getString(offset + 2));
        entity.setValue(cursor.getString(offset + 3));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(UserProfile entity, long rowId) {
        // Example: an insert that SQLite places at row 12 sets the entity's id to 12 and returns
        // 12, so later updates and deletes address that row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long getKey(UserProfile entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
