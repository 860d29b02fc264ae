/*
 * Maps AdviceEntity to the ADVICE table for greenDAO. The Properties ordinals, the column order in
 * createTable, the bind indexes (one higher) and the cursor offsets all follow the same
 * eight-column order. Adding or moving a column therefore means changing all four together. The
 * key is the text GUID, not the SQLite row id.
 */
package com.welritor.rhealth.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.rhealth.db.entities.AdviceEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for AdviceEntity rows in table ADVICE, keyed by the advice guid.
 */
public class AdviceDao extends AbstractDao<AdviceEntity, String> {

    public static final String TABLENAME = "ADVICE";

    public static class Properties {
        /**
         * The Property arguments are ordinal, Java type, property name, primary-key flag and
         * column name; only guid is the primary key.
         */
        public final static Property guid = new Property(0, String.class, "guid", true, "GUID");
        public final static Property physicalGuid = new Property(1, String.class, "physicalGuid", false, "PHYSICALGUID");
        public final static Property suggest = new Property(2, String.class, "suggest", false, "SUGGEST");
        public final static Property diet = new Property(3, String.class, "diet", false, "DIET");
        public final static Property nutrition = new Property(4, String.class, "nutrition", false, "NUTRITION");
        public final static Property createDate = new Property(5, String.class, "createDate", false, "CREATEDATE");
        /**
         * Long rather than long, so a missing value can be stored as NULL.
         */
        public final static Property updated = new Property(6, Long.class, "updated", false, "UPDATED");
        public final static Property note = new Property(7, String.class, "note", false, "NOTE");
    }

    public AdviceDao(DaoConfig config) {
        super(config);
    }

    public AdviceDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // DaoMaster.onUpgrade passes true, so an existing table and its rows are kept.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "ADVICE ('GUID' TEXT PRIMARY KEY NOT NULL,'PHYSICALGUID' TEXT,'SUGGEST' TEXT,'DIET' TEXT,'NUTRITION' TEXT,'CREATEDATE' TEXT,'UPDATED' INTEGER,'NOTE' TEXT);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AdviceEntity entity) {
        // The statement is reused, so the bindings are cleared first. A null field then leaves its
        // parameter NULL instead of carrying the previous row's value.
        stmt.clearBindings();
        // Bound directly rather than through DaoMaster.bindString, so guid must be set before
        // insert or update.
        stmt.bindString(1, entity.getGuid());
        DaoMaster.bindString(stmt, 2, entity.getPhysicalGuid());
        DaoMaster.bindString(stmt, 3, entity.getSuggest());
        DaoMaster.bindString(stmt, 4, entity.getDiet());
        DaoMaster.bindString(stmt, 5, entity.getNutrition());
        DaoMaster.bindString(stmt, 6, entity.getCreateDate());
        // A null updated is left unbound and stored as NULL.
        if (entity.getUpdated() != null) {
            stmt.bindLong(7, entity.getUpdated());
        }
        DaoMaster.bindString(stmt, 8, entity.getNote());
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        // A NULL key reads as null.
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    protected AdviceEntity readEntity(Cursor cursor, int offset) {
        AdviceEntity entity = new AdviceEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, AdviceEntity entity, int offset) {
        // getString returns null for a NULL column, so the text fields need no isNull check.
        entity.setGuid(cursor.getString(offset));
        entity.setPhysicalGuid(cursor.getString(offset + 1));
        entity.setSuggest(cursor.getString(offset + 2));
        entity.setDiet(cursor.getString(offset + 3));
        entity.setNutrition(cursor.getString(offset + 4));
        entity.setCreateDate(cursor.getString(offset + 5));
        // Checked first because getLong would read NULL as 0; here a NULL UPDATED stays null.
        entity.setUpdated(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setNote(cursor.getString(offset + 7));
    }

    @Override
    protected String updateKeyAfterInsert(AdviceEntity entity, long rowId) {
        // The row id is ignored, since the key is the guid the entity already holds.
        return entity.getGuid();
    }

    @Override
    protected String getKey(AdviceEntity entity) {
        return entity != null ? entity.getGuid() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Rows can be updated in place by key.
        return true;
    }
}
