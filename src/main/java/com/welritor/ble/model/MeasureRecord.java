/*
 * Holds one measurement as text values keyed by type code, such as "GLU", plus the device's
 * save-date string.
 */
package com.welritor.ble.model;

import java.util.HashMap;

public class MeasureRecord {
    /**
     * putValue replaces any earlier value for the same code, and getValue returns null for a code
     * never put.
     */
    private HashMap<String, String> values = new HashMap<>();
    private String saveDate;

    public String getValue(String typeCode) {
        return this.values.get(typeCode);
    }

    public String getSaveDate() {
        return saveDate;
    }

    public void putValue(String typeCode, String value) {
        values.put(typeCode, value);
    }


    public void setDeviceCode(String code) {

    }

    public void setSaveDate(String saveDate) {
        this.saveDate = saveDate;
    }
}
