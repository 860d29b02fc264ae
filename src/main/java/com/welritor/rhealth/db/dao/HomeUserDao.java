/*
 * Maps HomeUserEntity objects to HOME_USER rows for greenDAO, keyed by the text ID column.
 * bindValues and readEntity use the column order of Properties, with bind positions shifted by one
 * because they count from 1.
 */
package com.welritor.rhealth.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welritor.rhealth.db.entities.HomeUserEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for HomeUserEntity rows in table HOME_USER, keyed by the member id the server gives.
 */
public class HomeUserDao extends AbstractDao<HomeUserEntity, String> {

    public static final String TABLENAME = "HOME_USER";

    public static class Properties {
        public final static Property id = new Property(0, String.class, "id", true, "ID");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property relationShip = new Property(2, String.class, "relationShip", false, "RELATIONSHIP");
        /**
         * The Java name isOnlySelf is stored in the column ISONESELF, so raw SQL must use
         * ISONESELF rather than a name derived from the field.
         */
        public final static Property isOnlySelf = new Property(3, int.class, "isOnlySelf", false, "ISONESELF");
        public final static Property updated = new Property(4, Long.class, "updated", false, "UPDATED");
    }

    public HomeUserDao(DaoConfig config) {
        super(config);
    }

    public HomeUserDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ISONESELF is NOT NULL and the field is a primitive int, so it is always bound; an entity
        // that never set it is stored as 0.
        db.execSQL("CREATE TABLE " + constraint + "HOME_USER ('ID' TEXT PRIMARY KEY NOT NULL,'NAME' TEXT,'RELATIONSHIP' TEXT,'ISONESELF' INTEGER NOT NULL,'UPDATED' INTEGER);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, HomeUserEntity entity) {
        stmt.clearBindings();
        // SQLiteStatement.bindString throws IllegalArgumentException on null, so an entity must
        // have its id set before it is inserted or updated.
        stmt.bindString(1, entity.getId());
        DaoMaster.bindString(stmt, 2, entity.getName());
        DaoMaster.bindString(stmt, 3, entity.getRelationShip());
        stmt.bindLong(4, entity.getIsOnlySelf());
        if (entity.getUpdated() != null) {
            // A null updated is left unbound and stays NULL after clearBindings; readEntity turns
            // that back into null rather than 0.
            stmt.bindLong(5, entity.getUpdated());
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    protected HomeUserEntity readEntity(Cursor cursor, int offset) {
        HomeUserEntity entity = new HomeUserEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, HomeUserEntity entity, int offset) {
        entity.setId(cursor.getString(offset));
        entity.setName(cursor.getString(offset + 1));
        entity.setRelationShip(cursor.getString(offset + 2));
        // getInt would read a NULL as 0, but the column cannot hold NULL, so no isNull check is
        // needed here.
        entity.setIsOnlySelf(cursor.getInt(offset + 3));
        entity.setUpdated(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
    }

    @Override
    protected String updateKeyAfterInsert(HomeUserEntity entity, long rowId) {
        return entity.getId();
    }

    @Override
    protected String getKey(HomeUserEntity entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
