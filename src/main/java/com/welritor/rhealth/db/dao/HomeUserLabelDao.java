/*
 * Maps HomeUserLabelEntity objects, one per attribute of a family member, to HOME_USER_LABEL rows
 * for greenDAO, keyed by the text GUID. Only the guid is bound with stmt.bindString directly;
 * user, key and value go through DaoMaster.bindString, and the update date is bound only when
 * present.
 */
package com.welritor.rhealth.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.rhealth.db.entities.HomeUserLabelEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for HomeUserLabelEntity rows in table HOME_USER_LABEL, keyed by the label's guid.
 */
public class HomeUserLabelDao extends AbstractDao<HomeUserLabelEntity, String> {

    public static final String TABLENAME = "HOME_USER_LABEL";

    public static class Properties {
        public final static Property guid = new Property(0, String.class, "guid", true, "GUID");
        public final static Property userId = new Property(1, String.class, "userId", false, "USERID");
        public final static Property key = new Property(2, String.class, "key", false, "KEY");
        public final static Property value = new Property(3, String.class, "value", false, "VALUE");
        public final static Property updatedate = new Property(4, Long.class, "updatedate", false, "UPDATEDATE");
    }

    public HomeUserLabelDao(DaoConfig config) {
        super(config);
    }

    public HomeUserLabelDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "HOME_USER_LABEL ('GUID' TEXT PRIMARY KEY NOT NULL,'USERID' TEXT,'KEY' TEXT,'VALUE' TEXT,'UPDATEDATE' INTEGER);");
        // The USERID index lets all labels of one member be loaded without scanning the table;
        // with ifNotExists true it is created only if it is missing, like the table.
        db.execSQL("CREATE INDEX " + constraint + "IDX_HOME_USER_LABEL_USERID ON HOME_USER_LABEL (USERID);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, HomeUserLabelEntity entity) {
        // Clearing first matters because the statement is reused: a label with no updatedate would
        // otherwise keep the last bound value instead of NULL.
        stmt.clearBindings();
        // A label built with the Builder but without withAutoGuid has a null guid, and bindString
        // then throws IllegalArgumentException, so the guid must be set before the label is saved.
        stmt.bindString(1, entity.getGuid());
        DaoMaster.bindString(stmt, 2, entity.getUserId());
        DaoMaster.bindString(stmt, 3, entity.getKey());
        DaoMaster.bindString(stmt, 4, entity.getValue());
        if (entity.getUpdatedate() != null) {
            stmt.bindLong(5, entity.getUpdatedate());
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    protected HomeUserLabelEntity readEntity(Cursor cursor, int offset) {
        HomeUserLabelEntity entity = new HomeUserLabelEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, HomeUserLabelEntity entity, int offset) {
        entity.setGuid(cursor.getString(offset));
        entity.setUserId(cursor.getString(offset + 1));
        entity.setKey(cursor.getString(offset + 2));
        entity.setValue(cursor.getString(offset + 3));
        // Only the date needs an isNull check, because getLong would turn NULL into 0; the text
        // columns already come back from getString as null.
        entity.setUpdatedate(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
    }

    @Override
    protected String updateKeyAfterInsert(HomeUserLabelEntity entity, long rowId) {
        // Returns the guid unchanged and ignores rowId, since the key is the text GUID column.
        return entity.getGuid();
    }

    @Override
    protected String getKey(HomeUserLabelEntity entity) {
        return entity != null ? entity.getGuid() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
