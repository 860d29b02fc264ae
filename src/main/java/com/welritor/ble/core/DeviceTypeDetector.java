/*
 * Maps a Bluetooth device's name to an int type code: 100, 200, 300 or 400 for the four matched
 * patterns, and 0 for a null or unmatched name.
 */
package com.welritor.ble.core;

import android.bluetooth.BluetoothDevice;

import com.welritor.ble.session.BleConstants;

public class DeviceTypeDetector {

    public static int getDeviceType(BluetoothDevice device) {
        String deviceName = device.getName();
        if (deviceName == null) {
            return 0;
        }
        // Checks run in order and the first match wins, so a name containing both "NIBP03" and
        // "BG01" yields 100.
        if (deviceName.contains("NIBP03") || deviceName.equals(BleConstants.NIBP03_NAME)) {
            return 100;
        } else if (deviceName.contains("BG01") || deviceName.equals(BleConstants.BG01_NAME)) {
            return 200;
        } else if (deviceName.contains("PM10") || deviceName.equals(BleConstants.PM10_NAME)) {
            return 300;
        } else if (deviceName.contains("SpO2") || device.equals(BleConstants.SPO2_DEVICE)) {
            return 400;
        }
        return 0;
    }
}
