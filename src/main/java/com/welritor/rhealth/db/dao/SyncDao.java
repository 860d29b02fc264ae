/*
 * Maps SyncEntity objects to the SYNC_DATE table through greenDAO, keyed by a text id the caller
 * supplies rather than a SQLite row id. The static createTable, dropTable and upgradeTable calls
 * manage the schema. The AbstractDao base class calls the overridden hooks to bind an entity into
 * a statement and to read rows back from a cursor. Bind positions 1 to 4 in bindValues and cursor
 * offsets 0 to 3 in readEntity both follow the column order of the CREATE TABLE statement, so all
 * three must change together.
 */
package com.welritor.rhealth.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.rhealth.db.entities.SyncEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class SyncDao extends AbstractDao<SyncEntity, String> {

    public static final String TABLENAME = "SYNC_DATE";

    /**
     * Properties of entity SyncEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "_id");
        public final static Property key = new Property(1, String.class, "key", false, "KEY");
        public final static Property updated = new Property(2, String.class, "updated", false, "UPDATED");
        public final static Property progress = new Property(3, Integer.class, "progress", false, "PROGRESS");
    }

    public SyncDao(DaoConfig config) {
        super(config);
    }

    public SyncDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // KEY is UNIQUE, so a second row with the same KEY but a different _id fails with a
        // constraint error. With ifNotExists false, calling this on an existing table throws.
        db.execSQL("CREATE TABLE " + constraint + "SYNC_DATE ('_id' TEXT PRIMARY KEY,'KEY' TEXT NOT NULL UNIQUE,'UPDATED' INTEGER NOT NULL,'PROGRESS' INTEGER);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_KEY ON SYNC_DATE (KEY);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "SYNC_DATE";
        db.execSQL(sql);
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A database at version 43 or lower loses every SYNC_DATE row, because the table is
        // dropped if present and then recreated. The create cannot collide because the drop has
        // just run, and later versions leave the table untouched.
        if (oldVersion <= 43) {
            SyncDao.dropTable(db, true);
            SyncDao.createTable(db, false);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, SyncEntity entity) {
        // Clearing first keeps values from the previous entity out of a reused compiled statement.
        stmt.clearBindings();

        stmt.bindString(1, entity.getId());
        stmt.bindString(2, entity.getKey());
        stmt.bindLong(3, entity.getUpdated());

        stmt.bindLong(4, entity.getProgress());
    }

    /**
     * @inheritdoc
     */
    @Override
    protected String readKey(Cursor cursor, int offset) {
        // Offset 0 is the _id column, and a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected SyncEntity readEntity(Cursor cursor, int offset) {
        SyncEntity entity = new SyncEntity();
        entity.setId(cursor.getString(offset + 0));
        entity.setKey(cursor.getString(offset + 1));
        entity.setUpdated(cursor.getLong(offset + 2));
        entity.setProgress(cursor.getInt(offset + 3));
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void readEntity(Cursor cursor, SyncEntity entity, int offset) {
        entity.setId(cursor.getString(offset + 0));
        entity.setKey(cursor.getString(offset + 1));
        entity.setUpdated(cursor.getLong(offset + 2));
        entity.setProgress(cursor.getInt(offset + 3));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected String updateKeyAfterInsert(SyncEntity entity, long rowId) {
        // The primary key is the entity's own text id, so the SQLite row id is ignored and the id
        // already on the entity is returned unchanged.
        return entity.getId();
    }

    /**
     * @inheritdoc
     */
    @Override
    protected String getKey(SyncEntity entity) {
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
