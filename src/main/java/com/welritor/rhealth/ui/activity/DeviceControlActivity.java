/*
 * Scans for a Bluetooth LE device through the BleScan SDK and lists what it finds; tapping the
 * listed device opens DeviceInfoActivity with its name and address. startScan is the entry point:
 * when Bluetooth is off it asks the user to turn it on. The scan then starts from onActivityResult
 * or from the state receiver once the adapter reports it is on, and the scanning flag keeps those
 * two paths from starting a second scan. The scan listener fills the shared devices list, and
 * refreshDeviceList updates the empty text, the refresh icon and the adapter. The receiver
 * registered in onCreate is unregistered in onDestroy, which also stops a running scan.
 */
package com.welritor.rhealth.ui.activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.drarebex.ble.sdk.BleDevice;
import cn.drarebex.ble.sdk.BleScan;
import cn.drarebex.ble.sdk.fat.BleSDK;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.xszk.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceControlActivity extends BaseActionBarActivity {

    private BleSDK bleSdk = new BleSDK();

    /**
     * Devices shown in the list; the scan listener, the refresh item, the click listener and the
     * adapter all use this list.
     */
    private List<BleDevice> devices = new ArrayList<>();
    private FloatingActionButton fab;
    private ListView deviceList;
    private TextView emptyView;
    private DeviceListAdapter deviceAdapter;
    private ProgressBar progressBar;
    /**
     * Text for the empty view, chosen again from the Bluetooth state at each refresh.
     */
    private String emptyMessage = "";
    private BluetoothStateReceiver stateReceiver;
    private ActionBarMenuItem refreshItem;
    /**
     * Row icons indexed by row position; there is one entry, matching the list's single-device
     * limit.
     */
    private int[] icons = new int[]{R.drawable.ic_body_fat_scale_24dp};
    private BleScan scanner = new BleScan();
    private ProgressDialog progressDialog;

    /**
     * Set when a scan starts and cleared when the listener, the receiver or onDestroy stops it.
     * onActivityResult and the receiver check it before they start a scan.
     */
    private boolean scanning = false;

    /**
     * Cleared by the first startScan; until then the receiver does not start scans on its own.
     */
    private boolean firstScan = true;

    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    private Animation rotateAnim;

    /**
     * Stops the refresh spin and redraws the list. The empty view is hidden when at least one
     * device is listed; otherwise it shows the no-device text, or the hint to turn Bluetooth on
     * when it is off.
     */
    public void refreshDeviceList() {
        refreshItem.clearAnimation();
        emptyMessage = getString(R.string.no_device);
        if (!bluetoothAdapter.isEnabled()) {
            emptyMessage = getString(R.string.check_bluetooth_open);
        }

        if (devices.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(emptyMessage);
        }
        // Hands the adapter the activity's own list, so later changes to devices reach the rows on
        // the next notify.
        deviceAdapter.setDevices(devices);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK means Bluetooth was allowed, so a scan starts unless one is already running,
        // for example because the state receiver started it first.
        if (resultCode == RESULT_OK) {
            refreshItem.startAnimation(rotateAnim);
            if (!scanning) {
                startScan();
            }
        } else {
            // If the user declined, a list that has devices is kept. Otherwise the empty view
            // shows the declined message and the adapter gets a new empty list.
            emptyMessage = getResources().getString(R.string.bluetooth_disopen);
            if (devices.size() > 0) {
                emptyView.setVisibility(View.GONE);
                refreshDeviceList();
            } else {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(emptyMessage);
                deviceAdapter.setDevices(new ArrayList<BleDevice>());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_show_layout, com.welritor.android.R.id.action_bar);
        ActionBar myActionBar = getMyActionBar();
        myActionBar.setTitle(getString(R.string.have_device));
        myActionBar.setBackgroundColor(getResources().getColor(R.color.theme_primary));

        // Item id 0 is the refresh button that the menu callback below handles.
        refreshItem = myActionBar.createMenu().addItem(0, R.drawable.ic_refresh_white_24dp);

        rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);

        progressBar = (ProgressBar) findViewById(com.welritor.android.R.id.progressBar);
        deviceList = (ListView) findViewById(R.id.device_list);

        deviceList.setDivider(null);
        deviceList.setDividerHeight(0);
        deviceList.setSelector(R.drawable.list_selector);

        emptyView = (TextView) findViewById(R.id.empty);
        emptyView.setText(getString(R.string.no_device));

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        deviceAdapter = new DeviceListAdapter(new ArrayList<BleDevice>());
        deviceList.setAdapter(deviceAdapter);

        // -1 is the back item. 0 is the refresh item, which empties the list at once and starts a
        // new scan.
        myActionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    onBackPressed();
                } else if (id == 0) {
                    devices.clear();
                    deviceAdapter.notifyDataSetChanged();
                    startScan();
                }
            }
        });

        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DeviceControlActivity.this, DeviceInfoActivity.class);
                // The "name" and "address" extras are the keys that DeviceInfoActivity reads.
                intent.putExtra("name", devices.get(position).getBluetoothDevice().getName());
                intent.putExtra("address", devices.get(position).getBluetoothDevice().getAddress());

                startActivity(intent);
            }
        });

        // Registered here and unregistered in onDestroy; the pair must stay matched, because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        stateReceiver = new BluetoothStateReceiver();
        IntentFilter stateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(stateReceiver, stateFilter);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.scann_tip));
        progressDialog.setCancelable(false);
        // When the dialog closes, this runs the same steps as refreshDeviceList.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                refreshItem.clearAnimation();
                emptyMessage = getString(R.string.no_device);
                if (!bluetoothAdapter.isEnabled()) {
                    emptyMessage = getString(R.string.check_bluetooth_open);
                }

                if (devices.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(emptyMessage);
                }
                deviceAdapter.setDevices(devices);
            }
        });

        // The first device reported ends the scan. The list is replaced rather than appended, so
        // it never holds more than one device. A scan that times out without a scale reports null,
        // which ends it with an empty list.
        scanner.setOnScanListening(new BleScan.OnScanListening() {
            @Override
            public void OnListening(BleDevice device) {
                devices.clear();
                if (device != null) {
                    devices.add(device);
                }
                scanner.scanLeStopDevice();
                scanning = false;
                progressBar.setVisibility(View.GONE);
                refreshDeviceList();
            }
        });

        // The first scan; it also clears firstScan, so the receiver may restart scans from now on.
        startScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running scan before the screen goes away and before the receiver is
        // unregistered.
        if (scanning) {
            scanning = false;
            scanner.scanLeStopDevice();
        }
        unregisterReceiver(stateReceiver);
    }

    /**
     * With Bluetooth off, this asks the user to turn it on and returns without preparing the
     * scanner. With Bluetooth on, it prepares the scanner with this context and starts the refresh
     * spin.
     */
    public void prepareScan() {
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 2);
        } else {
            scanner.Create(DeviceControlActivity.this);
            refreshItem.startAnimation(rotateAnim);
        }
    }

    public void startScan() {
        firstScan = false;
        prepareScan();
        // Checked again after prepareScan because the enable request only shows a prompt. When
        // Bluetooth was off, no scan starts here, and the later start comes from onActivityResult
        // or the receiver.
        if (bluetoothAdapter.isEnabled()) {
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // Passes 5000 to the SDK as the scan length.
            scanner.ScanLeStartDevice(5000);
            scanning = true;
        }
    }

    /**
     * Follows adapter state changes while the screen exists. A finished turn-on restarts scanning;
     * a finished turn-off stops a running scan and hides the progress bar and the empty view.
     */
    class BluetoothStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Missing extras default to STATE_OFF, so an intent without them reads as OFF
                // after OFF and matches neither branch below.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                int previous_state = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF);
                if (state == BluetoothAdapter.STATE_ON && previous_state == BluetoothAdapter.STATE_TURNING_ON) {
                    if (!firstScan && !scanning) {
                        startScan();
                    }
                } else if (state == BluetoothAdapter.STATE_OFF && previous_state == BluetoothAdapter.STATE_TURNING_OFF) {
                    if (scanning) {
                        progressBar.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        scanning = false;
                        scanner.scanLeStopDevice();
                    }
                }
            }
        }
    }

    /**
     * Adapter over the device list; getItem and getItemId return the position rather than the
     * device.
     */
    class DeviceListAdapter extends BaseAdapter {

        List<BleDevice> devices = new ArrayList<>();

        public DeviceListAdapter(List<BleDevice> devices) {
            // Keeps the passed list itself, not a copy, so changes to it appear after
            // notifyDataSetChanged.
            this.devices = devices;
        }

        public void setDevices(List<BleDevice> devices) {
            this.devices = devices;
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return devices.size();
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are inflated once and their views cached in a ViewHolder tag, so recycled rows
            // skip the findViewById calls.
            if (view == null) {
                view = LayoutInflater.from(DeviceControlActivity.this).inflate(R.layout.device_list_item_layout, null);
                ViewHolder holder = new ViewHolder();
                holder.addressView = (TextView) view.findViewById(R.id.address);
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.iconView = (ImageView) view.findViewById(R.id.img);
                view.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) view.getTag();
            holder.nameView.setText(devices.get(i).getBluetoothDevice().getName());
            holder.addressView.setText(devices.get(i).getBluetoothDevice().getAddress());
            holder.iconView.setImageResource(icons[i]);
            return view;
        }

        class ViewHolder {
            TextView addressView;
            TextView nameView;
            ImageView iconView;
        }
    }
}
