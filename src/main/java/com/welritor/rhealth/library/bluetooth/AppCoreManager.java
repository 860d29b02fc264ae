/*
 * Lazily creates a single shared instance with double-checked locking on a volatile field, and
 * refreshing the user session as a side effect of that first creation.
 */
package com.welritor.rhealth.library.bluetooth;

import com.welritor.rhealth.library.util.UserSession;

public class AppCoreManager {

    private volatile static AppCoreManager instance;

    /**
     * get instance
     */
    public static AppCoreManager getInstance() {
        if (instance == null) {
            synchronized (AppCoreManager.class) {
                if (instance == null) {
                    instance = new AppCoreManager();
                }
            }
        }
        return instance;
    }

    private AppCoreManager() {
        // Because the constructor runs init, the first getInstance call also refreshes
        // UserSession; calling init later refreshes it again.
        this.init();
    }

    public void init() {
        UserSession.getInstance().refresh();
    }
}
