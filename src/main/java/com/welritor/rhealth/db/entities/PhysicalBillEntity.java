package com.welritor.rhealth.db.entities;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * One exam report of a user, as GetPhysicalListFromUser lists them.
 */
public class PhysicalBillEntity {

    private String guid;// 体检单ID
    private String userGuid;// 用户ID
    private String billNo;// 体检单号
    private String createDate;// 体检时间

    public PhysicalBillEntity() {
    }

    /**
     * Reads GUID, BILLNO and CREATEDATE; the user is set by the caller.
     */
    public PhysicalBillEntity(JsonNode node) {
        guid = node.get("GUID").asText();
        billNo = node.get("BILLNO").asText();
        createDate = node.get("CREATEDATE").asText();
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
