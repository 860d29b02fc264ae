/*
 * Maps DeviceEntity objects to rows of the DEVICE table for greenDAO. createTable builds the
 * schema, bindValues writes an entity into an insert or update statement, and the readEntity
 * methods fill entities back from a cursor. The order of the Properties, of the columns in
 * createTable, of the bind positions and of the cursor offsets is the same in all four. A column
 * that is added or moved must therefore change all four together. After an insert, the new row id
 * is written back into the entity.
 */
package com.welritor.rhealth.library.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.rhealth.db.dao.DaoMaster;
import com.welritor.rhealth.library.db.entity.DeviceEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for DeviceEntity rows in table DEVICE, keyed by an auto-incremented Long id.
 */
public class DeviceDao extends AbstractDao<DeviceEntity, Long> {

    public static final String TABLENAME = "DEVICE";

    /**
     * A Property's ordinal i is its column's place in the row: bind position i + 1, and cursor
     * offset plus i.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property DeviceName = new Property(3, String.class, "deviceName", false, "DEVICE_NAME");
        public final static Property DeviceAddress = new Property(4, String.class, "deviceAddress", false, "DEVICE_ADDRESS");
        /**
         * Group and Type are primitive ints, so their columns are NOT NULL and are read with
         * getInt without a null check.
         */
        public final static Property Group = new Property(5, int.class, "group", false, "GROUP");
        public final static Property Type = new Property(6, int.class, "type", false, "TYPE");
        public final static Property UserDate = new Property(7, Long.class, "userDate", false, "USER_DATE");
    }

    public DeviceDao(DaoConfig config) {
        super(config);
    }

    public DeviceDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS DEVICE, so it
        // can run on a database that already has the table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column names are quoted, which lets GROUP, an SQL keyword, serve as a column name.
        db.execSQL("CREATE TABLE " + constraint + "DEVICE ('_id' INTEGER PRIMARY KEY AUTOINCREMENT,'KEY' TEXT,'NAME' TEXT,'DEVICE_NAME' TEXT,'DEVICE_ADDRESS' TEXT,'GROUP' INTEGER NOT NULL,'TYPE' INTEGER NOT NULL,'USER_DATE' INTEGER);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DeviceEntity entity) {
        // Cleared first because the statement is reused. A null id or userDate is then left
        // unbound, which SQLite reads as NULL, instead of keeping the previous entity's value.
        stmt.clearBindings();
        // A null id stays NULL, so SQLite picks the next one.
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        DaoMaster.bindString(stmt, 2, entity.getKey());
        DaoMaster.bindString(stmt, 3, entity.getName());
        DaoMaster.bindString(stmt, 4, entity.getDeviceName());
        DaoMaster.bindString(stmt, 5, entity.getDeviceAddress());
        stmt.bindLong(6, entity.getGroup());
        stmt.bindLong(7, entity.getType());
        if (entity.getUserDate() != null) {
            stmt.bindLong(8, entity.getUserDate());
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // The key is the _id column at the given offset; a NULL there gives a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected DeviceEntity readEntity(Cursor cursor, int offset) {
        DeviceEntity entity = new DeviceEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, DeviceEntity entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setKey(cursor.getString(offset + 1));
        entity.setName(cursor.getString(offset + 2));
        entity.setDeviceName(cursor.getString(offset + 3));
        entity.setDeviceAddress(cursor.getString(offset + 4));
        entity.setGroup(cursor.getInt(offset + 5));
        entity.setType(cursor.getInt(offset + 6));
        entity.setUserDate(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
    }

    @Override
    protected Long updateKeyAfterInsert(DeviceEntity entity, long rowId) {
        // Copies SQLite's row id into the entity, so the object in memory carries the key of the
        // row just inserted.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(DeviceEntity entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // True lets greenDAO update existing rows of this entity, matched by id.
        return true;
    }
}
