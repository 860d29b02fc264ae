/*
 * Stores form data as two insertion-ordered levels: item ids map to BillItemData, and each
 * BillItemData maps string keys to string values. Callers fill it with put or putAll and read it
 * back through getItemData or the live map from getItemMap. Iteration follows the order in which
 * items were first added.
 */
package com.welritor.rhealth.library.model;

import java.util.LinkedHashMap;

/**
 * 体检表数据
 */

public class PhysicalBillData {

    private LinkedHashMap<Integer, BillItemData> itemMap;

    public PhysicalBillData() {
        itemMap = new LinkedHashMap<>();
    }

    public void clear() {
        itemMap.clear();
    }

    public BillItemData getItemData(int itemId) {
        // Returns null when no item has this id.
        return itemMap.get(itemId);
    }

    public LinkedHashMap<Integer, BillItemData> getItemMap() {
        return itemMap;
    }

    public void put(Integer key, BillItemData value) {
        itemMap.put(key, value);
    }

    public void putAll(LinkedHashMap<Integer, BillItemData> map) {
        itemMap.putAll(map);
    }

    public void setItemMap(LinkedHashMap<Integer, BillItemData> itemMap) {
        // Keeps the given map itself, so later changes the caller makes to that map show up here.
        this.itemMap = itemMap;
    }

    public int size() {
        return itemMap.size();
    }

    public static class BillItemData {
        private LinkedHashMap<String, String> valueMap;

        public BillItemData() {
            valueMap = new LinkedHashMap<>();
        }

        public LinkedHashMap<String, String> getValueMap() {
            return valueMap;
        }

        public void put(String key, String value) {
            valueMap.put(key, value);
        }

        public void setValueMap(LinkedHashMap<String, String> map) {
            valueMap = map;
        }

    }
}
