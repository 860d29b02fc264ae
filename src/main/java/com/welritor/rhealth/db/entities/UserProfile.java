/*
 * Holds one key/value setting row: id is a boxed Long and can be null, while userId is a primitive
 * long that reads as 0 until it is set.
 */
package com.welritor.rhealth.db.entities;

/**
 * One key/value setting of a user, stored by UserProfileDao.
 */
public class UserProfile {

    private Long id;
    private long userId;
    private String key;
    private String value;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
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
