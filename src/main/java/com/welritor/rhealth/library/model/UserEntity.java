/*
 * Plain value object for a user record with a string id, contact fields and an integer status.
 * equals and hashCode both cover all six fields with null-safe comparisons. Two instances
 * therefore count as the same map key or set member only when every field matches.
 */
package com.welritor.rhealth.library.model;

public class UserEntity {

    private String guid;

    private String name;

    private String avatar;

    private String phone;

    private String email;

    private int status;

    public UserEntity() {
    }

    /**
     * Stores the arguments as given, with no checks, so any field may be null.
     */
    public UserEntity(String guid, String name, String avatar, String phone, String email, int status) {
        this.guid = guid;
        this.name = name;
        this.avatar = avatar;
        this.phone = phone;
        this.email = email;
        this.status = status;
    }


    public String getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public int getStatus() {
        return status;
    }

    // status 3 marks a deleted user
    public boolean isDeleted() {
        return status == 3;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also returns false for null, so no separate null check is needed.
        if(!(o instanceof UserEntity)) {
            return false;
        }
        final UserEntity other = (UserEntity) o;
        // Strings match when they are equal if non-null, or when both are null.
        return (guid != null ? guid.equals(other.guid) : other.guid == null)
                && status == other.status
                && (avatar != null ? avatar.equals(other.avatar) : other.avatar == null)
                && (email != null ? email.equals(other.email) : other.email == null)
                && (name != null ? name.equals(other.name) : other.name == null)
                && (phone != null ? phone.equals(other.phone) : other.phone == null);
    }

    @Override
    public int hashCode() {
        // Folds the fields in a fixed order with multiplier 31, and each null counts as 0. For a
        // user whose five strings are all null and whose status is 3, every step yields 0 until
        // the last, giving 3.
        int hashCode = 0;
        hashCode = 31 * hashCode + (guid != null ? guid.hashCode() : 0);
        hashCode = 31 * hashCode + (name != null ? name.hashCode() : 0);
        hashCode = 31 * hashCode + (avatar != null ? avatar.hashCode() : 0);
        hashCode = 31 * hashCode + (phone != null ? phone.hashCode() : 0);
        hashCode = 31 * hashCode + (email != null ? email.hashCode() : 0);
        hashCode = 31 * hashCode + (status);
        return hashCode;
    }

    @Override
    public String toString() {
        // The guid is printed under the label key.
        return "UserEntity{" +
                "key=" + guid +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", status=" + status +
                '}';
    }
}
