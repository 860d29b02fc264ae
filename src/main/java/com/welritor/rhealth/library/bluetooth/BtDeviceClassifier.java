/*
 * Maps a Bluetooth device to a type code by exact match on its advertised name: 100 for one
 * blood-pressure name, 200 for one glucose name, 0 otherwise.
 */
package com.welritor.rhealth.library.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.welritor.ble.session.BleConstants;

/**
 * 用来区分蓝牙设备
 */

public class BtDeviceClassifier {
    public static int classifyDevice(BluetoothDevice pDevice) {
        String name = pDevice.getName();
        // A device with no cached name, or any unknown name, gives 0.
        if (name == null) {
            return 0;
        } else if (name.equals(BleConstants.BIOLAND_BPM_NAME)) {
            return 100;
        } else if (name.equals(BleConstants.BIOLAND_BGM_NAME)) {
            return 200;
        }
        return 0;
    }
}
