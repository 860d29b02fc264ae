/*
 * Connects BloodPressureManager to a GattPeer playing the meter, starts a measurement, and parses
 * the notified result. onConnected calls collect in one list and the packages a version 1
 * PackageParser makes from notifications in another. connect must come before accept, since accept
 * takes the last connection opened to the address, and the written command is checked only once
 * the link is up.
 */
package com.welritor.ble.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.welritor.ble.BaseBleDevice;
import com.welritor.ble.GattPeer;
import com.welritor.ble.protocol.packet.BasePackage;
import com.welritor.ble.protocol.packet.BpResultPackage;
import com.welritor.ble.protocol.packet.PackageParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A Bioland blood pressure meter over GATT, driven the way BPMeasureActivity drives it. */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureManagerTest {
    private static final String ADDRESS = "00:11:22:33:44:01";
    /**
     * The peer's writable characteristic; the notifying service and characteristic come from the
     * manager's own constants.
     */
    private static final UUID COMMAND = UUID.fromString("00001001-0000-1000-8000-00805f9b34fb");

    @Test
    public void connectsStartsAMeasurementAndReadsTheResult() {
        BloodPressureManager manager = new BloodPressureManager(RuntimeEnvironment.getApplication());
        assertTrue(manager.initialize());
        final List<BluetoothGatt> connected = new ArrayList<>();
        final List<BasePackage> packages = new ArrayList<>();
        // Version 1 makes the parser read result packets as blood pressure, as the parser tests
        // show.
        final PackageParser parser = new PackageParser(1);
        manager.setConnectCallback(new BaseBleDevice.GattCallbackHandler() {
            @Override
            public void onConnected(BluetoothGatt gatt) {
                connected.add(gatt);
            }
        });
        manager.setGattCallback(new BloodPressureManager.GattCallback() {
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                packages.add(parser.parse(characteristic.getValue()));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            }
        });
        GattPeer meter = new GattPeer(BloodPressureManager.SERVICE_UUID, BloodPressureManager.CHARACTERISTIC_UUID, COMMAND);

        assertTrue(manager.connect(ADDRESS, 1));
        // accept adds the service, allows notifications and reports the connection inside this
        // call, so the callbacks have run when it returns.
        meter.accept(ADDRESS);
        // Connected is told only once the meter's notifications are on.
        assertEquals(1, connected.size());
        // The enable value in the configuration descriptor shows that the manager turned
        // notifications on.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                meter.characteristic(BloodPressureManager.CHARACTERISTIC_UUID).getDescriptor(GattPeer.CONFIG).getValue());

        assertTrue(manager.startMeasurement());
        byte[] command = meter.lastWritten();
        assertEquals(11, command.length);
        assertArrayEquals(new byte[]{0x5A, 0x0B, 0x05}, new byte[]{command[0], command[1], command[2]});
        // The checksum starts from 0x05 plus 0x65 and adds bytes 3 to 7; the byte cast compares
        // only the low byte.
        int sum = 0x05 + 0x65;
        for (int i = 3; i < 8; i++) {
            sum += command[i];
        }
        assertEquals((byte) sum, command[8]);

        // 2024-03-15 10:30, SBP 135, DBP 85, pulse 72
        meter.notify(BloodPressureManager.CHARACTERISTIC_UUID, 0x55, 0x0C, 0x03, 24, 3, 15, 10, 30, 135, 0, 85, 72);
        BpResultPackage result = (BpResultPackage) packages.get(0);
        assertEquals(3, result.packageType);
        assertEquals(135, result.getSystolicLow());
        assertEquals(85, result.getDiastolic());
        assertEquals(72, result.getPulse());
        assertTrue(result.hasData());
    }
}
