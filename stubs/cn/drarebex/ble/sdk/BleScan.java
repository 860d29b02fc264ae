// Stand-in for the drarebex scale SDK's scanner (cn.drarebex.ble.sdk, not served): a Bluetooth LE
// scan that reports each scale it sees once, on the main thread, and null when the time runs out
// without one. A scale is a device whose advertisement lists the 16-bit service 0xFFF0 or 0xFFB0,
// the services the SDK's connections talk to.
package cn.drarebex.ble.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Runs a Bluetooth LE scan on the adapter that Create fetched, so Create must come first or
 * starting only logs an error. Each advertiser whose record lists service 0xFFF0 or 0xFFB0 goes to
 * the listener on the main thread once per address per scan. ScanLeStartDevice clears those
 * addresses and arms a timeout that stops the scan and reports null if nothing matched;
 * scanLeStopDevice cancels that timeout.
 */
public class BleScan {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<String> reported = new HashSet<>();
    private BluetoothAdapter bluetoothAdapter;
    private OnScanListening listener;

    public void Create(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
    }

    public void ScanLeStartDevice(int timeoutMs) {
        if (bluetoothAdapter == null) {
            LOG.logE("BleScan", "Create was not called or there is no adapter");
            return;
        }
        synchronized (reported) {
            reported.clear();
        }
        mainHandler.removeCallbacks(timeout);
        bluetoothAdapter.startLeScan(scanCallback);
        mainHandler.postDelayed(timeout, timeoutMs);
    }

    public void scanLeStopDevice() {
        mainHandler.removeCallbacks(timeout);
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(scanCallback);
        }
    }

    public void setOnScanListening(OnScanListening listener) {
        this.listener = listener;
    }

    private void report(final BleDevice device) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.OnListening(device);
                }
            }
        });
    }

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            bluetoothAdapter.stopLeScan(scanCallback);
            boolean none;
            synchronized (reported) {
                none = reported.isEmpty();
            }
            if (none) {
                report(null);
            }
        }
    };

    /** True when the advertisement lists service 0xFFF0 or 0xFFB0 (AD types 2 and 3). */
    private static boolean isScale(byte[] record) {
        int at = 0;
        while (record != null && at + 1 < record.length && record[at] != 0) {
            int length = record[at] & 0xFF;
            int type = record[at + 1] & 0xFF;
            if (type == 0x02 || type == 0x03) {
                for (int i = at + 2; i + 1 <= at + length && i + 1 < record.length; i += 2) {
                    int uuid = (record[i] & 0xFF) | (record[i + 1] & 0xFF) << 8;
                    if (uuid == 0xFFF0 || uuid == 0xFFB0) {
                        return true;
                    }
                }
            }
            at += length + 1;
        }
        return false;
    }

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (!isScale(scanRecord)) {
                return;
            }
            synchronized (reported) {
                if (!reported.add(device.getAddress())) {
                    return;
                }
            }
            report(new BleDevice(device));
        }
    };

    public interface OnScanListening {
        void OnListening(BleDevice device);
    }
}
