package com.welritor.rhealth.db.entities;

import java.util.LinkedHashMap;

/**
 * Entries by key, in the order they were put.
 */
public class MapList<T extends MapListEntity> extends LinkedHashMap<String, T> {
}
