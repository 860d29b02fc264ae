package com.welritor.rhealth.library.bluetooth;

import com.welritor.android.core.NotificationCenter;

public class DeviceNotificationCenter extends NotificationCenter {

    // ids continue after those already taken by NotificationCenter
    private static int totalEvents = NotificationCenter.maxCursor;

    /**
     * Static initializers run in declaration order, so these ids follow on from the
     * NotificationCenter cursor.
     */
    public static final int firstId = totalEvents++;
    public static final int secondId = totalEvents++;
    public static final int thirdId = totalEvents++;
    public static final int fourthId = totalEvents++;
    /**
     * totalEvents is not advanced here, so a new id must increment it first.
     */
    public static final int fifthId = totalEvents;
}
