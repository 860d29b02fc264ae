/*
 * Holds one attribute of a family member as a key/value pair with its own guid. It is filled from
 * a server JSON node, from a cursor by HomeUserLabelDao, or through the Builder. The attribute
 * name is what it returns as its MapListEntity key.
 */
package com.welritor.rhealth.db.entities;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.rhealth.library.util2.UuidGenerator;

/**
 * One attribute (AVATAR, SEX, BIRTHDAY, HEIGHT...) of a family member.
 */
public class HomeUserLabelEntity extends MapListEntity {

    private String guid;// ID
    private String userId;// 用户ID
    private String key;// 属性名
    private String value;// 属性值
    private Long updatedate;// 同步日期

    public HomeUserLabelEntity() {
    }

    /**
     * A label from the "JSON" array of a member that SynchronizeFamilyUserInfo returns.
     */
    public HomeUserLabelEntity(JsonNode node) {
        // Jackson's get returns null for a missing field, so a node lacking any of these five
        // fields throws NullPointerException. The node's UPDATED field goes into updatedate, and
        // asLong gives 0 for text that is not a number.
        guid = node.get("GUID").asText();
        userId = node.get("USERID").asText();
        key = node.get("KEY").asText();
        value = node.get("VALUE").asText();
        updatedate = node.get("UPDATED").asLong();
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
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

    public Long getUpdatedate() {
        return updatedate;
    }

    public void setUpdatedate(Long updatedate) {
        this.updatedate = updatedate;
    }

    /**
     * Sets only guid, key and value; userId and updatedate stay null until they are set on the
     * built entity.
     */
    public static class Builder {
        private String guid;
        private String key;
        private String value;

        public HomeUserLabelEntity build() {
            // Each call makes a new entity with the stored guid, so two builds without a fresh
            // withAutoGuid share a guid, and the second insert breaks the GUID primary key.
            HomeUserLabelEntity entity = new HomeUserLabelEntity();
            entity.setGuid(guid);
            entity.setKey(key);
            entity.setValue(value);
            return entity;
        }

        public Builder buildKey(String key) {
            this.key = key;
            return this;
        }

        public Builder buildValue(String value) {
            this.value = value;
            return this;
        }

        public Builder withAutoGuid() {
            this.guid = UuidGenerator.randomUuid();
            return this;
        }
    }
}
