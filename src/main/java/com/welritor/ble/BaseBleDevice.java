/*
 * Drives one BLE GATT connection to a single service. initialize finds the adapter and
 * connectDevice opens the connection. The callback chain then runs connect, service discovery, the
 * local notification enable and the descriptor write, and only after that tells the
 * GattCallbackHandler. writeCommand sends hex-coded bytes to any characteristic of the service.
 * disconnect keeps the GATT handle, while close releases it and clears the field.
 */
package com.welritor.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.welritor.android.log.FileLog;

import java.util.UUID;

/**
 * GATT client for one service: after connecting it discovers the services, turns on notifications
 * of the characteristic through its descriptor and only then reports onConnected. Subclasses get
 * the notifications and write results through the two hooks. Callbacks come on a binder thread.
 */
public abstract class BaseBleDevice {
    private final Context context;
    private final UUID serviceUuid;
    private final UUID characteristicUuid;
    private final UUID descriptorUuid;
    /**
     * Null until initialize finds an adapter; connectDevice refuses to run while it is null.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The current connection: set by connectDevice and cleared only by close.
     */
    private BluetoothGatt bluetoothGatt;
    /**
     * Optional; reportConnected does nothing when it is unset.
     */
    private GattCallbackHandler connectCallback;

    public BaseBleDevice(Context context, UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid) {
        this.context = context;
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.descriptorUuid = descriptorUuid;
    }

    /**
     * False when the phone has no Bluetooth adapter.
     */
    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
        return bluetoothAdapter != null;
    }

    public void setConnectCallback(GattCallbackHandler connectCallback) {
        this.connectCallback = connectCallback;
    }

    /**
     * Drops any earlier connection and starts a new one; false when it could not be started.
     */
    public boolean connectDevice(String address) {
        if (bluetoothAdapter == null || address == null) {
            return false;
        }
        // Closing first releases any previous handle before the field is replaced.
        close();
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // autoConnect false asks for a direct connection now; connectGatt returns null when it
        // cannot start one.
        bluetoothGatt = device.connectGatt(context, false, gattCallback);
        return bluetoothGatt != null;
    }

    /**
     * Writes the bytes of the hex text (two digits a byte; an odd last digit is dropped) to a
     * characteristic of the service.
     */
    public boolean writeCommand(UUID charUuid, String hex) {
        // Read once, so the null check and the write use the same handle.
        BluetoothGatt gatt = bluetoothGatt;
        if (gatt == null) {
            return false;
        }
        BluetoothGattService service = gatt.getService(serviceUuid);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(charUuid);
        if (characteristic == null) {
            FileLog.e("BaseBleDevice: no characteristic " + charUuid);
            return false;
        }
        // Two hex digits make one byte: FF01 gives {-1, 1}, and in 0A1 the trailing 1 is dropped.
        // Non-hex digits throw NumberFormatException.
        byte[] value = new byte[hex.length() / 2];
        for (int i = 0; i < value.length; i++) {
            value[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        characteristic.setValue(value);
        // True only means the write was started; its outcome arrives in onCharacteristicWrite.
        return gatt.writeCharacteristic(characteristic);
    }

    public void disconnect() {
        if (bluetoothGatt != null) {
            // Only disconnects; the handle stays until close.
            bluetoothGatt.disconnect();
        }
    }

    /**
     * Frees the connection; a later connectDevice opens a new one.
     */
    public void close() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    protected abstract void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    protected abstract void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    private void reportConnected(BluetoothGatt gatt) {
        if (connectCallback != null) {
            connectCallback.onConnected(gatt);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Discovery starts only after a successful connect; its result comes to
            // onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A drop is only logged; the handle stays open and the field stays set until
                // close.
                FileLog.e("BaseBleDevice: disconnected, status " + status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The discovery status is not checked. A missing service or characteristic just logs
            // and stops here, so onConnected is not called.
            BluetoothGattService service = gatt.getService(serviceUuid);
            BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(characteristicUuid);
            if (characteristic == null) {
                FileLog.e("BaseBleDevice: service " + serviceUuid + " not found");
                return;
            }
            // This only enables notifications on the phone's side; the descriptor write below asks
            // the device to send them.
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUuid);
            // Without that descriptor, the characteristic is reported ready at once.
            if (descriptor == null) {
                reportConnected(gatt);
                return;
            }
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Writes to other descriptors are ignored. A failed write to this one logs and leaves
            // onConnected uncalled.
            if (descriptorUuid.equals(descriptor.getUuid())) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    FileLog.e("BaseBleDevice: enabling notifications failed, status " + status);
                    return;
                }
                reportConnected(gatt);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Forwarded as it is, on the GATT callback thread.
            BaseBleDevice.this.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BaseBleDevice.this.onCharacteristicWrite(gatt, characteristic, status);
        }
    };

    /**
     * Told once the notifications are on and commands can be written.
     */
    public interface GattCallbackHandler {
        /**
         * Gets the handle whose notifications are enabled, on the GATT callback thread.
         */
        void onConnected(BluetoothGatt gatt);
    }
}
