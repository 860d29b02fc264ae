/*
 * Holds three health type strings for a user together with a creation time. Every new instance
 * gets a random guid, and setGuid can replace it with an existing one.
 */
package com.welritor.rhealth.db.entities;

import com.welritor.rhealth.library.util2.UuidGenerator;

public class HealthTypeEntity {

    private String guid;// ID

    private String userId;// 用户ID

    private String firstHealthType;// 健康分类1

    private String secondHealthType;// 健康分类2

    private String thirdHealthType;// 健康分类3

    /**
     * A boxed Long that stays null until setCreateTime is called.
     */
    private Long createTime;// 创建时间

    /**
     * The guid is generated here, so an entity later filled from stored data carries a random id
     * until setGuid overwrites it.
     */
    public HealthTypeEntity() {
        guid = UuidGenerator.randomUuid();
    }

    public Long getCreateTime() {
        return createTime;
    }

    public String getFirstHealthType() {
        return firstHealthType;
    }

    public String getGuid() {
        return guid;
    }

    public String getSecondHealthType() {
        return secondHealthType;
    }

    public String getThirdHealthType() {
        return thirdHealthType;
    }

    public String getUserId() {
        return userId;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setFirstHealthType(String firstHealthType) {
        this.firstHealthType = firstHealthType;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setSecondHealthType(String secondHealthType) {
        this.secondHealthType = secondHealthType;
    }

    public void setThirdHealthType(String thirdHealthType) {
        this.thirdHealthType = thirdHealthType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
