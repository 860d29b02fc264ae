/*
 * Test screen that finds Contec-style Bluetooth devices and connects to one through a
 * BleController. Devices from three sources go into one address-keyed map plus an ordered address
 * list: bonded devices, a 20 s LE scan, and classic discovery broadcasts filtered by name. The
 * scan button asks for coarse location permission and makes sure Bluetooth is on, or requests it
 * and resumes in onActivityResult. It then loads bonded devices and starts the scan. The list
 * button shows a dialog, and the device chosen there is connected after a 2 s delay. onStart
 * creates the controller from a SessionInfo built in onCreate; onDestroy cancels delayed tasks,
 * disconnects, unregisters the receiver and closes the static socket.
 */
package com.welritor.rhealth.ui.test;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.welritor.android.rx.permissions.RxPermissions;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.ble.session.BleConstants;
import com.welritor.ble.session.BleController;
import com.welritor.ble.session.BleDeviceList;
import com.welritor.ble.session.SessionInfo;
import com.welritor.ble.session.SessionListener;
import com.welritor.ble.protocol.contec.ContecProtocolHandler;
import com.welritor.rhealth.library.ui.base.DarkActionBarActivity;
import com.welritor.rhealth.ui.components.ToastCell;
import com.welritor.rhealth.xszk.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import rx.functions.Action1;

public class ContecTestActivity extends DarkActionBarActivity implements SessionListener {
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Static, so it is shared by every instance of this activity; onDestroy closes it if it is
     * set.
     */
    public static BluetoothSocket socket;

    /**
     * Maps address to device. A later sighting with the same address replaces the stored object.
     */
    private final HashMap<String, BluetoothDevice> devicesByAddress = new HashMap<>();
    /**
     * Addresses in first-seen order with no duplicates; index i here is item i in the device
     * dialog.
     */
    private final List<String> deviceAddresses = new ArrayList<>();
    private BleController controller;
    private final Handler handler = new Handler();

    private View resultView;
    public BleDeviceList deviceList = new BleDeviceList();
    private SessionInfo connector;

    /**
     * LE scan results may arrive off the main thread, so each device is handed to the UI thread
     * before the collections are touched.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addDevice(device);
                }
            });
        }
    };

    /**
     * Only the map and the ordered list change here; the dialog reads them the next time it opens.
     */
    private void addDevice(BluetoothDevice device) {
        String address = device.getAddress();
        devicesByAddress.put(address, device);
        if (!deviceAddresses.contains(address)) {
            deviceAddresses.add(address);
        }
    }

    private ContecProtocolHandler measureManager;


    /**
     * Logs every extra of each received broadcast. For ACTION_FOUND it adds the device only if its
     * name contains NIBP03 or equals BleConstants.DEVICE_NAME.
     */
    private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle b = intent.getExtras();
            Object[] lstName = b.keySet().toArray();

            // show all the keys and values
            for (int i = 0; i < lstName.length; i++) {
                String keyName = lstName[i].toString();
                Log.e(keyName, String.valueOf(b.get(keyName)));
            }


            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Unnamed devices are skipped, so the name checks below never run on null.
                if (device.getName() == null) {
                    return;
                }

                if (device.getName().contains("NIBP03") || device.getName().equals(BleConstants.DEVICE_NAME)) {
                    Log.e("---------", "-----------");
                    addDevice(device);
                }
            }
        }
    };

    private void onConnectClicked() {
    }

    /**
     * Devices whose name fails the same filter as the receiver are ignored. For a match, the
     * current connection is dropped at once, and prepare then connect run 2000 ms later on the
     * main thread. The controller is created in onStart, so it exists by then.
     */
    private void connectDevice(BluetoothDevice device) {
        if (device.getName() != null && (device.getName().contains("NIBP03") || device.getName().equals(BleConstants.DEVICE_NAME))) {
            Log.e("---------", "-----------");
            if (controller != null) {
                controller.disconnect();
            }
            final BluetoothDevice target = device;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    controller.prepare();
                    controller.connect(target);
                }
            }, 2000);
        }
    }

    /**
     * Adds every bonded device, including ones that fail the name filter, then always starts the
     * LE scan.
     */
    private void loadBondedDevices() {
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        // If there are paired devices
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                addDevice(device);
            }
        }
        startScan(true);
    }

    /**
     * Returns true only when an adapter exists and is on. When Bluetooth is off, it asks the user
     * to enable it with request code 2 and returns false; onActivityResult continues with
     * loadBondedDevices on RESULT_OK.
     */
    private boolean checkBluetoothEnabled() {

        if (bluetoothAdapter == null) {
            ToastCell.toast(ContecTestActivity.this, "Bluetooth is not available");
            return false;
        } else {
            // If BT is not on, request that it be enabled.
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, 2);
                return false;
            }
            return true;

        }
    }

    private void startScan(final boolean enable) {
        // A true argument shows progress, schedules a stop 20000 ms later and starts the LE scan;
        // false stops at once.
        if (enable) {
            try {
                UUID.fromString("49535343-FE7D-4AE5-8FA9-9fafd205e455");
            } catch (Exception e) {
                e.printStackTrace();
            }
            needShowProgress("正在扫描周边设备...");
            // Stops scanning after a pre-defined scan period.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopScan();
                }
            }, 20000);
            bluetoothAdapter.startLeScan(scanCallback);
        } else {
            stopScan();
        }
    }

    private void initController() {
        // Needs connector, which onCreate sets before onStart runs.
        controller = new BleController(this, connector);
    }

    /**
     * Builds one "name - address" label per stored address, in list order, so the tapped index
     * maps straight back to the address and its device.
     */
    private void showDeviceDialog() {
        CharSequence[] virtualItems = new CharSequence[deviceAddresses.size()];
        for (int i = 0; i < deviceAddresses.size(); i++) {
            virtualItems[i] = devicesByAddress.get(deviceAddresses.get(i)).getName() + " - " + deviceAddresses.get(i);
        }

        new AlertDialog.Builder(ContecTestActivity.this)
                .setTitle("蓝牙设备")
                .setItems(
                        virtualItems,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                BluetoothDevice d = devicesByAddress.get(deviceAddresses.get(which));
                                connectDevice(d);
                            }
                        }).create().show();

    }

    /**
     * Hides progress even when no adapter exists. Stopping the LE scan passes the same callback
     * object that startLeScan received.
     */
    private void stopScan() {
        needHideProgress();
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(scanCallback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2 is the enable-Bluetooth request; the device load continues only if the user
        // agreed.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                loadBondedDevices();
            }
        } else if (requestCode == 1) {
            bluetoothAdapter.startDiscovery();
            needShowProgress("正在搜索周边设备...");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Wraps the device list and this listener; initController hands this object to the
        // controller in onStart.
        connector = new SessionInfo(deviceList, this);

        setContentView(R.layout.test_activity_contec, com.welritor.android.R.id.action_bar);
        getMyActionBar().setTitle("Contec Test");
        // Permission must be granted before Bluetooth is checked; a denial only shows a toast.
        RxViewAction.clickNoDouble(findViewById(R.id.scan_device)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                RxPermissions.getInstance(ContecTestActivity.this).request(Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            if (checkBluetoothEnabled()) {
                                loadBondedDevices();
                            }
                        } else {
                            ToastCell.toast(ContecTestActivity.this, "蓝牙权限被禁");
                        }
                    }
                });
            }
        });
        RxViewAction.clickNoDouble(findViewById(R.id.show_devices)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                showDeviceDialog();
            }
        });
        RxViewAction.clickNoDouble(findViewById(R.id.connect_devices)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onConnectClicked();
            }
        });
        resultView = findViewById(R.id.get_device_measure_result);
        resultView.setVisibility(View.GONE);
        RxViewAction.clickNoDouble(resultView).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                ContecProtocolHandler contecflowManager = measureManager;
            }
        });
        // getDefaultAdapter returns null on hardware without Bluetooth, which
        // checkBluetoothEnabled reports with a toast.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Register the BroadcastReceiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(discoveryReceiver, filter); // Don't forget to unregister during onDestroy

    }

    @Override
    protected void onDestroy() {

        // Delayed connect and scan-stop tasks are cleared first, so none runs after the controller
        // is disconnected.
        handler.removeCallbacksAndMessages(null);
        if (controller != null) {
            controller.disconnect();
        }
        unregisterReceiver(discoveryReceiver);
        // A close failure is only printed and does not stop super.onDestroy from running.
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the LE scan and hides the progress message.
        startScan(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The controller is created once and reused on later onStart calls.
        if (controller == null) {
            initController();
        }
    }

}
