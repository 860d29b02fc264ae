/*
 * Extends the base notification ids with four more event ids, numbered consecutively from
 * NotificationCenter.maxCursor.
 */
package com.welritor.rhealth.library.bluetooth;

import com.welritor.android.core.NotificationCenter;

public class DeviceNotificationCenter extends NotificationCenter {

    // ids continue after those already taken by NotificationCenter
    private static int totalEvents = NotificationCenter.maxCursor;

    public static final int userLoggedIn = totalEvents++;
    public static final int userLoggedOut = totalEvents++;
    public static final int devicesLoaded = totalEvents++;
    public static final int deviceSaved = totalEvents++;
    public static final int fifthId = totalEvents;
}
