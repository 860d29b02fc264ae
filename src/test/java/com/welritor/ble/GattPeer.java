package com.welritor.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The meter's side of a GATT link, played through Robolectric's Bluetooth shadows. */
public class GattPeer {
    public static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothGattService service;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private final List<BluetoothGattCharacteristic> unanswered = new ArrayList<>();

    /** A service with one characteristic that notifies and one that takes writes. */
    public GattPeer(UUID serviceUuid, UUID notifyUuid, UUID writeUuid) {
        service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(notifyUuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(writeUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
    }

    /** Accepts the connection the app opened last to the address. */
    public BluetoothGatt accept(String address) {
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
            shadow.allowCharacteristicNotification(characteristic);
        }
        shadow.notifyConnection(address);
        return gatt;
    }

    /**
     * From now on writes are answered only by {@link #answerWrite()}, later, as a device answers
     * them (the shadow answers at once, inside the app's write).
     */
    public void answerWritesLater() {
        app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
                app.onCharacteristicChanged(g, characteristic);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                unanswered.add(characteristic);
            }
        });
    }

    /** Tells the app that its oldest unanswered write went through. */
    public void answerWrite() {
        app.onCharacteristicWrite(gatt, unanswered.remove(0), BluetoothGatt.GATT_SUCCESS);
    }

    public int unansweredWrites() {
        return unanswered.size();
    }

    public BluetoothGattCharacteristic characteristic(UUID uuid) {
        return service.getCharacteristic(uuid);
    }

    public void notify(UUID uuid, int... bytes) {
        BluetoothGattCharacteristic characteristic = characteristic(uuid);
        characteristic.setValue(bytes(bytes));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
    }

    public byte[] lastWritten() {
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    /** The values as bytes, as a meter sends them. */
    public static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    /** Checksum of the frames the scale stand-ins define: low byte of all but the first byte. */
    public static int[] withChecksum(int... bytes) {
        int[] frame = java.util.Arrays.copyOf(bytes, bytes.length + 1);
        int sum = 0;
        for (int i = 1; i < bytes.length; i++) {
            sum += bytes[i];
        }
        frame[bytes.length] = sum & 0xFF;
        return frame;
    }
}
