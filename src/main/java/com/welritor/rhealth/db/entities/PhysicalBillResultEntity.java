package com.welritor.rhealth.db.entities;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * One measured value (an indicator code and its value) of an exam report.
 */
public class PhysicalBillResultEntity {

    private String guid;// ID
    private String billGuid;// 体检单ID
    private String key;// 指标
    private String value;// 结果

    public PhysicalBillResultEntity() {
    }

    /**
     * Reads GUID, PHYSICALGUID (the report), KEY and VALUE, as GetPhysicalDataFromPhyGuId returns
     * them.
     */
    public PhysicalBillResultEntity(JsonNode node) {
        guid = node.get("GUID").asText();
        billGuid = node.get("PHYSICALGUID").asText();
        key = node.get("KEY").asText();
        value = node.get("VALUE").asText();
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getBillGuid() {
        return billGuid;
    }

    public void setBillGuid(String billGuid) {
        this.billGuid = billGuid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
