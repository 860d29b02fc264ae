/*
 * Represents one household member as a HomeUserEntity plus that member's label entities, held in
 * the inherited MapList under each label's key. The public constructor loads both from the
 * readable database by user id, and handleDownloadData writes a downloaded array of members and
 * labels into the writable database. Getters read profile values from the labels and fall back to
 * fixed defaults for most absent labels. NewBuilder and UpdateBuilder produce a JsonNode in the
 * same shape handleDownloadData walks: member fields at the top and a "JSON" array of label
 * objects.
 */
package com.welritor.rhealth.db.entities;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welritor.android.io.json.JacksonMapper;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.dao.HomeUserDao;
import com.welritor.rhealth.db.dao.HomeUserLabelDao;
import com.welritor.rhealth.library.util2.UuidGenerator;

import java.util.ArrayList;
import java.util.List;

public class FamilyMember extends MapList<HomeUserLabelEntity> {


    private HomeUserEntity userEntity;

    /**
     * Used only by clone, which fills the fields itself instead of querying the database.
     */
    private FamilyMember() {

    }

    public FamilyMember(String userId) {

        // unique returns null when no row has this id, leaving userEntity null. getUserId,
        // getUserName and both relationship getters would then throw, and isMe is the only one
        // that checks for null.
        userEntity = DBInterface.instance().openReadableDb().getHomeUserDao().queryBuilder().where(HomeUserDao.Properties.id.eq(userId)).unique();

        // Each label is put under its own key, so a lookup such as get("SEX") finds the member's
        // sex label.
        List<HomeUserLabelEntity> mapListEntities = DBInterface.instance().openReadableDb().getUserLabelDao().queryBuilder()
                .where(HomeUserLabelDao.Properties.userId.eq(userId)).list();
        for (HomeUserLabelEntity labelEntity : mapListEntities) {
            put(labelEntity.getKey(), labelEntity);
        }

    }

    /**
     * Expects an array of member objects, each carrying a "JSON" array of labels. An element
     * without "JSON" makes get return null and the inner loop throw.
     */
    public static void handleDownloadData(JsonNode jsonNode) {
        List<HomeUserEntity> homeUserEntities = new ArrayList<>();
        List<HomeUserLabelEntity> userLabelEntities = new ArrayList<>();

        int size = jsonNode.size();
        for (int i = 0; i < size; i++) {
            JsonNode node = jsonNode.get(i);
            HomeUserEntity homeUserEntity = new HomeUserEntity(node);
            homeUserEntities.add(homeUserEntity);

            JsonNode json = node.get("JSON");
            for (int j = 0, count = json.size(); j < count; j++) {
                JsonNode labelNode = json.get(j);
                HomeUserLabelEntity homeUserLabelEntity = new HomeUserLabelEntity(labelNode);
                userLabelEntities.add(homeUserLabelEntity);
            }
        }

        // Empty lists skip the write. Users are written before labels, each list in its own
        // transaction, so a failure while writing labels leaves the users already saved.
        // insertOrReplace overwrites any row whose primary key matches.
        boolean user = homeUserEntities.size() > 0;
        boolean userLable = userLabelEntities.size() > 0;
        if (user) {
            DBInterface.instance().openWritableDb().getHomeUserDao().insertOrReplaceInTx(homeUserEntities);
        }
        if (userLable) {
            DBInterface.instance().openWritableDb().getUserLabelDao().insertOrReplaceInTx(userLabelEntities);
        }
    }

    @Override
    public FamilyMember clone() {
        // The copy shares the same HomeUserEntity and label objects, so changing a label through
        // one instance shows through the other.
        FamilyMember familyMember = new FamilyMember();
        familyMember.userEntity = this.userEntity;
        familyMember.putAll(this);
        return familyMember;
    }

    public String getAvatar() {
        HomeUserLabelEntity homeUserLabelEntity = get("AVATAR");
        if (homeUserLabelEntity != null) {
            return homeUserLabelEntity.getValue();
        }
        return "0";
    }

    public String getBirthday() {
        // Unlike the avatar, height, weight and sex getters there is no default here: a member
        // without a BIRTHDAY label makes get return null and getValue throw.
        return get("BIRTHDAY").getValue();
    }

    public String getHeight() {
        if (containsKey("HEIGHT")) {
            return get("HEIGHT").getValue();
        }
        return "170";
    }

    public String getHeightUnit() {
        if (containsKey("HEIGHT_UNIT")) {
            return get("HEIGHT_UNIT").getValue();
        }
        return "CM";
    }

    public String getRelationShip() {
        return userEntity.getRelationShipText();
    }

    public int getRelationShipValue() {
        // The stored relationship must be numeric text such as "2", which returns 2; anything else
        // throws NumberFormatException.
        return Integer.parseInt(userEntity.getRelationShip());
    }

    public String getSex() {
        if (containsKey("SEX")) {
            return get("SEX").getValue();
        }
        return "1";
    }

    public int getSexValue() {
        // With no SEX label this parses the default "1" and returns 1.
        return Integer.parseInt(getSex());

    }

    public HomeUserEntity getUser() {
        return userEntity;
    }


    public String getUserId() {
        return userEntity.getId();
    }

    public String getUserName() {
        return userEntity.getName();
    }

    public String getWeight() {
        if (containsKey("WEIGHT")) {
            return get("WEIGHT").getValue();
        }
        return "60";
    }

    public String getWeightUnit() {
        if (containsKey("WEIGHT_UNIT")) {
            return get("WEIGHT_UNIT").getValue();
        }
        return "KG";
    }

    public boolean isMe() {
        // A member whose user row was not found returns false here instead of throwing.
        return userEntity != null && userEntity.getIsOnlySelf() == 1;
    }

    static public class NewBuilder {
        private final List<HomeUserLabelEntity> labelEntities;
        private String userId;
        private String userName;
        private String relationShip;
        private int isOnlySelf = 0;

        public NewBuilder() {
            labelEntities = new ArrayList<>();
            // Every new builder starts with a random id, which withUserId may replace before
            // build.
            userId = UuidGenerator.randomUuid();
        }

        public NewBuilder addLabel(HomeUserLabelEntity labelEntitity) {
            labelEntities.add(labelEntitity);
            return this;
        }

        public JsonNode build() {
            ObjectNode homeUserNode = JacksonMapper.getInstance().createObjectNode();
            homeUserNode.put("ID", userId);
            homeUserNode.put("USERNAME", userName);
            homeUserNode.put("RELATIONSHIP", relationShip);
            homeUserNode.put("ISONESELF", isOnlySelf);

            ArrayNode array = JacksonMapper.getInstance().createArrayNode();
            for (HomeUserLabelEntity entity : labelEntities) {

                ObjectNode homeUserLableNode = JacksonMapper.getInstance().createObjectNode();
                homeUserLableNode.put("GUID", entity.getGuid());
                // Each label is stamped with the builder's userId, whatever user id the label
                // entity itself carries, so every label points at the member being built.
                homeUserLableNode.put("USERID", userId);
                homeUserLableNode.put("KEY", entity.getKey());
                homeUserLableNode.put("VALUE", entity.getValue());

                array.add(homeUserLableNode);
            }

            homeUserNode.set("JSON", array);

            return homeUserNode;
        }

        public NewBuilder withOnlySelf(boolean isOnlySelf) {
            this.isOnlySelf = isOnlySelf ? 1 : 0;
            return this;
        }

        public NewBuilder withRelationShip(String relationShip) {
            this.relationShip = relationShip;
            return this;
        }

        public NewBuilder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public NewBuilder withUserName(String userName) {
            this.userName = userName;
            return this;
        }
    }

    static public class UpdateBuilder {

        private final FamilyMember familyMember;
        private String userName;
        private String relationShip;

        public UpdateBuilder(FamilyMember familyMember) {
            this.familyMember = familyMember;
        }


        /**
         * Only the id and ISONESELF flag come from the member. USERNAME and RELATIONSHIP come from
         * the with-methods and stay null if those are not called. Labels are the member's current
         * map values, each tagged with the member's id.
         */
        public JsonNode build() {
            HomeUserEntity userEntity = familyMember.getUser();
            ObjectNode homeUserNode = JacksonMapper.getInstance().createObjectNode();
            homeUserNode.put("ID", userEntity.getId());
            homeUserNode.put("USERNAME", userName);
            homeUserNode.put("RELATIONSHIP", relationShip);
            homeUserNode.put("ISONESELF", userEntity.getIsOnlySelf());


            ArrayNode array = JacksonMapper.getInstance().createArrayNode();
            for (HomeUserLabelEntity entity : familyMember.values()) {

                ObjectNode homeUserLableNode = JacksonMapper.getInstance().createObjectNode();
                homeUserLableNode.put("GUID", entity.getGuid());
                homeUserLableNode.put("USERID", userEntity.getId());
                homeUserLableNode.put("KEY", entity.getKey());
                homeUserLableNode.put("VALUE", entity.getValue());

                array.add(homeUserLableNode);
            }

            homeUserNode.set("JSON", array);

            return homeUserNode;
        }


        public UpdateBuilder withRelationShip(String relationShip) {
            this.relationShip = relationShip;
            return this;
        }

        public UpdateBuilder withUserName(String userName) {
            this.userName = userName;
            return this;
        }
    }


}
