/*
 * Allocates consecutive notification ids starting at DeviceNotificationCenter.fifthId, in
 * declaration order, with one value skipped between bleConnected and bleDisconnected.
 */
package com.welritor.rhealth.device;

import com.welritor.rhealth.library.bluetooth.DeviceNotificationCenter;

public class NotificationIds extends DeviceNotificationCenter {
    /**
     * Static initializers run in source order, so with fifthId as N, deviceAdded is N and
     * bleConnected is N+4.
     */
    private static int nextCode = DeviceNotificationCenter.fifthId;

    public static final int deviceAdded = nextCode++;
    public static final int deviceUpdated = nextCode++;

    public static final int measureStarted = nextCode++;
    public static final int measureFinished = nextCode++;

    public static final int bleConnected = nextCode++;

    static {
        // one id is reserved and left unassigned
        nextCode++;
    }

    /**
     * The static block above runs first, so this is N+6 and N+5 stays unused; moving fields across
     * the block changes their values.
     */
    public static final int bleDisconnected = nextCode++;
    public static final int dataSynced = nextCode++;
    public static final int dataSaved = nextCode++;
    public static final int recordLoaded = nextCode++;
    public static final int recordCleared = nextCode++;

    public static final int healthUpdated = nextCode++;
    public static final int healthDeleted = nextCode++;
}
