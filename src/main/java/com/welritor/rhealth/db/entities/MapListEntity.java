package com.welritor.rhealth.db.entities;

/**
 * An entry that a MapList stores under its own key.
 */
public abstract class MapListEntity {

    public abstract String getKey();
}
