/*
 * Maps PhysicalBillResultEntity values, one indicator result each, to PHYSICAL_BILL_RESULT rows
 * for greenDAO, keyed by the text GUID. BILLGUID holds the guid of the PHYSICAL_BILL report a
 * result belongs to, so a report's results are found by filtering on Properties.billGuid.
 */
package com.welritor.rhealth.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.rhealth.db.entities.PhysicalBillResultEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for PhysicalBillResultEntity rows in table PHYSICAL_BILL_RESULT, keyed by the result guid.
 */
public class PhysicalBillResultDao extends AbstractDao<PhysicalBillResultEntity, String> {

    public static final String TABLENAME = "PHYSICAL_BILL_RESULT";

    public static class Properties {
        public final static Property guid = new Property(0, String.class, "guid", true, "GUID");
        public final static Property billGuid = new Property(1, String.class, "billGuid", false, "BILLGUID");
        public final static Property key = new Property(2, String.class, "key", false, "KEY");
        public final static Property value = new Property(3, String.class, "value", false, "VALUE");
    }

    public PhysicalBillResultDao(DaoConfig config) {
        super(config);
    }

    public PhysicalBillResultDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The schema declares no foreign key or cascade. SQLite does not check that BILLGUID names
        // an existing report, and deleting a report leaves its result rows until they are deleted
        // separately.
        db.execSQL("CREATE TABLE " + constraint + "PHYSICAL_BILL_RESULT ('GUID' TEXT PRIMARY KEY NOT NULL,'BILLGUID' TEXT,'KEY' TEXT,'VALUE' TEXT);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PhysicalBillResultEntity entity) {
        stmt.clearBindings();
        // stmt.bindString throws IllegalArgumentException on null, so every result needs its guid
        // before being saved; the nullable columns use DaoMaster.bindString instead.
        stmt.bindString(1, entity.getGuid());
        DaoMaster.bindString(stmt, 2, entity.getBillGuid());
        DaoMaster.bindString(stmt, 3, entity.getKey());
        DaoMaster.bindString(stmt, 4, entity.getValue());
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    protected PhysicalBillResultEntity readEntity(Cursor cursor, int offset) {
        PhysicalBillResultEntity entity = new PhysicalBillResultEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, PhysicalBillResultEntity entity, int offset) {
        // Offsets 0 to 3 follow the Properties ordinals, and a NULL text column comes back from
        // getString as null.
        entity.setGuid(cursor.getString(offset));
        entity.setBillGuid(cursor.getString(offset + 1));
        entity.setKey(cursor.getString(offset + 2));
        entity.setValue(cursor.getString(offset + 3));
    }

    @Override
    protected String updateKeyAfterInsert(PhysicalBillResultEntity entity, long rowId) {
        // Returns the guid; rowId is not used, since the text GUID is the primary key.
        return entity.getGuid();
    }

    @Override
    protected String getKey(PhysicalBillResultEntity entity) {
        return entity != null ? entity.getGuid() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
