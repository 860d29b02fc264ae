package com.welritor.rhealth.db.entities;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.ApplicationLoader;
import com.welritor.rhealth.xszk.R;

/**
 * A family member of the signed-in account; isOnlySelf is 1 for the account holder.
 */
public class HomeUserEntity {

    private String id;// ID
    private String name;// 姓名
    private String relationShip;// 关系
    private int isOnlySelf;// 是否本人
    private Long updated;// 同步日期

    public HomeUserEntity() {
    }

    /**
     * A member as SynchronizeFamilyUserInfo returns it.
     */
    public HomeUserEntity(JsonNode node) {
        id = node.get("ID").asText();
        name = node.get("USERNAME").asText();
        relationShip = node.get("RELATIONSHIP").asText();
        isOnlySelf = node.get("ISONESELF").asInt();
        updated = node.get("UPDATED").asLong();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRelationShip() {
        return relationShip;
    }

    public void setRelationShip(String relationShip) {
        this.relationShip = relationShip;
    }

    /**
     * The relationship's label: the stored number indexes the user_relation_ship array ("0" is the
     * account holder).
     */
    public String getRelationShipText() {
        String[] texts = ApplicationLoader.applicationContext.getResources().getStringArray(R.array.user_relation_ship);
        return texts[Integer.parseInt(relationShip)];
    }

    public int getIsOnlySelf() {
        return isOnlySelf;
    }

    public void setIsOnlySelf(int isOnlySelf) {
        this.isOnlySelf = isOnlySelf;
    }

    public Long getUpdated() {
        return updated;
    }

    public void setUpdated(Long updated) {
        this.updated = updated;
    }
}
