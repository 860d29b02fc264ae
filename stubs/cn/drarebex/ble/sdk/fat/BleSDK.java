// Stand-in for the drarebex body fat scale SDK (cn.drarebex.ble.sdk.fat, not served): connects to
// the scale over GATT, sends it the person's height, age and sex, and reports the weight and body
// composition it measures. Listeners are called on the main thread. The maker's bytes are not
// known; this format is defined here (the scale is not rebuilt):
//   GATT: service 0000fff0-...; the scale notifies on fff1, the app writes to fff2
//   frame = 0xCF, type, n, n payload bytes, checksum (low byte of type + n + payload)
//   app -> scale: 0x10 person: height (cm), age (years), sex, weight unit (1 kg, 2 lb)
//   scale -> app: 0xA5 weight: weight (2 bytes), state (0xAA stable, anything else live)
//                 0xA6 composition (stable): weight, fat, water, muscle, bone, kcal (2 bytes each)
//                 0xA7 a stored weight: weight (2 bytes)
//   Weight and bone in 0.1 kg, fat, water and muscle in 0.1 %, kcal in kcal a day; two-byte
//   numbers high byte first.
package cn.drarebex.ble.sdk.fat;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.drarebex.ble.sdk.FatMeasure;
import cn.drarebex.ble.sdk.LOG;

import java.util.UUID;

public class BleSDK {
    private static final String TAG = "BleSDK";
    private static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int START = 0xCF;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private volatile BluetoothGatt bluetoothGatt;
    private OnInitService onInitService;
    private OnConnectState onConnectState;
    private OnMeasure onMeasure;

    /**
     * Gets the adapter; OnInitService follows on the main thread, so it may be set after this call.
     */
    public void InitSDK(Context context) {
        this.context = context.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
        if (bluetoothAdapter == null) {
            LOG.logE(TAG, "no Bluetooth adapter");
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onInitService != null) {
                    onInitService.OnInitService();
                }
            }
        });
    }

    /**
     * Closes the connection and drops what is pending; Connect works again after InitSDK.
     */
    public void stopSDK(Context context) {
        mainHandler.removeCallbacksAndMessages(null);
        close();
        bluetoothAdapter = null;
    }

    public void Connect(String address) {
        if (bluetoothAdapter == null || address == null) {
            LOG.logW(TAG, "Connect before InitSDK or without an address");
            return;
        }
        close();
        bluetoothGatt = bluetoothAdapter.getRemoteDevice(address).connectGatt(context, false, gattCallback);
    }

    public void Disconnect() {
        BluetoothGatt gatt = bluetoothGatt;
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /**
     * Tells the scale whom it weighs, so that it can work out the body composition.
     */
    public void SendTestFatInfo(int heightCm, int age, int sex, int unit) {
        BluetoothGatt gatt = bluetoothGatt;
        BluetoothGattService service = gatt == null ? null : gatt.getService(SERVICE_UUID);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(WRITE_UUID);
        if (characteristic == null) {
            LOG.logW(TAG, "SendTestFatInfo while not connected");
            return;
        }
        byte[] frame = {(byte) START, 0x10, 4, (byte) heightCm, (byte) age, (byte) sex, (byte) unit, 0};
        frame[frame.length - 1] = checksum(frame);
        characteristic.setValue(frame);
        gatt.writeCharacteristic(characteristic);
    }

    public void setOnInitService(OnInitService onInitService) {
        this.onInitService = onInitService;
    }

    public void setOnConnectState(OnConnectState onConnectState) {
        this.onConnectState = onConnectState;
    }

    public void setOnMeasure(OnMeasure onMeasure) {
        this.onMeasure = onMeasure;
    }

    private void close() {
        BluetoothGatt gatt = bluetoothGatt;
        bluetoothGatt = null;
        if (gatt != null) {
            gatt.close();
        }
    }

    /** Low byte of the bytes from the type up to the checksum. */
    private static byte checksum(byte[] frame) {
        int sum = 0;
        for (int i = 1; i < frame.length - 1; i++) {
            sum += frame[i] & 0xFF;
        }
        return (byte) sum;
    }

    private static int word(byte[] frame, int at) {
        return (frame[at] & 0xFF) << 8 | (frame[at + 1] & 0xFF);
    }

    /**
     * The reading a frame carries, or null for a frame that is cut short, corrupt or unknown.
     */
    private static FatMeasure parse(byte[] frame) {
        if (frame == null || frame.length < 4 || (frame[0] & 0xFF) != START
                || frame.length != (frame[2] & 0xFF) + 4 || checksum(frame) != frame[frame.length - 1]) {
            return null;
        }
        int n = frame[2] & 0xFF;
        switch (frame[1] & 0xFF) {
            case 0xA5:
                return n < 3 ? null : new FatMeasure(FatMeasure.DataTypeEnum.DataTypeWeigh,
                        (frame[5] & 0xFF) == 0xAA, word(frame, 3), 0, 0, 0, 0, 0);
            case 0xA6:
                return n < 12 ? null : new FatMeasure(FatMeasure.DataTypeEnum.DataTypeFat, true, word(frame, 3),
                        word(frame, 5), word(frame, 7), word(frame, 9), word(frame, 11), word(frame, 13));
            case 0xA7:
                return n < 2 ? null : new FatMeasure(FatMeasure.DataTypeEnum.DataTypeHistory, true, word(frame, 3),
                        0, 0, 0, 0, 0);
            default:
                return null;
        }
    }

    private void postConnectState(final boolean connected) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onConnectState != null) {
                    onConnectState.OnConnectState(connected);
                }
            }
        });
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (gatt == bluetoothGatt) {
                    close();
                }
                postConnectState(false);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
            BluetoothGattDescriptor config = notify == null ? null : notify.getDescriptor(CONFIG_UUID);
            if (config == null) {
                LOG.logE(TAG, "not a fat scale: no service " + SERVICE_UUID);
                gatt.disconnect();
                return;
            }
            gatt.setCharacteristicNotification(notify, true);
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(config);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            postConnectState(status == BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final FatMeasure measure = parse(characteristic.getValue());
            if (measure == null) {
                LOG.logW(TAG, "frame dropped");
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (onMeasure != null) {
                        onMeasure.OnMeasure(measure);
                    }
                }
            });
        }
    };

    public interface OnInitService {
        void OnInitService();
    }

    public interface OnConnectState {
        void OnConnectState(boolean connected);
    }

    public interface OnMeasure {
        void OnMeasure(FatMeasure measure);
    }
}
