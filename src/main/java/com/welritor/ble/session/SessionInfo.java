/*
 * Holds a session's BleDeviceList in a public connection field.
 */
package com.welritor.ble.session;

public class SessionInfo {
    public BleDeviceList connection;

    public SessionInfo(BleDeviceList connection, SessionListener sessionListener) {
        this.connection = connection;
    }
}
