/*
 * Holds health info entities of one health type that share a single creation time, keyed by each
 * entity's key. The first accepted entity fixes the group from its creation date. Later entities
 * with a different type or date are refused. The list overload clears the map first and stops at
 * the first refused entity, so the entities before that one stay stored.
 */
package com.welritor.rhealth.model;

import android.text.TextUtils;

import com.welritor.rhealth.db.entities.HealthInfoEntity;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class HealthNode {
    private final HashMap<String, HealthInfoEntity> healthInfoData = new HashMap<>();

    public final String healthType;
    /**
     * Starts at 0. put treats any value of 0 or below as unset and adopts the next matching
     * entity's creation date.
     */
    private long group;

    public HealthNode(String healthType) {
        this.healthType = healthType;
    }

    public Long getGroup() {
        return group;
    }

    public HealthInfoEntity getHealthInfo(String key) {
        return healthInfoData.get(key);
    }

    public Collection<HealthInfoEntity> getHealthInfoList() {
        return healthInfoData.values();
    }

    public String getHealthType() {
        return healthType;
    }

    // Accepts only entities of this health type whose creation date matches the group of the first accepted entity.
    public boolean put(HealthInfoEntity entity) {
        if (!TextUtils.equals(healthType, entity.getHealthtype())) {
            return false;
        }
        if (group <= 0) {
            group = entity.getCreatedate();
        }
        if (group == entity.getCreatedate()) {
            // An entity whose key is already present replaces the earlier one.
            healthInfoData.put(entity.getKey(), entity);
            return true;
        }
        return false;
    }

    public boolean put(List<HealthInfoEntity> healthInfoEntityList) {
        healthInfoData.clear();
        boolean isOk = true;
        // A null list leaves the node empty and returns true.
        if (healthInfoEntityList != null) {
            for (HealthInfoEntity entity : healthInfoEntityList) {
                isOk = isOk && put(entity);
                if (!isOk) {
                    return false;
                }
            }
        }
        return isOk;
    }
}
