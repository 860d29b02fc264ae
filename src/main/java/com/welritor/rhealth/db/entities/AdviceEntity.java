/*
 * Holds one advice record linked to an examination through physicalGuid, with suggestion, diet and
 * nutrition texts plus creation, sync and note fields. Instances come from three routes: the
 * JsonNode constructor reads a server record, the no-argument constructor lets the setters fill it
 * field by field, and the nested Builder collects values and copies them in with build. Nothing
 * here reads or writes storage, since the class only carries values between those routes and its
 * callers.
 */
package com.welritor.rhealth.db.entities;

import com.fasterxml.jackson.databind.JsonNode;

public class AdviceEntity {

    private String guid;// ID
    private String physicalGuid;// 体检ID
    private String suggest;// 建议
    private String diet;// 饮食
    private String nutrition;// 营养

    private String createDate;//创建时间
    private Long updated;// 同步日期
    private String note;// 备注

    public AdviceEntity() {

    }

    /**
     * Each of the eight upper-case field names must be present, since JsonNode.get returns null
     * for a missing field and the following asText or asLong call then throws
     * NullPointerException. A JSON null becomes the text "null" through asText.
     */
    public AdviceEntity(JsonNode node) {
        guid = node.get("GUID").asText();// ID
        physicalGuid = node.get("PHYSICALGUID").asText();// 体检ID
        suggest = node.get("SUGGEST").asText();// 建议
        diet = node.get("DIET").asText();// 饮食
        nutrition = node.get("NUTRITION").asText();// 营养

        createDate = node.get("CREATEDATE").asText();//创建时间
        // asLong gives 0 when UPDATED holds text that cannot be read as a number, so a 0 here can
        // mean an unreadable value rather than a real sync time.
        updated = node.get("UPDATED").asLong();// 同步日期
        note = node.get("NOTE").asText();// 备注
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getDiet() {
        return diet;
    }

    public String getGuid() {
        return guid;
    }

    public String getNote() {
        return note;
    }

    public String getNutrition() {
        return nutrition;
    }

    public String getPhysicalGuid() {
        return physicalGuid;
    }

    public String getSuggest() {
        return suggest;
    }

    public Long getUpdated() {
        return updated;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setDiet(String diet) {
        this.diet = diet;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setNutrition(String nutrition) {
        this.nutrition = nutrition;
    }

    public void setPhysicalGuid(String physicalGuid) {
        this.physicalGuid = physicalGuid;
    }

    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }

    public void setUpdated(Long updated) {
        this.updated = updated;
    }

    /**
     * Mirrors the entity's fields so values can be chained through the build-prefixed setters in
     * any order. Fields never set stay null in the built entity.
     */
    public static class Builder {
        private String guid;// ID
        private String physicalGuid;// 体检ID
        private String suggest;// 建议
        private String diet;// 饮食
        private String nutrition;// 营养

        private String createDate;//创建时间
        private Long updated;// 同步日期
        private String note;// 备注

        /**
         * Creates a fresh entity on every call, so one builder can produce several independent
         * entities with the same values.
         */
        public AdviceEntity build() {
            AdviceEntity adviceEntity = new AdviceEntity();
            adviceEntity.setGuid(guid);
            adviceEntity.setPhysicalGuid(physicalGuid);
            adviceEntity.setSuggest(suggest);
            adviceEntity.setDiet(diet);
            adviceEntity.setNutrition(nutrition);

            adviceEntity.setCreateDate(createDate);
            adviceEntity.setUpdated(updated);
            adviceEntity.setNote(note);

            return adviceEntity;

        }

        public Builder buildCreateDate(String createDate) {
            this.createDate = createDate;
            return this;
        }

        public Builder buildDiet(String diet) {
            this.diet = diet;
            return this;
        }

        public Builder buildGuid(String guid) {
            this.guid = guid;
            return this;
        }

        public Builder buildNote(String note) {
            this.note = note;
            return this;
        }

        public Builder buildNutrition(String nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        public Builder buildPhysicalGuid(String physicalGuid) {
            this.physicalGuid = physicalGuid;
            return this;
        }

        public Builder buildSuggest(String suggest) {
            this.suggest = suggest;
            return this;
        }

        public Builder buildUpdated(Long updated) {
            this.updated = updated;
            return this;
        }
    }


}
