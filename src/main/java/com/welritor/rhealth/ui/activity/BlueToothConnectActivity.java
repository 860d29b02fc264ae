/*
 * Lets the user either scan for a BLE device and pick it, or just read a device connection status
 * passed in the launching intent ("flag" true). onCreate reads the extras, builds the status text,
 * registers with ListenerRegistry and a Bluetooth state receiver, lays out the list and, in scan
 * mode, starts scanning or first turns the adapter on. The scan callback, the state receiver and
 * updateListLayout share the device list, status text and row-index fields that DeviceListAdapter
 * reads. Any change to those fields must be followed by updateListLayout so the adapter sees
 * consistent indices; onDestroy undoes the registrations and stops an active scan.
 */
package com.welritor.rhealth.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.drarebex.ble.sdk.BleDevice;
import cn.drarebex.ble.sdk.BleScan;
import cn.drarebex.ble.sdk.fat.BleSDK;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.android.ui.cells.LoadingCell;
import com.welritor.android.ui.cells.TextInfoCell;
import com.welritor.rhealth.listener.Listener;
import com.welritor.rhealth.listener.ListenerRegistry;
import com.welritor.rhealth.xszk.R;

import java.util.ArrayList;
import java.util.List;

public class BlueToothConnectActivity extends BaseActionBarActivity implements
		Listener {

	private List<BleDevice> devices = new ArrayList<BleDevice>();

	{
		// Instance initializers run in textual order, so this BleSDK is constructed before the
		// bleScan field below.
		new BleSDK();
	}

	BleScan bleScan = new BleScan();
	
	/**
	 * In state mode no scan runs and updateListLayout leaves loading untouched, so no spinner row
	 * appears.
	 */
	boolean stateMode = false;

	boolean scanning = false;

	private BluetoothAdapter bluetoothAdapter;
	private int itemCount = 0;
	private int loadingIndex;
	private int infoIndex;
	private int deviceStartIndex;
	private int deviceEndIndex;
	boolean loading = false;
	boolean bluetoothOff = false;

	private ListView listView;
	DeviceListAdapter deviceAdapter;
	private String statusText;
	private BluetoothStateReceiver stateReceiver;
	private String deviceName;
	private String fromSource;
	private String stateTextPrefix;

	/**
	 * Recomputes the row positions the adapter uses: an optional loading row, then the status row,
	 * then one row per device. Example: no devices and Bluetooth on gives loadingIndex 0,
	 * infoIndex 1, itemCount 2; one device and not loading gives infoIndex 0, deviceStartIndex 1,
	 * deviceEndIndex 1, itemCount 2.
	 */
	public void updateListLayout() {
		itemCount = 0;
		if(!stateMode){
			if (devices.size() == 0 && !bluetoothOff) {
				loading = true;
			} else {
				loading = false;
			}
		}
		
		if (loading) {
			loadingIndex = itemCount++;
		}
		infoIndex = itemCount++;

		if (devices.size() > 0) {
			deviceStartIndex = itemCount;
			// Together with the next two lines this adds devices.size() rows and sets
			// deviceEndIndex to deviceStartIndex + size - 1.
			itemCount = itemCount + devices.size() - 1;
			itemCount++;
			deviceEndIndex = itemCount - 1;
		}
		deviceAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		stateMode = getIntent().getBooleanExtra("flag", false);
		deviceName = getIntent().getStringExtra("name");
		fromSource = getIntent().getStringExtra("from");
		// In state mode the text depends on the "state" extra, giving the de string, the device
		// name, a newline, then connected or no_connect; otherwise the scanning message is shown.
		statusText = stateMode ? stateTextPrefix + ( getIntent().getBooleanExtra("state",
				false) ? getString(R.string.de) + deviceName + "\n"
				+ getString(R.string.connected) : getString(R.string.de)
				+ deviceName + "\n" + getString(R.string.no_connect))
				: getString(R.string.scanning_device);
		setContentView(R.layout.bluetooth_conn_layout,
				com.welritor.android.R.id.action_bar);
		ActionBar actionBar = getMyActionBar();
		actionBar.setTitle(getString((stateMode ? R.string.device_state : R.string.device_searcher)));
		actionBar.setBackgroundColor(getResources().getColor(R.color.theme_primary));
		actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
			@Override
			public void onItemClick(int id) {
				// Only menu id -1 is handled, and it is treated as back navigation.
				if (id == -1) {
					onBackPressed();
				}
			}
		});

		try {
			ListenerRegistry s = ListenerRegistry.getInstance();
			s.register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 注册广播接受者
		stateReceiver = new BluetoothStateReceiver();
		IntentFilter filter = new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(stateReceiver, filter);

		listView = (ListView) this.findViewById(R.id.list);
		listView.setDividerHeight(0);
		listView.setDivider(null);
		listView.setSelector(R.drawable.list_selector);
		deviceAdapter = new DeviceListAdapter();
		listView.setAdapter(deviceAdapter);

		updateListLayout();

		if (!stateMode) {
			bleScan.Create(this);
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// enable() does not start a scan here; the receiver starts it once the adapter reports
			// STATE_ON after STATE_TURNING_ON.
			if (!bluetoothAdapter.isEnabled()) {
				bluetoothAdapter.enable();
			} else {
				// 10000 is the same scan argument used by every restart path in this class.
				bleScan.ScanLeStartDevice(10000);
				scanning = true;
			}
		}

		bleScan.setOnScanListening(new BleScan.OnScanListening() {
			@Override
			public void OnListening(BleDevice bledevice) {
				// Each callback replaces the list, so it holds at most one device.
				devices.clear();
				// a null device means nothing was found; keep it out of the list
				if (bledevice != null) {
					devices.add(bledevice);
				}
				scanning = false;
				if (bledevice != null) {
					statusText = getString(R.string.click_to_connect);
					updateListLayout();
					// A found device ends scanning so the list stays fixed while the user picks
					// it.
					bleScan.scanLeStopDevice();
				} else {
					String hint = "\n" + getString(R.string.check_screen_open);
					// The check-screen hint is appended only once, even though empty results keep
					// restarting the scan.
					if (!statusText.endsWith(hint)) {
						statusText += hint;
					}
					updateListLayout();
					bleScan.ScanLeStartDevice(10000);
					scanning = true;
				}
				return;
			}

		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With no "from" extra the pick is returned to the caller as result code 310
				// carrying the MAC address and a fixed name string; otherwise MyDeviceActivity is
				// opened instead.
				if (fromSource == null || fromSource.equals("")) {
					// The range check ignores taps on the loading and status rows.
					if (position >= deviceStartIndex
							&& position <= deviceEndIndex) {

						Intent intent = new Intent();
						String mac = devices.get(
								position - deviceStartIndex)
								.getBluetoothDevice().getAddress();
						String name = getString(R.string.device_name);
						intent.putExtra("address", mac);
						intent.putExtra("name", name);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						bleScan.scanLeStopDevice();
						setResult(310, intent);
						finish();
					}
				} else {
					if (position >= deviceStartIndex
							&& position <= deviceEndIndex) {

						Intent intent = new Intent(
								BlueToothConnectActivity.this,
								MyDeviceActivity.class);

						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						BluetoothDevice device = devices.get(
								position - deviceStartIndex)
								.getBluetoothDevice();
						String name = getString(R.string.device_name);

						bleScan.scanLeStopDevice();

						startActivity(intent);
					}
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(stateReceiver);

		try {
			ListenerRegistry s = ListenerRegistry.getInstance();
			s.unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Stops the scan only if one is still marked active.
		if (scanning) {
			bleScan.scanLeStopDevice();
		}
	}


	class DeviceListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {

			// The loading flag is checked too because loadingIndex keeps its old value (0, the
			// same as infoIndex) when no loading row is laid out.
			if (position == loadingIndex && loading) {
				return 0;
			} else if (position == infoIndex) {
				return 1;
			} else if (position >= deviceStartIndex
					&& position <= deviceEndIndex) {
				return 2;
			} else {
				return 3;
			}
		}

		@Override
		public int getViewTypeCount() {
			// Must cover every value getItemViewType can return, 0 through 3.
			return 4;
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows that only show progress or status are not clickable.
			return position != loadingIndex && position != infoIndex;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			if (type == 0) {
				// Recycled views are reused only for the same type, so each branch creates its own
				// cell kind when convertView is null.
				if (convertView == null) {
					convertView = new LoadingCell(BlueToothConnectActivity.this);
				}
			} else if (type == 1) {
				if (convertView == null) {
					convertView = new TextInfoCell(
							BlueToothConnectActivity.this);
				}
				((TextInfoCell) convertView).setText(statusText);
			} else if (type == 2) {
				if (convertView == null) {
					convertView = LayoutInflater
							.from(BlueToothConnectActivity.this).inflate(
									R.layout.blue_conn_list_item_layout, null);
					// The holder caches the name view so recycled device rows skip findViewById.
					DeviceViewHolder holder = new DeviceViewHolder();
					holder.nameView = (TextView) convertView
							.findViewById(R.id.device_name);
					convertView.setTag(holder);
				}
				if (position >= deviceStartIndex && position <= deviceEndIndex) {

					DeviceViewHolder holder = (DeviceViewHolder) convertView
							.getTag();
					// Positions map to list indices by subtracting deviceStartIndex, e.g. position
					// 1 with start 1 reads devices.get(0).
					BluetoothDevice device = devices.get(
							position - deviceStartIndex).getBluetoothDevice();

					String name = device.getName();

					holder.nameView.setText(name);
				}
			}

			return convertView;
		}

		class DeviceViewHolder {
			TextView nameView;

		}

	}

	class BluetoothStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				int blueState = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.STATE_OFF);
				// The previous state filters out broadcasts that are not real transitions, so only
				// TURNING_ON to ON or TURNING_OFF to OFF acts.
				int prevState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF);
				switch (blueState) {
				case BluetoothAdapter.STATE_ON:
				{
					if(prevState == BluetoothAdapter.STATE_TURNING_ON) {
						bluetoothOff = false;
						// Starts the scan that onCreate skipped when it had to enable the adapter
						// first.
						bleScan.ScanLeStartDevice(10000);
						scanning = true;
					}
					break;
				}
				case BluetoothAdapter.STATE_OFF: 
				{
					if(prevState == BluetoothAdapter.STATE_TURNING_OFF) {
						if (scanning) {
							bleScan.scanLeStopDevice();
						}
						scanning = false;
						statusText = getString(R.string.bluetooth_close);
						// Setting bluetoothOff keeps updateListLayout from turning the loading row
						// back on while the list is empty.
						bluetoothOff = true;
						loading = false;
						updateListLayout();
					}
					break;
				}
				case BluetoothAdapter.STATE_TURNING_ON: {
					break;
				}
				case BluetoothAdapter.STATE_TURNING_OFF: {
					break;
				}
				default:
					break;
				}
			}
		}
	}

}
