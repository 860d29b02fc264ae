/*
 * Returns 100 when a Bluetooth device's name exactly equals the electronic-scale constant. It
 * returns 0 otherwise, including when the name is null.
 */
package com.welritor.rhealth.library.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.welritor.ble.session.BleConstants;

/**
 * 用来区分蓝牙设备
 */

public class BtSecondDeviceClassifier {
    public static int classifyDevice(BluetoothDevice pDevice) {
        String name = pDevice.getName();
        if (name == null) {
            return 0;
        } else if (name.equals(BleConstants.ELECTRONIC_SCALE_NAME)) {
            return 100;
        }
        return 0;
    }
}
