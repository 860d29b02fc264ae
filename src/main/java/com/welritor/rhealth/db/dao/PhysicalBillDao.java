/*
 * Maps PhysicalBillEntity exam reports to PHYSICAL_BILL rows for greenDAO, keyed by the report's
 * text GUID. All four columns are text. Only GUID is bound with stmt.bindString directly, so it
 * alone must be set before saving; the other three go through DaoMaster.bindString.
 */
package com.welritor.rhealth.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.rhealth.db.entities.PhysicalBillEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for PhysicalBillEntity rows in table PHYSICAL_BILL, keyed by the report guid.
 */
public class PhysicalBillDao extends AbstractDao<PhysicalBillEntity, String> {

    public static final String TABLENAME = "PHYSICAL_BILL";

    public static class Properties {
        public final static Property guid = new Property(0, String.class, "guid", true, "GUID");
        public final static Property userGuid = new Property(1, String.class, "userGuid", false, "USERGUID");
        public final static Property billNo = new Property(2, String.class, "billNo", false, "BILLNO");
        /**
         * createDate is a String stored in a TEXT column, unlike the INTEGER seconds in
         * HEALTH_INFO. Ordering by this property therefore compares text, which follows time order
         * only when every value has the same fixed-width layout.
         */
        public final static Property createDate = new Property(3, String.class, "createDate", false, "CREATEDATE");
    }

    public PhysicalBillDao(DaoConfig config) {
        super(config);
    }

    public PhysicalBillDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // USERGUID has no index, so loading one user's reports scans the whole table.
        db.execSQL("CREATE TABLE " + constraint + "PHYSICAL_BILL ('GUID' TEXT PRIMARY KEY NOT NULL,'USERGUID' TEXT,'BILLNO' TEXT,'CREATEDATE' TEXT);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PhysicalBillEntity entity) {
        // Clearing resets every parameter to NULL before binding, so nothing from the previous
        // entity is left on the reused statement.
        stmt.clearBindings();
        stmt.bindString(1, entity.getGuid());
        DaoMaster.bindString(stmt, 2, entity.getUserGuid());
        DaoMaster.bindString(stmt, 3, entity.getBillNo());
        DaoMaster.bindString(stmt, 4, entity.getCreateDate());
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    protected PhysicalBillEntity readEntity(Cursor cursor, int offset) {
        PhysicalBillEntity entity = new PhysicalBillEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, PhysicalBillEntity entity, int offset) {
        entity.setGuid(cursor.getString(offset));
        entity.setUserGuid(cursor.getString(offset + 1));
        entity.setBillNo(cursor.getString(offset + 2));
        entity.setCreateDate(cursor.getString(offset + 3));
    }

    @Override
    protected String updateKeyAfterInsert(PhysicalBillEntity entity, long rowId) {
        // The key is the report's guid; rowId is ignored because GUID, not the row id, is the
        // primary key.
        return entity.getGuid();
    }

    @Override
    protected String getKey(PhysicalBillEntity entity) {
        return entity != null ? entity.getGuid() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
