/*
 * Process-wide holder of the current home user, created lazily with double-checked locking on
 * volatile fields. switchUser replaces the user, stores its guid in preferences and posts a
 * notification. The getters fall back to loadMy() while no user is set.
 */
package com.welritor.rhealth.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.welritor.android.ApplicationLoader;
import com.welritor.android.core.NotificationCenter;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.device.NotificationIds;

public class UserSession {

    private volatile static UserSession instance;
    private volatile static HomeUserEntity currentUser;

    private UserSession() {
    }

    public static UserSession getInstance() {
        // Copying the volatile field into a local once avoids a second volatile read once the
        // instance exists.
        UserSession localInstance = instance;
        if (localInstance == null) {
            synchronized (UserSession.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new UserSession();
                }
            }
        }
        return localInstance;
    }

    //每次用户切换需要调用此方法
    public void switchUser(String guid) {
        currentUser = DBInterface.instance().loadHomeUser(guid);
        SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("lastUserId", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // clear() removes every other key in the lastUserId preferences before the guid is
        // written, and commit() writes synchronously.
        editor.clear();
        editor.putString("lastUserId", guid);
        editor.commit();
        NotificationCenter.getInstance().postNotificationName(NotificationIds.bleDisconnected, guid);
    }

    public HomeUserEntity getUser() {
        if (currentUser == null) {
            currentUser = DBInterface.instance().loadMy();
        }
        return currentUser;

    }

    public String getUserId() {

        if (currentUser == null) {
            currentUser = DBInterface.instance().loadMy();
        }
        // Returns null when loadMy() finds no user, and the next call tries the load again.
        if (currentUser == null) {
            return null;
        }
        return currentUser.getId();
    }
}
