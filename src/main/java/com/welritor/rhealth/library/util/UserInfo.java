/*
 * Holds the logged-in user's phone, name, token and GUID; there are no setters, so values are set
 * only through the nested builder.
 */
package com.welritor.rhealth.library.util;

import com.esotericsoftware.kryo.serializers.DefaultSerializers;
import com.esotericsoftware.kryo.serializers.FieldSerializer;

public class UserInfo {
    /**
     * Each field is bound to Kryo's StringSerializer, so Kryo's FieldSerializer uses it when
     * writing or reading that field.
     */
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String phone;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String userName;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String token;
    @FieldSerializer.Bind(DefaultSerializers.StringSerializer.class)
    private String userGuid;

    public String getPhone() {
        return phone;
    }

    public String getToken() {
        return token;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public String getUserName() {
        return userName;
    }


    public static class UserInfoBuilder {
        private String phone;
        private String userName;
        private String token;
        private String userGuid;

        /**
         * Copies the builder's current values into a new UserInfo. Fields never set stay null, and
         * the builder can be reused for further builds.
         */
        public UserInfo build() {
            UserInfo info = new UserInfo();
            info.phone = phone;
            info.userName = userName;
            info.token = token;
            info.userGuid = userGuid;
            return info;
        }

        /**
         * Name and token are set together because isLoggedIn rejects a user that lacks either one.
         */
        public UserInfoBuilder setUserNameAndToken(String userName, String token) {
            this.userName = userName;
            this.token = token;
            return this;
        }

        public UserInfoBuilder setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public UserInfoBuilder setUserGuid(String userGuid) {
            this.userGuid = userGuid;
            return this;
        }
    }
}
