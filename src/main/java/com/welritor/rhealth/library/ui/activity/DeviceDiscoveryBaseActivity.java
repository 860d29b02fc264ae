/*
 * Runs Bluetooth device discovery for an activity and keeps the devices it finds in
 * devicesByAddress, keyed by address. initBluetooth must be called first to fetch the adapter and
 * register discoveryReceiver. startDiscovery then checks the adapter, sets the discovering flag
 * and starts a low-energy scan bounded by a 20-second timeout. LE and classic results both go
 * through addDevice, which updates the map on the main thread and calls notifyDevicesChanged.
 * Subclasses receive state changes, errors and the end of discovery through the abstract
 * callbacks.
 */
package com.welritor.rhealth.library.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.welritor.rhealth.library.ui.base.DarkActionBarActivity;

import java.util.HashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public abstract class DeviceDiscoveryBaseActivity extends DarkActionBarActivity {

    private BluetoothAdapter bluetoothAdapter = null;

    private boolean discovering;

    /**
     * Created with the activity, so it posts to the looper of the thread that constructs it; it
     * carries only the scan timeout.
     */
    private final Handler handler = new Handler();

    /**
     * Keying by address means a device reported repeatedly, or by both scan kinds, keeps one entry
     * holding the latest object.
     */
    protected final HashMap<String, BluetoothDevice> devicesByAddress = new HashMap<>();

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            addDevice("BLE", device);
        }
    };

    private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Classic results without a name are dropped; LE results are not filtered this
                // way.
                if (TextUtils.isEmpty(device.getName())) {
                    return;
                }
                addDevice("CLASSIC", device);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                setDiscovering(false);
                onDiscoveryFinished();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1002: enable bluetooth request, 1001: discoverable request
        if (requestCode == 1002) {
            // Discovery restarts only if the user turned Bluetooth on.
            if (resultCode == RESULT_OK) {
                startDiscovery();
            }
        } else if (requestCode == 1001) {
            // Starts the classic scan whatever the user answered to the discoverable prompt.
            startClassicDiscovery();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(discoveryReceiver);
        super.onDestroy();
    }

    private void addDevice(final String source, BluetoothDevice device) {
        // The map update and the change notification run on the main thread, where
        // notifyDevicesChanged copies the map; LE results are delivered on a binder thread.
        Observable.just(device)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<BluetoothDevice, Integer>() {
                    @Override
                    public Integer call(BluetoothDevice bluetoothDevice) {
                        String address = bluetoothDevice.getAddress();
                        devicesByAddress.put(address, bluetoothDevice);
                        Log.e(source + "->find ble device " + bluetoothDevice.getName() + " ** " + devicesByAddress.size(), address);
                        return devicesByAddress.size();
                    }
                })
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer count) {
                        // Since put has just run, count is at least 1 whenever this is reached.
                        if (count > 0) {
                            notifyDevicesChanged();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable.getMessage());
                    }
                });

    }

    private synchronized void setDiscovering(boolean b) {
        discovering = b;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads the field when the runnable runs on the UI thread, not the argument, so
                // two quick calls can both report the later value.
                onDiscoveryStateChanged(discovering);
            }
        });
    }

    protected abstract void onDiscoveryStateChanged(boolean discovering);

    private void requestDiscoverable() {
        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        // Asks for 300 seconds of discoverability; the answer comes back in onActivityResult under
        // request code 1001.
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
        startActivityForResult(discoverableIntent, 1001);
    }

    private boolean ensureBluetoothEnabled() {
        if (bluetoothAdapter == null) {
            onError("蓝牙不可用");
            return false;
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                // Returns false while the enable prompt is open; onActivityResult resumes
                // discovery if the user agrees.
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1002);
                return false;
            }
        }
        return true;
    }

    private void startBleScan() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // On timeout, if discoverable mode is wanted, the LE scan stops but the flag stays
                // set. The classic scan that follows ends in DISCOVERY_FINISHED, which clears the
                // flag and calls onDiscoveryFinished. Otherwise the flag is cleared here and
                // discovery ends.
                boolean b = shouldRequestDiscoverable();
                stopScan(!b);
                if (b) {
                    requestDiscoverable();
                } else {
                    onDiscoveryFinished();
                }
            }
        }, 20000L);
        // The timeout is posted before the scan starts, and stopDiscoveryIfNeeded removes it if
        // discovery is stopped first.
        bluetoothAdapter.startLeScan(leScanCallback);
    }

    private void startClassicDiscovery() {
        bluetoothAdapter.startDiscovery();
    }

    private void stopScan(boolean b) {
        if (b) {
            setDiscovering(false);
        }
        bluetoothAdapter.stopLeScan(leScanCallback);

    }

    protected abstract void notifyDevicesChanged();

    protected void initBluetooth() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(discoveryReceiver, intentFilter);
    }

    protected void startDiscovery() {
        if (ensureBluetoothEnabled()) {
            setDiscovering(true);
            startBleScan();
        }
    }

    protected boolean shouldRequestDiscoverable() {
        // Returning true makes the timeout ask for discoverable mode and then run a classic scan
        // after the LE scan.
        return false;
    }

    protected void stopDiscoveryIfNeeded() {
        // Does nothing when no scan is running, so onDestroy can call it unconditionally.
        if (discovering) {
            handler.removeCallbacksAndMessages(null);
            bluetoothAdapter.cancelDiscovery();
            stopScan(true);
        }
    }

    protected abstract void onError(String message);

    protected abstract void onDiscoveryFinished();

}
