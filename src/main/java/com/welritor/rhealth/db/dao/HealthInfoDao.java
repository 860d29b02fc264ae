/*
 * Maps HealthInfoEntity objects to HEALTH_INFO rows and back for greenDAO. createTable defines the
 * schema and an index, bindValues writes an entity's fields into the reused insert or update
 * statement in column order, and the readEntity pair fills an entity from a cursor row starting at
 * a given column offset. The text guid is the primary key, so greenDAO's lookups and identity
 * cache use it, not SQLite's row id.
 */
package com.welritor.rhealth.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.rhealth.db.entities.HealthInfoEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for HealthInfoEntity rows in table HEALTH_INFO, keyed by the entity's guid. Dates are in
 * seconds; CREATE_FILTER is the creation day as yyyy-MM-dd.
 */
public class HealthInfoDao extends AbstractDao<HealthInfoEntity, String> {

    public static final String TABLENAME = "HEALTH_INFO";

    /**
     * Ordinals match the cursor offsets in readEntity and, plus one, the bind positions.
     */
    public static class Properties {
        public final static Property guid = new Property(0, String.class, "guid", true, "GUID");
        public final static Property userId = new Property(1, String.class, "userId", false, "USERID");
        public final static Property healthtype = new Property(2, String.class, "healthtype", false, "HEALTHTYPE");
        public final static Property key = new Property(3, String.class, "key", false, "KEY");
        public final static Property value = new Property(4, String.class, "value", false, "VALUE");
        public final static Property unit = new Property(5, String.class, "unit", false, "UNIT");
        public final static Property createdate = new Property(6, Long.class, "createdate", false, "CREATEDATE");
        public final static Property updatedate = new Property(7, Long.class, "updatedate", false, "UPDATEDATE");
        public final static Property createFilter = new Property(8, String.class, "createFilter", false, "CREATE_FILTER");
    }

    public HealthInfoDao(DaoConfig config) {
        super(config);
    }

    public HealthInfoDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards both the table and the index. With ifNotExists true, both
        // statements do nothing on an existing schema; with false, the first one fails if the
        // table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "HEALTH_INFO ('GUID' TEXT PRIMARY KEY NOT NULL,'USERID' TEXT,'HEALTHTYPE' TEXT,'KEY' TEXT,'VALUE' TEXT,'UNIT' TEXT,'CREATEDATE' INTEGER,'UPDATEDATE' INTEGER,'CREATE_FILTER' TEXT);");
        // The composite index serves lookups of one user's readings for one key, ordered or ranged
        // by CREATEDATE. SQLite uses it only when the leading USERID column is constrained, so a
        // query on KEY alone gets no help from it.
        db.execSQL("CREATE INDEX " + constraint + "IDX_HEALTH_INFO_USER_KEY ON HEALTH_INFO (USERID, KEY, CREATEDATE);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, HealthInfoEntity entity) {
        // The statement is reused, and clearing resets every parameter to NULL. Without it, a null
        // createdate or updatedate, which is simply left unbound, would keep the previous entity's
        // value.
        stmt.clearBindings();
        // getGuid and getUserId never return null.
        stmt.bindString(1, entity.getGuid());
        stmt.bindString(2, entity.getUserId());
        DaoMaster.bindString(stmt, 3, entity.getHealthtype());
        DaoMaster.bindString(stmt, 4, entity.getKey());
        DaoMaster.bindString(stmt, 5, entity.getValue());
        DaoMaster.bindString(stmt, 6, entity.getUnit());
        if (entity.getCreatedate() != null) {
            stmt.bindLong(7, entity.getCreatedate());
        }
        if (entity.getUpdatedate() != null) {
            stmt.bindLong(8, entity.getUpdatedate());
        }
        DaoMaster.bindString(stmt, 9, entity.getCreateFilter());
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    protected HealthInfoEntity readEntity(Cursor cursor, int offset) {
        HealthInfoEntity entity = new HealthInfoEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, HealthInfoEntity entity, int offset) {
        entity.setGuid(cursor.getString(offset));
        entity.setUserId(cursor.getString(offset + 1));
        entity.setHealthtype(cursor.getString(offset + 2));
        entity.setKey(cursor.getString(offset + 3));
        entity.setValue(cursor.getString(offset + 4));
        entity.setUnit(cursor.getString(offset + 5));
        // getLong reads NULL as 0, so the isNull check is what keeps a missing date null: a row
        // with CREATEDATE NULL yields createdate null, not 0L.
        entity.setCreatedate(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setUpdatedate(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setCreateFilter(cursor.getString(offset + 8));
    }

    @Override
    protected String updateKeyAfterInsert(HealthInfoEntity entity, long rowId) {
        // Returns the entity's own guid and ignores rowId, since the GUID column is the primary
        // key, not the row id.
        return entity.getGuid();
    }

    @Override
    protected String getKey(HealthInfoEntity entity) {
        return entity != null ? entity.getGuid() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
