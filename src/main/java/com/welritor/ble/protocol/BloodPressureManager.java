/*
 * Drives a blood-pressure device over Bluetooth LE on top of BaseBleDevice. connect() creates a
 * PackageParser for the chosen protocol version. Commands are written as hex frames stamped with
 * the current time. Each notification goes first to the registered GattCallback and is then
 * parsed, and only measurement-result packages reach the PackageListener. Nothing is handled while
 * no GattCallback is set, and connect() must run before notifications arrive because parsing uses
 * the parser it creates.
 */
package com.welritor.ble.protocol;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.welritor.ble.BaseBleDevice;
import com.welritor.ble.HexUtil;
import com.welritor.ble.protocol.packet.BasePackage;
import com.welritor.ble.protocol.packet.PackageParser;

import java.util.Calendar;
import java.util.UUID;

public class BloodPressureManager extends BaseBleDevice {
    /**
     * 服务 UUID
     */
    public final static UUID SERVICE_UUID = UUID.fromString("00001000-0000-1000-8000-00805f9b34fb");
    /**
     * 特征 UUID
     */
    public final static UUID CHARACTERISTIC_UUID = UUID.fromString("00001002-0000-1000-8000-00805f9b34fb");
    /**
     * 描述 UUID
     */
    public final static UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private GattCallback gattCallback;
    /**
     * Created by connect(); its version decides how type-3 result packages are decoded.
     */
    private PackageParser parser;
    private PackageListener packageListener;

    public BloodPressureManager(Context context) {
        this(context, SERVICE_UUID, CHARACTERISTIC_UUID, DESCRIPTOR_UUID);
    }

    BloodPressureManager(Context context, UUID serviceUuid, UUID charUuid, UUID descriptorUuid) {
        super(context, serviceUuid, charUuid, descriptorUuid);
    }

    /**
     * Appends '0' characters to the hex text from HexUtil.intToHex until it is at least seven
     * characters long; longer text is returned unchanged.
     */
    private String padRight(int src) {
        String result = HexUtil.intToHex(src);
        int len = 7;
        for (int i = result.length(); i < len; i += 1) {
            result = result + "0";
        }
        return result;
    }

    @Override
    protected void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (gattCallback != null) {
            gattCallback.onCharacteristicChanged(gatt, characteristic);
            // Parsing runs only after the raw callback has seen the notification; a null result
            // from a short or unknown frame is dropped.
            BasePackage mPackage = parser.parse(characteristic.getValue());
            // 3: 测量结果包
            if (mPackage != null && mPackage.packageType == 3 && packageListener != null) {
                packageListener.onPackage(mPackage);
            }
        }
    }

    @Override
    protected void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (gattCallback != null) {
            gattCallback.onCharacteristicWrite(gatt, characteristic, status);
        }
    }

    /**
     * Version 2 makes type-3 packages decode as glucose results; any other value decodes them as
     * blood-pressure results.
     */
    public boolean connect(String address, int version) {
        parser = new PackageParser(version);
        return connectDevice(address);
    }

    public boolean sendCommand(int cmd) {
        // Commands go to a fixed characteristic distinct from CHARACTERISTIC_UUID.
        return sendTimedCommand(UUID.fromString("00001001-0000-1000-8000-00805f9b34fb"), cmd);
    }

    public boolean sendTimedCommand(UUID charUuid, int cmd) {
        // The frame is start 0x5A, length 0x0B, command, year, month, day, hour, minute and
        // checksum, each turned to hex text by HexUtil and concatenated before writeCommand.
        String cc = HexUtil.intToHex(0x5A);//sc=0x5A
        String len = HexUtil.intToHex(0x0B);//packageLength=0x0B
        String ct = HexUtil.intToHex(cmd);//ct=cmd
        Calendar now = Calendar.getInstance();
        int pYear = now.get(Calendar.YEAR);
        // Drops the thousands from the year; BpResultPackage and GluResultPackage add the current
        // thousands back when decoding.
        pYear -= pYear / 1000 * 1000;
        // Calendar.MONTH counts from 0, so 1 is added to send months as 1 to 12.
        int pMonth = now.get(Calendar.MONTH) + 1;
        int pDay = now.get(Calendar.DAY_OF_MONTH);
        int pHour = now.get(Calendar.HOUR_OF_DAY);
        int pMinute = now.get(Calendar.MINUTE);
        String year = HexUtil.intToHex(pYear);
        String month = HexUtil.intToHex(pMonth);
        String day = HexUtil.intToHex(pDay);
        String hour = HexUtil.intToHex(pHour);
        String minute = HexUtil.intToHex(pMinute);
        // The checksum is the plain sum of cmd, 0x65 and the five time fields, e.g.
        // startMeasurement (0x05) starts from 0x05 + 0x65 = 0x6A before the time fields are added,
        // and the sum is then padded by padRight.
        String checkSum = padRight(cmd + (0X65 + pYear + pMonth + pDay + pHour + pMinute));//(0X65+pYear+pMonth+pDay+pHour+pMinute)
        String content = cc + len + ct + year + month + day + hour + minute + checkSum;
        return writeCommand(charUuid, content);
    }


    public void setGattCallback(GattCallback gattCallback) {
        this.gattCallback = gattCallback;
    }

    public void setPackageListener(PackageListener packageListener) {
        this.packageListener = packageListener;
    }

    public boolean startMeasurement() {//开启测量
        return sendCommand(0X05);
    }

    public interface GattCallback {
        void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
    }

    public interface PackageListener {
        void onPackage(BasePackage pack);
    }
}
