package com.welritor.ble.session;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

/**
 * The devices a session has connected to, in the order they were connected.
 */
public class BleDeviceList extends ArrayList<BluetoothDevice> {
}
