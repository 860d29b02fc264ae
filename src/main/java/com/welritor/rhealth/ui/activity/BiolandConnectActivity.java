/*
 * Scanning follows the resume and pause cycle. onResume registers the Bluetooth state receiver,
 * asks for Bluetooth to be switched on, installs a fresh adapter and starts a 20-second scan
 * filtered by one service UUID. onPause unregisters the receiver, stops the scan and empties the
 * list. Scan results arrive off the main thread and are moved onto it before they touch the
 * adapter. Only setScanning starts a scan and its stop timer, and it shares the handler and the
 * one callback instance with every stop call.
 */
package com.welritor.rhealth.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.core.NotificationCenter;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.device.DeviceCache;
import com.welritor.rhealth.device.NotificationIds;
import com.welritor.rhealth.library.db.entity.DeviceEntity;
import com.welritor.rhealth.library.ui.cell.IconTextActionCell;

import java.util.ArrayList;
import java.util.UUID;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Scans for BLE devices and lists them. Tapping one stores it as a "MEASURE_BP" device, posts
 * dataSaved with the device, and closes the screen.
 */
public class BiolandConnectActivity extends BaseActionBarActivity {

    private ListView deviceList;
    /**
     * Null when the device has no Bluetooth, in which case onCreate finishes before wiring the
     * list clicks.
     */
    private BluetoothAdapter bluetoothAdapter;
    private boolean scanning;
    /**
     * Created on the main thread in onCreate. It holds only the scan's stop timer, which
     * setScanning clears each time it runs.
     */
    private Handler handler;
    private DeviceAdapter deviceAdapter;
    private TextView scanStatusText;
    private ProgressBar progressBar;
    /**
     * The same instance is passed to every startLeScan and stopLeScan call, because a stop ends
     * only the scan registered with that callback.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
            // Adapter and view changes must happen on the UI thread. The first result also hides
            // the spinner and the scanning text for the rest of the session.
            BiolandConnectActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // addDevice skips devices already listed, so a device that advertises again
                    // and again keeps a single row.
                    deviceAdapter.addDevice(bluetoothDevice);
                    deviceAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    scanStatusText.setVisibility(View.GONE);
                }
            });
        }
    };

    /**
     * Starts the scan once Bluetooth, switched on by onResume, is on; a scan started on the
     * disabled adapter fails. Registered while the screen is resumed.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing state extra counts as STATE_OFF, so only a real switch to on starts a
            // scan.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF) == BluetoothAdapter.STATE_ON) {
                setScanning(true);
            }
        }
    };

    private void setScanning(boolean enable) {
        // An earlier scan's stop timer is dropped, so it can't end this scan early.
        handler.removeCallbacksAndMessages(null);
        if (enable) {
            // The timer ends the scan after 20 s (20000 ms) and refreshes the menu. A later
            // setScanning call cancels it first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanning = false;
                    bluetoothAdapter.stopLeScan
                            (
                                    scanCallback
                            );
                    invalidateOptionsMenu();
                }
            }, 20000);
            bluetoothAdapter.startLeScan
                    (
                            new UUID[]{UUID.fromString("00001000-0000-1000-8000-00805f9b34fb")},
                            scanCallback
                    );
        } else {
            bluetoothAdapter.stopLeScan
                    (
                            scanCallback
                    );
        }
        invalidateOptionsMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getStringExtra("from");
        LinearLayout rootContainer = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle("设备搜索");

        rootContainer.addView(actionBar);
        setContentView(rootContainer, actionBar);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                if (id == -1) {
                    finish();
                }
            }
        });

        LinearLayout testLayout = new LinearLayout(this);
        testLayout.setOrientation(LinearLayout.VERTICAL);
        testLayout.setGravity(Gravity.CENTER);

        ImageView testIcon = new ImageView(this);
        testIcon.setImageResource(com.welritor.rhealth.xszk.R.drawable.device_bp);

        testLayout.setBackgroundResource(com.welritor.rhealth.xszk.R.color.theme_primary);
        testLayout.addView(testIcon, LayoutHelper
                .createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        FrameLayout frameLayout = new FrameLayout(this);
        // With weights 1 and 2, the icon panel takes a third of the height below the action bar
        // and the device list takes the other two thirds.
        rootContainer.addView(testLayout, LayoutHelper
                .createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f, Gravity.CENTER));
        frameLayout.addView(deviceList = new ListView(this), LayoutHelper
                .createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The spinner and the status text sit over the top of the list until the first scan result
        // hides them.
        frameLayout.addView(progressBar = new ProgressBar(this), LayoutHelper
                .createFrame(36, 36, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 16, 0, 0));
        scanStatusText = new TextView(this);
        scanStatusText.setText("正在扫描健康设备...");
        scanStatusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        scanStatusText.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_700));
        frameLayout.addView(scanStatusText, LayoutHelper
                .createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 72, 0, 0));
        rootContainer.addView(frameLayout, LayoutHelper
                .createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2.0f, Gravity.BOTTOM));
        handler = new Handler();
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast
                    .makeText(this, "不支持", Toast.LENGTH_SHORT)
                    .show();
            finish();
        }
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService
                (
                        BLUETOOTH_SERVICE
                );
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast
                    .makeText(this, "错误", Toast.LENGTH_SHORT)
                    .show();
            finish();
            // Returning here skips wiring the list clicks, which need bluetoothAdapter.
            return;
        }
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                BluetoothDevice device = deviceAdapter.getDevice(i);
                if (device == null) {
                    return;
                }
                // The picked device is always stored as a "MEASURE_BP" device, whatever it is.
                DeviceEntity deviceEntity = DeviceCache.getInstance().createDeviceEntity
                        (
                                "MEASURE_BP",
                                device
                        );
                DeviceCache.getInstance().saveDevice(deviceEntity);
                // Listeners receive the raw BluetoothDevice here, not the saved DeviceEntity.
                NotificationCenter.getInstance().postNotificationName(NotificationIds.dataSaved, device);
                scanning = false;
                // The scan stops before finish so no more results arrive for the closing screen.
                bluetoothAdapter.stopLeScan
                        (
                                scanCallback
                        );
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. setScanning(false) also cancels the pending
        // stop timer.
        unregisterReceiver(stateReceiver);
        setScanning(false);
        // The list is emptied on pause, and onResume installs a fresh adapter anyway, so each
        // visit starts with no devices.
        deviceAdapter.clear();
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The enable check runs on the io scheduler and its result is ignored. Bluetooth turns on
        // later, so a scan below that fails on the disabled adapter is started by stateReceiver.
        registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        Observable.just(null)
                .observeOn(Schedulers.io())
                .map(new Func1<Object, Object>() {
                    @Override
                    public Object call(Object o) {
                        if (bluetoothAdapter == null) {
                            Toast.makeText(getApplicationContext(),
                                    "本机不支持蓝牙!", Toast.LENGTH_SHORT).show();
                            return null;
                        }
                        if (!bluetoothAdapter.isEnabled()) {
                            bluetoothAdapter.enable();
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {

                    }
                });


        // A new adapter is set before setScanning(true), because scan results are written straight
        // into it.
        deviceAdapter = new DeviceAdapter(BiolandConnectActivity.this);
        deviceList.setAdapter(deviceAdapter);
        setScanning(true);
    }

    private class DeviceAdapter extends BaseAdapter {
        private ArrayList<BluetoothDevice> devices;
        private Context context;

        public DeviceAdapter(Context context) {
            this.context = context;
            devices = new ArrayList<>();
            getLayoutInflater();
        }

        public void addDevice(BluetoothDevice device) {
            // Duplicates are detected by the list's equality check, so one physical device is
            // listed once however often it is reported.
            if (!devices.contains(device)) {
                devices.add(device);
            }
        }

        public void clear() {
            devices.clear();
        }

        public BluetoothDevice getDevice(int i) {
            return devices.get(i);
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int i) {
            return devices.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Every row shows the same blood-pressure monitor title and icon, whatever the
            // device's name or address.
            if (view == null) {
                view = new IconTextActionCell(context);
            }
            IconTextActionCell cell = (IconTextActionCell) view;
            cell.setTitle("爱奥乐血压计");
            cell.setIcon(com.welritor.rhealth.xszk.R.drawable.icon_bp_48);
            return view;
        }
    }
}
