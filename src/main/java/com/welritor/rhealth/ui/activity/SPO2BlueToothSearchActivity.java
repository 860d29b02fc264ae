/*
 * Shows a device search screen that lists nearby Bluetooth devices qualifying for SPO2
 * measurement, and saves the one the user taps. onCreate builds the UI: an action bar, a header
 * cell, a scanning panel and a list. It then starts Bluetooth discovery on an IO thread. Found
 * devices arrive through onDevicesFound and are filtered and de-duplicated into DeviceAdapter. A
 * tap stops discovery, stores the device through DeviceCache, posts dataSaved and closes the
 * screen. The end of discovery hides the scanning panel.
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
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.device.DeviceCache;
import com.welritor.rhealth.device.NotificationIds;
import com.welritor.rhealth.library.db.entity.DeviceEntity;
import com.welritor.rhealth.library.ui.activity.DeviceDiscoveryActivity;
import com.welritor.rhealth.library.ui.cell.IconTextActionCell;
import com.welritor.rhealth.ui.cell.DeviceHeadCell;
import com.welritor.rhealth.xszk.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SPO2BlueToothSearchActivity extends DeviceDiscoveryActivity {

    /**
     * Filled by onDevicesFound and read by the item click handler to map a list position back to
     * its BluetoothDevice.
     */
    private SPO2BlueToothSearchActivity.DeviceAdapter adapter;
    private LinearLayout scanLayout;
    /**
     * True only between onDestroy and the next onCreate, and read only to suppress the completion
     * toast.
     */
    private boolean destroyed;

    private void resetDestroyed() {
        destroyed = false;
    }


    @Override
    protected void onDiscoveryFinished() {
        // The panel is hidden whether or not the activity is destroyed; only the toast is gated by
        // the flag.
        scanLayout.setVisibility(View.GONE);
        if (!destroyed) {
            Toast.makeText(this, "搜索完成", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onError(String message) {

    }

    @Override
    protected void onDiscoveryStateChanged(boolean discovering) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared before any UI is built, so a finish callback during this instance's life shows
        // its toast.
        resetDestroyed();
        ActionBarLayout.LinearLayoutContainer layout = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle("设备搜索");
        layout.addView(actionBar);
        layout.setBackgroundColor(0xfff0f0f0);
        setContentView(layout, actionBar);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // Only id -1 closes the screen; any other id goes no further than the superclass
                // handler.
                if (id == -1) {
                    finish();
                }
            }
        });

        DeviceHeadCell headCell = new DeviceHeadCell(this);
        headCell.setDeviceIcon(R.drawable.device_bp);
        layout.addView(headCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 180));

        scanLayout = new LinearLayout(this);
        scanLayout.setOrientation(LinearLayout.VERTICAL);
        scanLayout.setBackgroundResource(R.drawable.corner_background);
        // Margins are 8 on the left, top and right and 0 at the bottom, so the panel sits directly
        // above the list.
        layout.addView(scanLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 8, 8, 8, 0));

        ProgressBar bar = new ProgressBar(this);
        scanLayout.addView(bar, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 8, 8, 8, 8));
        TextView textView = new TextView(this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_700));
        textView.setText("正在扫描设备...");
        scanLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 8, 0, 8, 8));


        ListView listView = new ListView(this);
        adapter = new SPO2BlueToothSearchActivity.DeviceAdapter();
        listView.setAdapter(adapter);
        // The divider drawable is removed, but its 8dp height stays, leaving transparent gaps
        // between the rounded cells.
        listView.setDivider(null);
        listView.setDividerHeight(AndroidUtilities.dp(8));
        layout.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 8, 8, 8, 8));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Discovery stops first, then the device is persisted, and only then is dataSaved
                // posted with the raw BluetoothDevice, so observers see an already saved entry.
                stopDiscoveryIfNeeded();
                BluetoothDevice device = (BluetoothDevice) adapter.getItem(position);
                DeviceEntity entity = DeviceCache.getInstance().createDeviceEntity("MEASURE_SPO2", device);
                DeviceCache.getInstance().saveDevice(entity);
                NotificationCenter.getInstance().postNotificationName(NotificationIds.dataSaved, device);
                finish();
            }
        });

        // observeOn(Schedulers.io()) delivers the single item on an IO thread, so initBluetooth
        // and startDiscovery run off the main thread in that order.
        Observable.just(null).
                observeOn(Schedulers.io()).
                subscribe(new Action1<Object>() {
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
        destroyed = true;
    }


    @Override
    protected void onDevicesFound(List<BluetoothDevice> devices) {
        // The whole batch goes to the adapter, which decides what is shown.
        adapter.addDevices(devices);
    }

    /**
     * Keeps found devices in first-seen order and renders each as an IconTextActionCell titled
     * from its DeviceEntity.
     */
    private class DeviceAdapter extends BaseAdapter {

        private List<BluetoothDevice> devices = new ArrayList<>();

        public void addDevices(List<BluetoothDevice> result) {
            // A null or empty batch is ignored.
            if (result != null && result.size() > 0) {
                boolean update = false;
                for (BluetoothDevice device : result) {
                    // A device is kept only if its MEASURE_SPO2 entity reports useContecBLE() and
                    // the device is not already listed. contains relies on BluetoothDevice.equals,
                    // which compares hardware addresses. For example, if A is listed and a batch
                    // brings A and a qualifying B, only B is added.
                    if (DeviceCache.getInstance().createDeviceEntity("MEASURE_SPO2", device).useContecBLE() && !devices.contains(device)) {
                        devices.add(device);
                        update = true;
                    }
                }
                // A single refresh per batch, and only when at least one device was appended.
                if (update) {
                    notifyDataSetChanged();
                }
            }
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
            // The position doubles as the id, because items are only ever appended.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                // A new cell is built only when no recycled view is passed in; it uses the
                // application context rather than the activity.
                view = new IconTextActionCell(getApplicationContext());
            }

            IconTextActionCell cell = (IconTextActionCell) view;
            cell.setBackgroundResource(R.drawable.corner_background);
            BluetoothDevice device = (BluetoothDevice) getItem(position);
            // The entity is built here only to get a display name; it is not saved.
            DeviceEntity entity = DeviceCache.getInstance().createDeviceEntity("MEASURE_SPO2", device);
            cell.setTitle(entity.getName());
            cell.setIcon(R.drawable.icon_bp_48);
            return view;
        }
    }
}
