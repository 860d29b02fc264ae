/*
 * Lets the user pick a blood glucose meter found over Bluetooth and save it as a device. onCreate
 * builds the screen: an action bar with a refresh item, a header cell, a progress panel and a
 * device list. It then starts discovery on an io-scheduler thread. Each batch from onDevicesFound
 * goes to DeviceAdapter. The adapter keeps only Bioland or Contec BLE devices and merges new ones
 * into its list on the main thread. Tapping a row saves a MEASURE_GLU entity through DeviceCache
 * and finishes, and finish stops discovery off the main thread.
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

public class GLUBlueToothSearchActivity extends DeviceDiscoveryActivity {

    /**
     * Cleared in onCreate and set in onDestroy, so onDiscoveryFinished shows its completion toast
     * only while the activity has not been destroyed.
     */
    private boolean destroyed;
    /**
     * Visible only between scans: hidden at creation and when tapped, and shown again by
     * onDiscoveryFinished; its visibility always runs opposite to searchingLayout.
     */
    private ActionBarMenuItem refreshItem;
    /**
     * Spinner and "scanning" label, visible while a discovery is in progress.
     */
    private LinearLayout searchingLayout;

    private DeviceAdapter deviceAdapter;

    private void resetDestroyedFlag() {
        destroyed = false;
    }

    @Override
    public void finish() {
        // The activity finishes first; stopDiscoveryIfNeeded then runs on an io-scheduler thread,
        // so finish does not wait for the Bluetooth call.
        super.finish();
        Observable.just(null).observeOn(Schedulers.io()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                stopDiscoveryIfNeeded();
            }
        });
    }

    /**
     * Left empty because the progress and refresh views are switched by the refresh click and by
     * onDiscoveryFinished instead.
     */
    @Override
    protected void onDiscoveryStateChanged(boolean started) {
    }

    @Override
    protected void onDiscoveryFinished() {
        // Restores the idle state so another scan can be started from the refresh item.
        refreshItem.setVisibility(View.VISIBLE);
        searchingLayout.setVisibility(View.GONE);
        if (!destroyed) {
            Toast.makeText(GLUBlueToothSearchActivity.this, "搜索完成", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onError(String errorMessage) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetDestroyedFlag();
        // Children are stacked vertically in the order they are added: action bar, header cell,
        // progress panel, then the device list.
        LinearLayout layout = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle("设备搜索");
        layout.addView(actionBar);
        layout.setBackgroundColor(0xfff0f0f0);
        setContentView(layout, actionBar);

        refreshItem = actionBar.createMenu().addItem(0, R.drawable.ic_refresh_white_24dp);
        // Starts hidden because onCreate launches the first scan itself, and searchingLayout
        // starts visible to match.
        refreshItem.setVisibility(View.INVISIBLE);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // -1 is the id handled as back here; 0 is the id the refresh item was added with.
                if (id == -1) {
                    GLUBlueToothSearchActivity.this.finish();
                } else if (id == 0) {
                    refreshItem.setVisibility(View.INVISIBLE);
                    searchingLayout.setVisibility(View.VISIBLE);
                    startDiscovery();
                }
            }
        });

        DeviceHeadCell headCell = new DeviceHeadCell(this);
        headCell.setDeviceIcon(R.drawable.device_glu);
        layout.addView(headCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 180));

        searchingLayout = new LinearLayout(this);
        searchingLayout.setOrientation(LinearLayout.VERTICAL);
        searchingLayout.setBackgroundResource(R.drawable.corner_background);
        layout.addView(searchingLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 8, 8, 8, 0));

        ProgressBar progressBar = new ProgressBar(this);
        searchingLayout.addView(progressBar, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 8, 8, 8, 8));

        TextView textView = new TextView(this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(this.getResources().getColor(com.welritor.android.R.color.md_grey_700));
        textView.setText("正在扫描设备...");
        searchingLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 8, 0, 8, 8));

        ListView listView = new ListView(this);
        // Kept in a field because onDevicesFound and the row click handler both reach the list
        // through it.
        listView.setAdapter(deviceAdapter = new DeviceAdapter());
        listView.setDivider(null);
        listView.setDividerHeight(AndroidUtilities.dp(8));
        layout.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 8, 8, 8, 8));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight into the adapter's devices list, so the cast always
                // yields the row's BluetoothDevice.
                BluetoothDevice device = (BluetoothDevice) deviceAdapter.getItem(position);
                DeviceEntity deviceEntity;
                {
                    // The entity is built and saved before finishing, and finish also stops the
                    // running discovery.
                    deviceEntity = DeviceCache.getInstance().createDeviceEntity("MEASURE_GLU", device);
                    DeviceCache.getInstance().saveDevice(deviceEntity);
                }
                GLUBlueToothSearchActivity.this.finish();
            }
        });

        // Both fields used by the discovery callbacks are assigned above this point. initBluetooth
        // must precede startDiscovery, and both run in that order on one io-scheduler thread.
        Observable.just(null).observeOn(Schedulers.io()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                initBluetooth();
                startDiscovery();
            }
        });
    }

    @Override
    protected void onDevicesFound(List<BluetoothDevice> devicesFound) {
        // Returns before the list changes, because the adapter filters and merges the batch
        // asynchronously.
        deviceAdapter.addDevices(devicesFound);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    private class DeviceAdapter extends BaseAdapter {

        /**
         * Grows across batches in discovery order without repeats (by BluetoothDevice.equals), and
         * is read and written only on the main thread.
         */
        private List<BluetoothDevice> devices = new ArrayList<>();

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
            // Rows have no stable id, so the position doubles as one.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The first call creates a UserCell; later calls reuse the recycled cell and
                // rebind it below.
                convertView = new UserCell(GLUBlueToothSearchActivity.this.getApplicationContext());
            }
            UserCell cell = (UserCell) convertView;
            BluetoothDevice device = (BluetoothDevice) getItem(position);
            // The title comes from the DeviceCache entity built for the device, while the second
            // line shows the raw hardware address.
            DeviceEntity entity = DeviceCache.getInstance().createDeviceEntity("MEASURE_GLU", device);
            cell.bind(-1, entity.getName(), device.getAddress(), true);
            cell.setBackgroundResource(R.drawable.corner_background);
            return convertView;
        }

        public void addDevices(List<BluetoothDevice> devicesFound) {
            Observable.just(null).observeOn(Schedulers.computation()).map(new Func1<Object, List<BluetoothDevice>>() {
                @Override
                public List<BluetoothDevice> call(Object o) {
                    // Filtering runs on the computation scheduler. The result holds the devices
                    // that pass the filter.
                    List<BluetoothDevice> accepted = new ArrayList<>();
                    // A null or empty batch yields an empty list, which the merge stage passes
                    // over without refreshing the list.
                    if (devicesFound != null && devicesFound.size() > 0) {
                        for (BluetoothDevice foundDevice : devicesFound) {
                            DeviceEntity entity = DeviceCache.getInstance().createDeviceEntity("MEASURE_GLU", foundDevice);
                            // For example, if three devices arrive and only one entity reports
                            // Bioland or Contec BLE support, accepted holds just that one.
                            if (entity.useBiolandBLE() || entity.useContecBLE()) {
                                accepted.add(foundDevice);
                            }
                        }
                    }
                    return accepted;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<BluetoothDevice>>() {
                @Override
                public void call(List<BluetoothDevice> accepted) {
                    // The list is updated and refreshed on the main thread, and only when a
                    // device was actually added.
                    boolean changed = false;
                    for (BluetoothDevice foundDevice : accepted) {
                        // A device reported again in a later batch is skipped. Only a genuinely
                        // new device sets changed and triggers a redraw.
                        if (!devices.contains(foundDevice)) {
                            devices.add(foundDevice);
                            changed = true;
                        }
                    }
                    if (changed) {
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
