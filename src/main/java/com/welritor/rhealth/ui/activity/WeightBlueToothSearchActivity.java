/*
 * Runs a Bluetooth scan screen for a weight scale on top of DeviceDiscoveryActivity. onCreate
 * builds the action bar, a header cell, a progress hint and a device list, then calls
 * initBluetooth and startDiscovery on a new thread. Each batch given to onDevicesFound goes to
 * DeviceAdapter.addDevices, which merges it into the adapter's own list. onDiscoveryFinished swaps
 * the progress hint for the refresh menu item, and pressing refresh swaps them back and scans
 * again. The destroyed flag, set in onDestroy, suppresses the completion toast, and finish() calls
 * stopDiscoveryIfNeeded on an I/O thread.
 */
package com.welritor.rhealth.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.device.DeviceCache;
import com.welritor.rhealth.library.db.entity.DeviceEntity;
import com.welritor.rhealth.library.ui.activity.DeviceDiscoveryActivity;
import com.welritor.rhealth.library.ui.cell.UserCell;
import com.welritor.rhealth.ui.cell.DeviceHeadCell;
import com.welritor.rhealth.xszk.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Scan screen for the weight scale. It lists only found devices whose "MEASURE_WEIGHT" entity
 * reports useDrarebexBLE(). Tapping a row saves that device to DeviceCache and closes the screen.
 */
public class WeightBlueToothSearchActivity extends DeviceDiscoveryActivity {

    /**
     * Hidden while a scan runs and shown again by onDiscoveryFinished; it is added with menu id 0,
     * which the click handler uses to restart scanning.
     */
    private ActionBarMenuItem refreshItem;
    private WeightBlueToothSearchActivity.DeviceAdapter deviceAdapter;
    /**
     * Holds the spinner and the scanning text; visible from onCreate until onDiscoveryFinished,
     * and again after each refresh.
     */
    private LinearLayout scanHintLayout;
    /**
     * Set in onDestroy and cleared in onCreate; read only by onDiscoveryFinished to decide whether
     * to show the toast.
     */
    private boolean destroyed;

    private void resetDestroyedFlag() {
        this.destroyed = false;
    }

    @Override
    public void finish() {
        super.finish();
        // stopDiscoveryIfNeeded runs on the I/O scheduler after super.finish(), so closing does
        // not wait for discovery to stop; both the back item and a row tap end up here.
        Observable.just(null)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        stopDiscoveryIfNeeded();
                    }
                });
    }

    @Override
    protected void onDiscoveryFinished() {
        scanHintLayout.setVisibility(View.GONE);
        refreshItem.setVisibility(View.VISIBLE);
        // Once onDestroy has run, a scan that completes later shows no toast.
        if (!destroyed) {
            Toast.makeText(WeightBlueToothSearchActivity.this, "搜索完成", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDiscoveryStateChanged(boolean isDiscovering) {

    }

    @Override
    protected void onError(String msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetDestroyedFlag();

        LinearLayout contentHost = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle("设备搜索");
        contentHost.addView(actionBar);
        contentHost.setBackgroundColor(0xfff0f0f0);
        setContentView(contentHost, actionBar);

        refreshItem = actionBar.createMenu().addItem(0, R.drawable.ic_refresh_white_24dp);
        // Invisible until the first scan finishes, so the menu offers no way to start a second
        // scan while one is running.
        refreshItem.setVisibility(View.INVISIBLE);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // Id -1 closes the screen; id 0 matches the id given to refreshItem above, so a
                // refresh restores the scanning state before calling startDiscovery again.
                if (id == -1) {
                    finish();
                } else if (id == 0) {
                    refreshItem.setVisibility(View.INVISIBLE);
                    scanHintLayout.setVisibility(View.VISIBLE);
                    startDiscovery();
                }
            }
        });


        DeviceHeadCell deviceHead = new DeviceHeadCell(this);
        deviceHead.setDeviceIcon(R.drawable.drarebex);
        contentHost.addView(deviceHead, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 180));

        scanHintLayout = new LinearLayout(this);
        scanHintLayout.setOrientation(LinearLayout.VERTICAL);
        scanHintLayout.setBackgroundResource(R.drawable.corner_background);
        contentHost.addView(scanHintLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 8, 8, 8, 0));

        ProgressBar scanProgress = new ProgressBar(this);
        scanHintLayout.addView(scanProgress, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 8, 8, 8, 8));

        TextView deviceHint = new TextView(this);
        deviceHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        deviceHint.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_700));
        deviceHint.setText("正在扫描设备...");
        scanHintLayout.addView(deviceHint, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 8, 0, 8, 8));

        ListView deviceList = new ListView(this);
        // The adapter exists before the scan started at the end of onCreate, so results from that
        // scan have somewhere to go.
        deviceAdapter = new DeviceAdapter();
        deviceList.setAdapter(deviceAdapter);
        deviceList.setDivider(null);
        deviceList.setDividerHeight(AndroidUtilities
                .dp(8));
        contentHost.addView(deviceList, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 8, 8, 8, 8));
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header rows, so position indexes the adapter's devices directly.
                BluetoothDevice device = (BluetoothDevice) deviceAdapter.getItem(position);
                // 创建一个 DeviceEntity
                DeviceEntity entity = DeviceCache.getInstance().createDeviceEntity("MEASURE_WEIGHT", device);

                // The adapter keeps only raw BluetoothDevice objects, so the entity saved here is
                // built fresh from the tapped device.
                DeviceCache.getInstance().saveDevice(entity);
                finish();
            }
        });

        // Bluetooth setup and discovery run on a new thread, after every view and the adapter are
        // in place.
        Observable.just(null)
                .observeOn(Schedulers.newThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        initBluetooth();
                        startDiscovery();
                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.destroyed = true;
    }

    @Override
    protected void onDevicesFound(List<BluetoothDevice> deviceList) {
        // Only hands the batch on; filtering and de-duplication happen inside the adapter.
        deviceAdapter.addDevices(deviceList);
    }

    private class DeviceAdapter extends BaseAdapter {
        /**
         * Changed only by the main-thread subscriber in addDevices and read by the ListView's
         * adapter calls, which also run on the main thread, so no locking is used.
         */
        private List<BluetoothDevice> devices = new ArrayList<>();

        public DeviceAdapter() {
        }

        /**
         * Filters on the computation scheduler. De-duplication and the list update happen on the
         * main thread, and the list is refreshed only when at least one device was added. A null
         * or empty list adds nothing.
         */
        public void addDevices(final List<BluetoothDevice> found) {
            Observable.just(null)
                    .observeOn(Schedulers.computation())
                    .map(new Func1<Object, List<BluetoothDevice>>() {
                        @Override
                        public List<BluetoothDevice> call(Object o) {
                            List<BluetoothDevice> matched = new ArrayList<>();
                            if (found != null && found.size() > 0) {
                                for (BluetoothDevice device : found) {
                                    // No entity is stored, so createDeviceEntity runs once per
                                    // found device here and again for each row in getView and on
                                    // each tap.
                                    DeviceEntity deviceEntity = DeviceCache.getInstance().createDeviceEntity("MEASURE_WEIGHT", device);
                                    if (deviceEntity.useDrarebexBLE()) {
                                        matched.add(device);
                                    }
                                }
                            }
                            return matched;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<BluetoothDevice>>() {
                        @Override
                        public void call(List<BluetoothDevice> matched) {
                            boolean isChanged = false;
                            for (BluetoothDevice device : matched) {
                                // contains relies on BluetoothDevice.equals, which compares
                                // hardware addresses, so a device reported in several batches is
                                // listed once. Example: the list holds A and a batch matches A and
                                // C; only C is added and the list refreshes once.
                                if (!devices.contains(device)) {
                                    devices.add(device);
                                    isChanged = true;
                                }
                            }
                            if (isChanged) {
                                notifyDataSetChanged();
                            }
                        }
                    });
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions work as ids here because devices are only ever appended, never removed or
            // reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is rebound; a new UserCell is built only when the ListView has none
            // to offer.
            if (view == null) {
                view = new UserCell(getApplicationContext());
            }

            UserCell userCell = (UserCell) view;
            BluetoothDevice device = (BluetoothDevice) getItem(position);
            // The row title comes from a freshly built MEASURE_WEIGHT entity, and the subtitle is
            // the device's hardware address.
            userCell.bind(-1, DeviceCache.getInstance().createDeviceEntity("MEASURE_WEIGHT", device).getName(), device.getAddress(), true);
            userCell.setBackgroundResource(R.drawable.corner_background);
            return view;
        }
    }
}
