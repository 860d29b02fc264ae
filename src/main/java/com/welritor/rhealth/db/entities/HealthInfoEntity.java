/*
 * Holds one health measurement for a user: a category, a key and value with a unit, creation and
 * sync times, and a createFilter text derived from the creation time. The JsonNode constructor
 * builds one from a server record and computes createFilter itself. The nested Builder assembles
 * one locally and leaves createFilter to be set separately unless withCreateAndFrilter is used.
 * getKey overrides a method of the MapListEntity base.
 */
package com.welritor.rhealth.db.entities;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.rhealth.library.util2.RecentCalendarValues;
import com.welritor.rhealth.library.util2.UuidGenerator;

public class HealthInfoEntity extends MapListEntity {

    private String guid;// ID
    private String userId;// 用户ID
    private String healthtype;// 健康分类
    private String key;// 属性名
    private String value;// 属性值
    private String unit;// 单位
    private Long createdate;// 创建日期

    private Long updatedate;// 同步日期
    private String createFilter;// 创建日期过滤

    public HealthInfoEntity() {
    }

    /**
     * Every listed field must exist in node, or get returns null and the next call throws. The
     * JSON fields CREATED and UPDATED fill createdate and updatedate.
     */
    public HealthInfoEntity(JsonNode node) {
        guid = node.get("GUID").asText();// ID
        userId = node.get("USERID").asText();// 用户ID
        healthtype = node.get("HEALTHTYPE").asText();// 健康分类

        key = node.get("KEY").asText();// 属性名
        value = node.get("VALUE").asText();// 属性值

        unit = node.get("UNIT").asText();// 单位
        createdate = node.get("CREATED").asLong();// 创建日期
        updatedate = node.get("UPDATED").asLong();// 同步日期

        // Computed last because it depends on createdate read just above. Later setCreatedate
        // calls do not refresh it.
        createFilter = RecentCalendarValues.formatDate(createdate);
    }

    public String getCreateFilter() {
        return createFilter;
    }

    public Long getCreatedate() {
        return createdate;
    }

    /**
     * Returns "" instead of null, so callers can compare or concatenate without a null check;
     * getUserId does the same.
     */
    public String getGuid() {
        return guid == null ? "" : guid;
    }

    public String getHealthtype() {
        return healthtype;
    }

    @Override
    public String getKey() {
        return key;
    }

    public String getUnit() {
        return unit;
    }

    public Long getUpdatedate() {
        return updatedate;
    }

    public String getUserId() {
        return userId == null ? "" : userId;
    }

    public String getValue() {
        return value;
    }


    public void setCreateFilter(String createFilter) {
        this.createFilter = createFilter;
    }

    public void setCreatedate(Long createdate) {
        this.createdate = createdate;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setHealthtype(String healthtype) {
        this.healthtype = healthtype;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUpdatedate(Long updatedate) {
        this.updatedate = updatedate;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public static class Builder {

        /**
         * The two dates are primitive longs, so an unset date builds as 0 rather than null.
         * Passing null to buildCreate or buildUpdate throws NullPointerException on unboxing.
         */
        private long createdate;// 创建日期
        private String guid;// ID
        private String userId;// 用户ID
        private String healthtype;// 健康分类
        private String key;// 属性名
        private String unit;// 单位

        private long updatedate;// 同步日期
        private String value;// 属性值
        private String createFilter;// 创建日期过滤

        public HealthInfoEntity build() {
            HealthInfoEntity healthInfoEntity = new HealthInfoEntity();
            healthInfoEntity.setCreatedate(createdate);
            healthInfoEntity.setGuid(guid);

            healthInfoEntity.setUserId(userId);
            healthInfoEntity.setHealthtype(healthtype);
            healthInfoEntity.setUnit(unit);

            healthInfoEntity.setKey(key);
            healthInfoEntity.setUpdatedate(updatedate);
            healthInfoEntity.setValue(value);
            healthInfoEntity.setCreateFilter(createFilter);

            return healthInfoEntity;
        }

        /**
         * Sets only createdate and leaves createFilter as it was; withCreateAndFrilter sets both
         * from the same date.
         */
        public Builder buildCreate(Long createdate) {
            this.createdate = createdate;
            return this;
        }

        public Builder buildGuid(String guid) {
            this.guid = guid;
            return this;
        }

        public Builder buildHealthtype(String healthtype) {
            this.healthtype = healthtype;
            return this;
        }

        public Builder buildKey(String key) {
            this.key = key;
            return this;
        }

        public Builder buildUnit(String unit) {
            this.unit = unit;
            return this;
        }

        public Builder buildUpdate(Long updatedate) {
            this.updatedate = updatedate;
            return this;
        }

        public Builder buildValue(String value) {
            this.value = value;
            return this;
        }

        /**
         * Replaces any guid set earlier with a freshly generated one, and a later buildGuid in the
         * chain overrides it in turn.
         */
        public Builder withAutoGuid() {
            this.guid = UuidGenerator.randomUuid();
            return this;
        }

        public Builder withCreateAndFrilter(Long createdate) {
            this.createdate = createdate;
            this.createFilter = RecentCalendarValues.formatDate(createdate);
            return this;
        }

        /**
         * Lets a caller give a filter that differs from the one formatDate would derive from
         * createdate.
         */
        public Builder withCreateFilter(String createFilter) {
            this.createFilter = createFilter;
            return this;
        }

        public Builder withUserId(String userId) {
            this.userId = userId;
            return this;
        }
    }
}
