/*
 * Searches for Bluetooth devices of the MEASURE_BP kind and saves the one the user taps. onCreate
 * builds an action bar with a refresh item, a header, a progress panel and a device list. It then,
 * on an io thread, initialises Bluetooth and starts discovery through the DeviceDiscoveryActivity
 * base. Each batch of found devices goes to DeviceAdapter.addDevices, which filters the batch on a
 * computation thread and appends new devices on the main thread. When a scan ends, the progress
 * panel hides and refresh appears; refresh shows the panel again and restarts discovery. Tapping a
 * device saves it through DeviceCache, posts dataSaved and finishes.
 */
package com.welritor.rhealth.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.util.Log;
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
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.device.DeviceCache;
import com.welritor.rhealth.device.NotificationIds;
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

public class BPBlueToothSearchActivity extends DeviceDiscoveryActivity {

    private DeviceAdapter deviceAdapter;

    private LinearLayout progressContainer;
    private ActionBarMenuItem refreshItem;
    /**
     * Set true in onDestroy. onDiscoveryFinished checks it and skips the toast for an activity
     * that has been destroyed.
     */
    private boolean destroyed;
    private void resetState() {
        destroyed=false;
    }

    @Override
    public void finish() {
        super.finish();

        // Stopping discovery is done on an io thread after super.finish, off the main thread.
        // Every path that closes this screen through finish, back arrow or device pick, stops the
        // scan this way.
        Observable.just(null)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object aVoid) {
                        stopDiscoveryIfNeeded();
                    }
                });
    }

    @Override
    protected void onDevicesFound(List<BluetoothDevice> bluetoothDeviceList) {
        // Hands the batch to the adapter, which filters and deduplicates it asynchronously.
        deviceAdapter.addDevices(bluetoothDeviceList);
    }

    @Override
    protected void onDiscoveryStateChanged(boolean isDiscovery) {
    }

    @Override
    protected void onDiscoveryFinished() {
        // Swaps the progress panel for the refresh item, so another scan can be started.
        refreshItem.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        if(!destroyed) {
            Toast.makeText(this, "搜索完成", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onError(String msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetState();
        LinearLayout contentView = new ActionBarLayout.LinearLayoutContainer(this);

        ActionBar actionBar = new ActionBar(this);

        actionBar.setTitle("设备搜索");
        contentView.addView(actionBar);
        contentView.setBackgroundColor(0xfff0f0f0);

        setContentView(contentView, actionBar);

        ActionBarMenu menu = actionBar.createMenu();
        // Refresh starts hidden and only appears when a scan finishes, so it cannot be tapped
        // while the progress panel shows.
        refreshItem = menu.addItem(0, R.drawable.ic_refresh_white_24dp);
        refreshItem.setVisibility(View.INVISIBLE);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // -1 is the back arrow; 0 is the id given to the refresh item above.
                if (id == -1) {
                    finish();
                } else if (id == 0) {
                    // Puts the views back into the scanning state, the reverse of
                    // onDiscoveryFinished, before restarting the scan.
                    refreshItem.setVisibility(View.INVISIBLE);
                    progressContainer.setVisibility(View.VISIBLE);
                    startDiscovery();
                }
            }
        });

        DeviceHeadCell headCell = new DeviceHeadCell(this);
        headCell.setDeviceIcon(R.drawable.device_bp);
        contentView.addView(headCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 180));

        progressContainer = new LinearLayout(this);
        progressContainer.setOrientation(LinearLayout.VERTICAL);
        progressContainer.setBackgroundResource(R.drawable.corner_background);
        // The progress panel is visible from the start, matching the scan that onCreate launches
        // below.
        contentView.addView(progressContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 8, 8, 8, 0));

        ProgressBar progressBar = new ProgressBar(this);
        progressContainer.addView(progressBar, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 8, 8, 8, 8));

        TextView hintView = new TextView(this);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        hintView.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_700));
        hintView.setText("正在扫描设备...");
        progressContainer.addView(hintView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 8, 0, 8, 8));

        ListView deviceListView = new ListView(this);
        deviceAdapter = new DeviceAdapter();
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setDivider(null);
        // This call must follow setDivider(null), which resets the divider height to zero. The
        // result is an 8 dp blank gap between rows.
        deviceListView.setDividerHeight(AndroidUtilities.dp(8));
        contentView.addView(deviceListView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 8, 8, 8, 8));

        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice bluetoothDevice = (BluetoothDevice) deviceAdapter.getItem(position);
                // The same "MEASURE_BP" type is used here, in the filter and in getView, so the
                // saved entity matches the one shown.
                DeviceEntity entity = DeviceCache.getInstance().createDeviceEntity("MEASURE_BP", bluetoothDevice);
                DeviceCache.getInstance().saveDevice(entity);
                // Listeners receive the raw BluetoothDevice. finish then also stops discovery.
                NotificationCenter.getInstance().postNotificationName(NotificationIds.dataSaved, bluetoothDevice);
                finish();
            }
        });

        // Bluetooth setup and the first scan run in order on an io thread. The refresh item stays
        // hidden until onDiscoveryFinished.
        Observable.just(null)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object aVoid) {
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

    private class DeviceAdapter extends BaseAdapter {

        /**
         * Changed only in the main-thread subscriber of addDevices, the same thread on which the
         * ListView reads it.
         */
        private List<BluetoothDevice> devices = new ArrayList<>();

        public DeviceAdapter() {
        }

        public void addDevices(final List<BluetoothDevice> newDevices) {
            // Filtering runs on a computation thread. The result is then merged on the main
            // thread, so the list only changes where the adapter is read.
            Observable.just(null)
                    .observeOn(Schedulers.computation())
                    .map(new Func1<Object, List<BluetoothDevice>>() {
                        @Override
                        public List<BluetoothDevice> call(Object aVoid) {
                            List<BluetoothDevice> accepted = new ArrayList<>();
                            // A null or empty batch yields an empty list and adds nothing.
                            if (newDevices != null && newDevices.size() > 0) {
                                for (BluetoothDevice device : newDevices) {
                                    DeviceEntity entity = DeviceCache.getInstance().createDeviceEntity("MEASURE_BP", device);
                                    // Only devices whose entity reports one of the two BLE flags
                                    // are kept; all other devices are dropped.
                                    if (entity.useBiolandBLE() || entity.useContecBLE()) {
                                        accepted.add(device);
                                    }
                                }
                            }
                            return accepted;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<BluetoothDevice>>() {
                        @Override
                        public void call(List<BluetoothDevice> accepted) {
                            boolean contain = false;
                            for (BluetoothDevice device : accepted) {
                                // BluetoothDevice equality compares hardware addresses, so a
                                // device reported in several batches is listed once.
                                if (!devices.contains(device)) {
                                    devices.add(device);
                                    contain = true;
                                }
                            }
                            // The list is refreshed only if at least one new device was added.
                            if (contain) {
                                notifyDataSetChanged();
                                Log.e("aaa", devices.size() + "===" + contain);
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new UserCell(BPBlueToothSearchActivity.this.getApplicationContext());
            }

            UserCell userCell = (UserCell) convertView;

            BluetoothDevice device = (BluetoothDevice) getItem(position);
            // A fresh entity is built on every bind to get the display name. The second line shows
            // the device address.
            DeviceEntity deviceEntity = DeviceCache.getInstance().createDeviceEntity("MEASURE_BP", device);
            userCell.bind(-1, deviceEntity.getName(), device.getAddress(), true);
            userCell.setBackgroundResource(R.drawable.corner_background);
            return convertView;
        }
    }

}
