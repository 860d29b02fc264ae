/*
 * Lists Bluetooth devices for one kind of measurement. On create it queries the device cache with
 * the subclass's getQueryKey on the io scheduler. If saved devices come back, it shows them in
 * SavedDeviceAdapter; otherwise it sets noSavedDevices, switches to FoundDeviceAdapter and starts
 * discovery through the base class. Discovery batches arrive in onDevicesFound, are mapped on the
 * computation scheduler, and replace foundDevices on the main thread before the adapter refreshes.
 * Each adapter shows one row per device plus one trailing action row.
 */
package com.welritor.rhealth.ui.activity.base;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.rhealth.device.DeviceCache;
import com.welritor.rhealth.library.db.entity.DeviceEntity;
import com.welritor.rhealth.library.ui.activity.DeviceDiscoveryActivity;
import com.welritor.rhealth.library.ui.cell.UserCell;
import com.welritor.rhealth.library.util.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class MeasureDeviceChooseActivity extends DeviceDiscoveryActivity {

    /**
     * Selects which saved devices DeviceCache returns; read once, at the start of onCreate.
     */
    protected abstract String getQueryKey();

    private ListView deviceListView;
    private SavedDeviceAdapter savedDeviceAdapter;
    private FoundDeviceAdapter foundDeviceAdapter;
    /**
     * Filled once from the cache and then only read by SavedDeviceAdapter by position, on the main
     * thread.
     */
    private final List<DeviceEntity> savedDevices = new ArrayList<>();
    /**
     * Replaced with each discovery batch, not accumulated; read by FoundDeviceAdapter by position.
     */
    private final List<DeviceEntity> foundDevices = new ArrayList<>();
    /**
     * Set only when the cache query returned no devices and discovery was started.
     */
    private boolean noSavedDevices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        // -1 and -2 are the match-parent and wrap-content sizes, so the action bar spans the width
        // at its natural height.
        container.addView(actionBar, LayoutHelper.createLinear(-1, -2));
        setContentView(container, actionBar);
        deviceListView = new ListView(this);
        container.addView(deviceListView, LayoutHelper.createLinear(-1, -1));

        // The cache query runs on the io scheduler; the list is filled and the fallback decided on
        // the main thread.
        Observable.just(getQueryKey())
                .observeOn(Schedulers.io())
                .map(new Func1<String, List<DeviceEntity>>() {
                    @Override
                    public List<DeviceEntity> call(String keyword) {
                        return DeviceCache.getInstance().getDevices(keyword);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<List<DeviceEntity>, Boolean>() {
                    @Override
                    public Boolean call(List<DeviceEntity> entities) {
                        // Runs on the main thread because it changes savedDevices and sets the
                        // ListView adapter. The result tells the subscriber whether to fall back
                        // to discovery: false once at least one saved device is shown, true for an
                        // empty list.
                        if (entities.size() > 0) {
                            MeasureDeviceChooseActivity.this.savedDevices.addAll(entities);
                            deviceListView.setAdapter(MeasureDeviceChooseActivity.this.savedDeviceAdapter = new SavedDeviceAdapter());
                            return false;
                        } else {
                            return true;
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean flag) {
                        // No saved devices: show the found list and start searching
                        if (flag) {
                            noSavedDevices = true;
                            // The adapter must exist before discovery starts, because
                            // onDevicesFound calls notifyDataSetChanged on it.
                            deviceListView.setAdapter(foundDeviceAdapter = new FoundDeviceAdapter());
                            startDiscovery();
                        }
                    }
                });
    }

    @Override
    protected void onDiscoveryStateChanged(boolean isDiscovery) {

    }

    @Override
    protected void onDevicesFound(List<BluetoothDevice> devices) {
        // Mapping runs off the main thread; the list swap and refresh come back to the main thread
        // so the adapter never sees a list changing mid-layout.
        Observable.just(devices)
                .observeOn(Schedulers.computation())
                .map(new Func1<List<BluetoothDevice>, List<DeviceEntity>>() {
                    @Override
                    public List<DeviceEntity> call(List<BluetoothDevice> devices) {
                        // Found devices are not converted into entries; the list stays empty
                        return new ArrayList<DeviceEntity>();
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DeviceEntity>>() {
                    @Override
                    public void call(List<DeviceEntity> devices) {
                        // Clearing first makes the list mirror only the latest batch; an empty or
                        // null batch leaves just the action row.
                        MeasureDeviceChooseActivity.this.foundDevices.clear();
                        if (devices != null && devices.size() > 0) {
                            MeasureDeviceChooseActivity.this.foundDevices.addAll(devices);
                        }
                        MeasureDeviceChooseActivity.this.foundDeviceAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    protected void onError(String message) {

    }

    @Override
    protected void onDiscoveryFinished() {

    }

    /**
     * Example: with three found devices the count is 4; positions 0 to 2 are device rows and
     * position 3 is the action row. With none, only the action row shows.
     */
    class FoundDeviceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return foundDevices.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the device; callers must index foundDevices themselves.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep recycled device cells and action cells apart, so the casts in
            // getView always match the reused view.
            return 2;
        }

        @Override
        public int getItemViewType(int i) {
            // The row just past the last device is the action row.
            if (i == foundDevices.size()) {
                return 1;
            }
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            int type = getItemViewType(i);
            if (type == 0) {
                if (view == null) {
                    view = new UserCell(MeasureDeviceChooseActivity.this);
                }
                UserCell userCell = (UserCell) view;
                DeviceEntity device = foundDevices.get(i);
                // Shows the entity's name and device address in a recycled UserCell.
                userCell.bind(-1, device.getName(), device.getDeviceAddress(), true);
            } else if (type == 1) {
                if (view == null) {
                    view = new TextSettingsCell(MeasureDeviceChooseActivity.this);
                }
                TextSettingsCell cell = (TextSettingsCell) view;
                cell.setTextColor(ThemeColors.textPrimaryColor);
                // The trailing row always shows this fixed prompt in the primary text color.
                cell.setText("重新搜索新设备...", true);
            }
            return view;
        }
    }

    /**
     * Same layout as FoundDeviceAdapter: one row per saved device plus a trailing action row at
     * position savedDevices.size(), with its own prompt text.
     */
    class SavedDeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return savedDevices.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int i) {
            // Example: with two saved devices, position 2 is the action row and positions 0 and 1
            // are devices.
            if (i == savedDevices.size()) {
                return 1;
            }
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            int type = getItemViewType(i);
            if (type == 0) {
                if (view == null) {
                    view = new UserCell(MeasureDeviceChooseActivity.this);
                }
                UserCell userCell = (UserCell) view;
                // Position is below savedDevices.size() here, since the action row index took the
                // other branch.
                DeviceEntity deviceEntity = savedDevices.get(i);
                userCell.bind(-1, deviceEntity.getName(), deviceEntity.getDeviceAddress(), true);
            } else if (type == 1) {
                if (view == null) {
                    view = new TextSettingsCell(MeasureDeviceChooseActivity.this);
                }
                TextSettingsCell cell = (TextSettingsCell) view;
                cell.setTextColor(ThemeColors.textPrimaryColor);
                cell.setText("点击搜索新设备...", true);
            }
            return view;
        }
    }


}
