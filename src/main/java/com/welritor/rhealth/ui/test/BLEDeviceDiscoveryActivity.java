/*
 * Test screen that lists nearby Bluetooth devices reported by the DeviceDiscoveryActivity base
 * class and connects to the one tapped. onCreate builds an action bar over a RecyclerView, starts
 * discovery and creates the BleConnector. The base class reports results through onDevicesFound
 * and onDiscoveryFinished. A tap stops discovery, picks a protocol handler by device type code,
 * drops the current connection and posts a delayed prepare-and-connect on the shared handler.
 * onDestroy clears that handler before disconnecting.
 */
package com.welritor.rhealth.ui.test;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.ble.core.BleConnector;
import com.welritor.ble.core.DeviceProtocolHandler;
import com.welritor.ble.core.DeviceTypeDetector;
import com.welritor.ble.protocol.cms50d.Cms50dProtocolHandler;
import com.welritor.ble.cmssxt.CmssxtDevice;
import com.welritor.ble.protocol.contec.ContecProtocolHandler;
import com.welritor.ble.pm10.Pm10Device;
import com.welritor.rhealth.library.ui.activity.DeviceDiscoveryActivity;
import com.welritor.rhealth.ui.components.ToastCell;
import com.welritor.rhealth.xszk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.functions.Action1;

public class BLEDeviceDiscoveryActivity extends DeviceDiscoveryActivity {

	private DeviceAdapter deviceAdapter;
	private BleConnector bleConnector;
	/**
	 * Holds the delayed connect tasks so that onDestroy can cancel all of them at once.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onDiscoveryFinished() {
		// Refreshes the list once the scan ends, then shows a completion toast.
		deviceAdapter.notifyDataSetChanged();
		ToastCell.toast(BLEDeviceDiscoveryActivity.this, "搜索完成");
	}

	@Override
	protected void onDiscoveryStateChanged(boolean isDiscovery) {

	}

	@Override
	protected void onError(String errorMessage) {
		ToastCell.toast(BLEDeviceDiscoveryActivity.this, errorMessage);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new ActionBarLayout.LinearLayoutContainer(this);
		ActionBar actionBar = new ActionBar(this);
		layout.addView(actionBar, LayoutHelper.createLinear(-1, -2));
		RecyclerView recyclerView = new RecyclerView(this);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		layout.addView(recyclerView, LayoutHelper.createLinear(-1, -1));
		setContentView(layout, actionBar);
		actionBar.setTitle("Contec Test");
		recyclerView.setAdapter(deviceAdapter = new DeviceAdapter());
		initBluetooth();
		startDiscovery();
		// The connector is created after discovery starts. connectLater's task and onDestroy both
		// use this instance.
		bleConnector = new BleConnector(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending connect tasks are removed before the disconnect, so none runs afterwards against
		// the connector.
		handler.removeCallbacksAndMessages(null);
		if (bleConnector != null) {
			bleConnector.disconnect();
		}
	}

	@Override
	protected List<BluetoothDevice> collectDevices(HashMap<String, BluetoothDevice> devicesByAddress) {
		return super.collectDevices(devicesByAddress);
	}

	@Override
	protected void onDevicesFound(List<BluetoothDevice> devices) {
		// Copies the found devices into the adapter, which refreshes itself.
		deviceAdapter.setDevices(devices);
	}

	/**
	 * Shows the device name and stops discovery, then chooses a handler by the code from
	 * DeviceTypeDetector: 100 gives ContecProtocolHandler, 200 CmssxtDevice, 300 Pm10Device and
	 * 400 Cms50dProtocolHandler. Any other code does nothing beyond the toast and the stop. Each
	 * handler gets this activity, the tapped device and a callback whose methods are empty here.
	 */
	protected void connectDevice(BluetoothDevice device) {
		String name = device.getName();
		Toast.makeText(getApplicationContext(), name, Toast.LENGTH_LONG).show();
		stopDiscoveryIfNeeded();
		if (DeviceTypeDetector.getDeviceType(device) == 100) {
			// Drop any previous connection, then wait 2 s before prepare and connect.
			if (bleConnector != null) {
				bleConnector.disconnect();
			}
			connectLater(new ContecProtocolHandler(BLEDeviceDiscoveryActivity.this, device, new ContecProtocolHandler.ResultCallback() {
				@Override
				public void onBusyChanged(boolean isBusy) {

				}

				@Override
				public void onResult(Object data) {

				}

				@Override
				public void onMessage(String detail) {

				}

			}));// 注意传入device，对应要连接的device
		} else if (DeviceTypeDetector.getDeviceType(device) == 200) {
			// Uses the same disconnect-then-delay sequence as the type 100 branch, with a
			// CmssxtDevice as the protocol.
			if (bleConnector != null) {
				bleConnector.disconnect();
			}
			connectLater(new CmssxtDevice(BLEDeviceDiscoveryActivity.this, device, new CmssxtDevice.CmssxtListener() {
				@Override
				public void onBusyChanged(boolean isBusy) {

				}

				@Override
				public void onResult(Object data) {

				}

				@Override
				public void onMessage(String detail) {

				}

			}));// 注意传入device，对应要连接的device
		} else if (DeviceTypeDetector.getDeviceType(device) == 300) {
			// Same sequence again; the Pm10 listener has no onResult callback.
			if (bleConnector != null) {
				bleConnector.disconnect();
			}
			connectLater(new Pm10Device(BLEDeviceDiscoveryActivity.this, device, new Pm10Device.Pm10Listener() {
				@Override
				public void onBusyChanged(boolean isBusy) {

				}

				@Override
				public void onMessage(String detail) {

				}

			}));// 注意传入device，对应要连接的device
		} else if (DeviceTypeDetector.getDeviceType(device) == 400) {
			// Same sequence for the Cms50d handler, whose callback also lacks onResult.
			if (bleConnector != null) {
				bleConnector.disconnect();
			}
			connectLater(new Cms50dProtocolHandler(BLEDeviceDiscoveryActivity.this, device, new Cms50dProtocolHandler.Cms50dCallback() {
				@Override
				public void onBusyChanged(boolean isBusy) {

				}

				@Override
				public void onMessage(String detail) {

				}

			}));// 注意传入device，对应要连接的device
		}

	}

	/**
	 * Prepares and connects after 2 s, without blocking the screen meanwhile.
	 */
	private void connectLater(final DeviceProtocolHandler protocol) {
		// The task runs on the main thread 2000 ms later. Taps within that window queue one task
		// each, and each task calls prepare and connect with its own protocol, in post order.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				bleConnector.prepare();
				bleConnector.connect(protocol);
			}
		}, 2000);
	}

	/**
	 * Keeps its own copy of the device list; a null or empty input leaves the adapter empty.
	 */
	class DeviceAdapter extends RecyclerView.Adapter {

		private final List<BluetoothDevice> devices = new ArrayList<>();

		public void setDevices(List<BluetoothDevice> devices) {
			this.devices.clear();
			if (devices != null && devices.size() > 0) {
				this.devices.addAll(devices);
			}
			this.notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			return devices.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			TextSettingsCell itemView = (TextSettingsCell) holder.itemView;
			BluetoothDevice device = devices.get(position);
			// The name is the main text and the address is the value; the true flag is passed
			// through to the cell.
			itemView.setTextAndValue(device.getName(), device.getAddress(), true);
			// clickNoDouble filters rapid repeat taps. A subscription is made on every bind, and
			// the click reads the device at the position captured for that bind when it fires.
			RxViewAction.clickNoDouble(itemView)
					.subscribe(new Action1() {
						@Override
						public void call(Object o) {
							connectDevice(devices.get(position));
						}
					});
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Rows are TextSettingsCell views with the list selector background, full width and
			// content height.
			TextSettingsCell textSettingsCell = new TextSettingsCell(parent.getContext());
			textSettingsCell.setBackgroundResource(R.drawable.list_selector);
			textSettingsCell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return new DeviceViewHolder(textSettingsCell);
		}
	}

	/**
	 * Plain holder; the bound cell is reached through itemView.
	 */
	static class DeviceViewHolder extends RecyclerView.ViewHolder {

		public DeviceViewHolder(View itemView) {
			super(itemView);
		}

	}
}
