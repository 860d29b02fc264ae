// Stand-in for the drarebex scale SDK's scan result (cn.drarebex.ble.sdk, not served): a scale that
// BleScan found.
package cn.drarebex.ble.sdk;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
    private final BluetoothDevice bluetoothDevice;

    public BleDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }
}
