/*
 * Keeps one Bluetooth LE GATT connection to a device that sends weight readings, and turns its
 * notifications into BodyMeasure updates for a listener. A client binds the service, which
 * registers gattReceiver, then calls initialize and connect. The GATT callbacks turn connection,
 * discovery and characteristic events into broadcasts inside the app, and gattReceiver reacts to
 * them: it tracks the connected flag, enables notifications, picks the write characteristic and
 * parses notification bytes. The single busy flag is set by the read, write and notification
 * requests and cleared by the callbacks, so checkReady refuses a new request while one is pending.
 * The static getters expose the instance last stored by initialize.
 */
package cn.drarebex.ble.sdk.body;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import cn.drarebex.ble.sdk.BodyMeasure;
import cn.drarebex.ble.sdk.LOG;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a given Bluetooth LE device.
 */
public class BleBodyConnectService extends Service {

	private final static String TAG = "BleBodyConnectService";

	/**
	 * Action names for the broadcasts built in the GATT callbacks. createIntentFilter subscribes
	 * gattReceiver to connected, disconnected, services discovered and notify only, so the write
	 * and read broadcasts reach no receiver in this class.
	 */
	private final static String ACTION_GATT_CONNECTED = "cn.drarebex.ble.sdk.ACTION_GATT_CONNECTED";
	private final static String ACTION_GATT_DISCONNECTED = "cn.drarebex.ble.sdk.ACTION_GATT_DISCONNECTED";
	private final static String ACTION_GATT_SERVICES_DISCOVERED = "cn.drarebex.ble.sdk.ACTION_GATT_SERVICES_DISCOVERED";
	private final static String ACTION_DATA_NOTIFY = "cn.drarebex.ble.sdk.ACTION_DATA_NOTIFY";
	private final static String ACTION_DATA_WRITE = "cn.drarebex.ble.sdk.ACTION_DATA_WRITE";
	private final static String ACTION_DATA_READ = "cn.drarebex.ble.sdk.ACTION_DATA_READ";

	private final static String EXTRA_DATA = "cn.drarebex.ble.sdk.EXTRA_DATA";
	private final static String EXTRA_ADDRESS = "cn.drarebex.ble.sdk.EXTRA_ADDRESS";
	private final static String EXTRA_STATUS = "cn.drarebex.ble.sdk.EXTRA_STATUS";

	/**
	 * Standard client characteristic configuration descriptor, whose value tells the peripheral
	 * whether to send notifications.
	 */
	private final static String UUID_NOTIFICATION_DESCRIPTOR = "00002902-0000-1000-8000-00805f9b34fb";

	/**
	 * Assigned in initialize and read by the static getters, which throw NullPointerException if
	 * they are called before initialize has run.
	 */
	private static BleBodyConnectService instance;

	/**
	 * Changed only by gattReceiver when the connected or disconnected broadcast arrives, so it
	 * lags the GATT callback by one broadcast delivery.
	 */
	private boolean connected = false;

	private BluetoothManager bluetoothManager = null;
	private BluetoothAdapter bluetoothAdapter = null;
	private BluetoothGatt bluetoothGatt = null;

	/**
	 * Written by the GATT callbacks and read by the request methods, which can run on different
	 * threads, hence volatile.
	 */
	private volatile boolean busy = false;

	/**
	 * Null until setupCharacteristics finds a matching characteristic after service discovery;
	 * WriteChar depends on it being set.
	 */
	private BluetoothGattCharacteristic writeGattCharacteristic;

	private BodyMeasure bodyMeasure = new BodyMeasure();

	/**
	 * Formats the characteristic value as hex pairs, each followed by a dash. For example, bytes
	 * 12 A5 01 2C 02 95 AA 00 become "12-A5-01-2C-02-95-AA-00-". The padded "%02X" keeps every
	 * byte two characters wide, and negative bytes print as their unsigned form, so 0xA5 gives
	 * "A5".
	 */
	private void broadcastCharacteristic(final String action, BluetoothGattCharacteristic characteristic, int status) {
		final Intent intent = new Intent(action);
		final byte[] data = characteristic.getValue();
		// Values shorter than 8 bytes are broadcast without EXTRA_DATA, and gattReceiver then
		// returns at its null check.
		if (data != null && data.length >= 8) {
			StringBuilder stringBuilder = new StringBuilder(data.length);
			for (byte byteChar : data)
				stringBuilder.append(String.format("%02X ", byteChar).trim()+"-");
			intent.putExtra(EXTRA_DATA, stringBuilder.toString());
		}
		sendBroadcast(intent);
		// Clearing busy here ends any pending read or write. Notifications also pass through this
		// method, so an unrelated notification clears the flag as well.
		busy = false;
	}

	private void broadcastGattEvent(final String action, String address, int status) {
		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_ADDRESS, address);
		intent.putExtra(EXTRA_STATUS, status);
		sendBroadcast(intent);
		busy = false;
	}

	/**
	 * Gate for every request method: the adapter and the GATT object must exist and no earlier
	 * request may still be pending.
	 */
	private boolean checkReady() {
		if (bluetoothAdapter == null) {
			// Bluetooth has been disabled or is not present in the device.
			LOG.logW(TAG, "BluetoothAdapter not initialized");
			return false;
		}
		if (bluetoothGatt == null)
			return false;

		if (busy) {
			LOG.logW(TAG, "LeService busy");
			return false;
		}
		return true;
	}

	private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		@Override
		public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
			broadcastCharacteristic(ACTION_DATA_NOTIFY, characteristic, 0);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
			broadcastCharacteristic(ACTION_DATA_READ, characteristic, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
			broadcastCharacteristic(ACTION_DATA_WRITE, characteristic, status);
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Checks the field, not the gatt parameter, so events that arrive after close() has
			// nulled the field are dropped.
			if (bluetoothGatt == null) {
				LOG.logE(TAG, "mBluetoothGatt not created!");
				return;
			}

			final BluetoothDevice device = gatt.getDevice();
			final String address = device.getAddress();

			LOG.logD(TAG, "onConnectionStateChange (" + address + ") " + newState + " status: " + status);

			try {
				switch (newState) {
				case BluetoothProfile.STATE_CONNECTED:
					// A connected state reported with status 133 is handled as a failed
					// connection: the GATT object is released and listeners see a disconnect.
					if (status == 133) {
						disconnect();
						close();
						broadcastGattEvent(ACTION_GATT_DISCONNECTED, address, status);
					} else {
						broadcastGattEvent(ACTION_GATT_CONNECTED, address, status);
						// Discovery starts only after the connected broadcast has been sent, and
						// its result comes back through onServicesDiscovered.
						bluetoothGatt.discoverServices();
					}
					break;
				case BluetoothProfile.STATE_DISCONNECTED:
					// close() nulls bluetoothGatt, so a later connect must create a fresh GATT
					// object.
					disconnect();
					close();
					broadcastGattEvent(ACTION_GATT_DISCONNECTED, address, status);
					break;
				default:
					LOG.logE(TAG, "New state not processed: " + newState);
					break;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onDescriptorRead(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
			// The descriptor callbacks end the wait that setCharacteristicNotification starts by
			// setting busy.
			busy = false;
			LOG.logI(TAG, "onDescriptorRead");
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
			busy = false;
			LOG.logI(TAG, "onDescriptorWrite");
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
			final BluetoothDevice device = bluetoothGatt.getDevice();
			// gattReceiver answers this broadcast by calling setupCharacteristics, which enables
			// notifications.
			broadcastGattEvent(ACTION_GATT_SERVICES_DISCOVERED, device.getAddress(), status);
		}
	};

	public static BluetoothGatt getBtGatt() {
		return instance.bluetoothGatt;
	}

	public static BluetoothManager getBtManager() {
		return instance.bluetoothManager;
	}

	public static BleBodyConnectService getInstance() {
		return instance;
	}

	/**
	 * Scans the discovered services for two UUID pairs. In each, one characteristic gets
	 * notifications enabled and one becomes the write target. UUID.toString yields lowercase text,
	 * which matches the lowercase literals. Because each notification enable sets busy until
	 * onDescriptorWrite, a second enable made in the same pass is refused by checkReady.
	 */
	private void setupCharacteristics(List<BluetoothGattService> supportedGattServices) {
		if (supportedGattServices == null)
			return;

		for (BluetoothGattService gattService : supportedGattServices) {
			if (gattService.getUuid().toString().equals("0000fff0-0000-1000-8000-00805f9b34fb")) {
				for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
					if (characteristic.getUuid().toString().trim().equals("0000fff1-0000-1000-8000-00805f9b34fb"))
						setCharacteristicNotification(characteristic, true);
					if (characteristic.getUuid().toString().trim().equals("0000fff2-0000-1000-8000-00805f9b34fb"))
						writeGattCharacteristic = characteristic;
				}
			}

			// In this service the same characteristic is both the notification source and the
			// write target.
			if (gattService.getUuid().toString().equals("0000ffb0-0000-1000-8000-00805f9b34fb")) {
				for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
					if (characteristic.getUuid().toString().trim().equals("0000ffb2-0000-1000-8000-00805f9b34fb"))
						setCharacteristicNotification(characteristic, true);
					if (characteristic.getUuid().toString().trim().equals("0000ffb2-0000-1000-8000-00805f9b34fb"))
						writeGattCharacteristic = characteristic;
				}

			}
		}
	}

	/**
	 * Covers only the actions that gattReceiver handles.
	 */
	private static IntentFilter createIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_GATT_CONNECTED);
		intentFilter.addAction(ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(ACTION_DATA_NOTIFY);
		return intentFilter;
	}

	/**
	 * Must be called only after setupCharacteristics has set writeGattCharacteristic. The result
	 * of writeCharacteristic is dropped, so a refused or unqueued write goes unreported.
	 */
	public void WriteChar(byte[] data) {
		writeGattCharacteristic.setValue(data);
		writeCharacteristic(writeGattCharacteristic);
	}

	/**
	 * Listen bluetooth event
	 */
	private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// Runs on the main thread, after the GATT callback has posted its broadcast.
			if (ACTION_GATT_CONNECTED.equals(action)) {
				connected = true;
				if (displayListener == null)
					return;
				displayListener.OnDisplayDATA("result-status-connect");
			} else if (ACTION_GATT_DISCONNECTED.equals(action)) {
				connected = false;
				if (displayListener == null)
					return;
				displayListener.OnDisplayDATA("result-status-disconnect");
			} else if (ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
				setupCharacteristics(getSupportedGattServices());
			} else if (ACTION_DATA_NOTIFY.equals(action)) {
				String strData = intent.getStringExtra(EXTRA_DATA);
				if (strData == null)
					return;

				LOG.logD("DIS", strData);
				// split drops the trailing empty string, so "12-A5-01-2C-02-95-AA-00-" gives eight
				// fields, with data[1] "A5" and data[6] "AA".
				String[] data = strData.split("-");

				if (data.length < 7)
					return;

				// Accepts only frames whose second byte is A5 and whose seventh field is a
				// substring of "AA-A0".
				if (!"AA-A0".contains(data[6]) || !data[1].equals("A5"))
					return;

				// Calculate weight
				int kg = Integer.valueOf(data[2] + data[3], 16);
				// Each value is two bytes read big-endian. From the example, 01 and 2C give 0x012C
				// = 300 for kg, and 02 and 95 give 0x0295 = 661 for lb.
				int lb = Integer.valueOf(data[4] + data[5], 16);

				// A0 marks the reading as not stable, and any other accepted value is treated as
				// stable.
				if (data[6].equals("A0"))
					bodyMeasure.setIfStable(false);
				else // Stable measurement
					bodyMeasure.setIfStable(true);

				// The same BodyMeasure object is updated and passed on for every frame, so a
				// listener that keeps the reference sees later values.
				bodyMeasure.setWeightKg(kg);
				bodyMeasure.setWeightLb(lb);

				if (measureListener != null)
					measureListener.OnMeasureDATA(bodyMeasure);
			}
		}
	};

	private final IBinder binder = new LocalBinder();

	/**
	 * Gives clients in the same process direct access to the service instance.
	 */
	public class LocalBinder extends Binder {
		public BleBodyConnectService getService() {
			return BleBodyConnectService.this;
		}
	}

	/**
	 * Closes the Bluetooth connection.
	 */
	public void close() {
		// Releases the GATT client and nulls the field. The connection callback then ignores late
		// events, and connect knows it must create a new client.
		if (bluetoothGatt != null) {
			LOG.logI(TAG, "close");
			bluetoothGatt.close();
			bluetoothGatt = null;
		}
	}

	/**
	 * Connect to the GATT server hosted on the Bluetooth LE device.
	 * @param address The device address of the destination device.
	 * @return Return true if the connection is initiated successfully. The
	 *         connection result is reported asynchronously through the
	 *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 *         callback.
	 */
	public boolean connect(final String address) {

		String errMsg = null;
		if (bluetoothAdapter != null && address != null) {

			final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
			// Only a device in the disconnected GATT state may be connected again; any other state
			// is logged and refused.
			int state = bluetoothManager.getConnectionState(device, BluetoothProfile.GATT);

			if (state == BluetoothProfile.STATE_DISCONNECTED) {
				// A leftover GATT object from an earlier attempt is released before a new one
				// replaces it.
				if (bluetoothGatt != null) {
					disconnect();
					close();
				}

				if (device != null) {
					LOG.logD(TAG, "Create a new GATT connection.");
					// With autoConnect false, Android makes a direct connection attempt. The
					// outcome arrives later in onConnectionStateChange.
					bluetoothGatt = device.connectGatt(this, false, gattCallback);
					return true;
				}
				errMsg = "Device not found.  Unable to connect.";
			} else {
				errMsg = "Attempt to connect in state: " + state;
			}
		} else {
			errMsg = "BluetoothAdapter not initialized or unspecified address.";
		}
		LOG.logW(TAG, errMsg);
		return false;
	}

	public void disconnect() {
		// Only asks the stack to disconnect. The GATT object stays until close() runs, either from
		// the disconnected callback or from the caller.
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			LOG.logW(TAG, "BluetoothAdapter not initialized");
			return;
		}
		bluetoothGatt.disconnect();
	}

	/**
	 * Retrieves a list of supported GATT services on the connected device. This
	 * should be invoked only after {@code BluetoothGatt#discoverServices()}
	 * completes successfully.
	 * @return A {@code List} of supported services.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		if (bluetoothGatt == null)
			return null;
		return bluetoothGatt.getServices();
	}

	/**
	 * Stores this instance for the static getters, and fetches the manager only if onBind has not
	 * already done so.
	 */
	public boolean initialize() {
		LOG.logD(TAG, "initialize");

		// Get a reference to BluetoothAdapter through BluetoothManager.
		instance = this;
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				LOG.logE(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			LOG.logE(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}

	/**
	 * Checks whether the client configuration descriptor of the given
	 * characteristic holds the enable-notification value.
	 */
	public boolean isNotificationEnabled(BluetoothGattCharacteristic gattCharacteristic) {
		if (!checkReady())
			return false;

		// Checks the value held locally in the descriptor, which is what
		// setCharacteristicNotification last wrote; the device is not read. It also returns false
		// while busy.
		BluetoothGattDescriptor clientConfig = gattCharacteristic.getDescriptor(UUID.fromString(UUID_NOTIFICATION_DESCRIPTOR));
		if (clientConfig == null)
			return false;

		return Arrays.equals(clientConfig.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
	}

	public boolean ismConnect() {
		return connected;
	}

	@Override
	public IBinder onBind(Intent arg) {
		// The manager and adapter are set here as well as in initialize, so connect works once the
		// service is bound.
		bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		// From API 33, a receiver registered at runtime must declare whether it is exported; here
		// it receives only broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(gattReceiver, createIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(gattReceiver, createIntentFilter());
		return binder;
	}

	public void setOnInitService(BleBodySDK.OnInitService onInitservice) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LOG.logD(TAG, "onDestroy() called");
		// Closes without calling disconnect first and leaves the receiver registration to
		// onUnbind.
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
			bluetoothGatt = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LOG.logI(TAG, "Received start id " + startId + ": " + intent);
		// Asks the system to recreate the service if it is killed while started.
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Pairs with the registration in onBind. Unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(gattReceiver);
		close();
		return super.onUnbind(intent);
	}

	/**
	 * Request a read on a given {@code BluetoothGattCharacteristic}. The read
	 * result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
	 * callback.
	 * @param gattCharacteristic The characteristic to read from.
	 */
	public void readCharacteristic(BluetoothGattCharacteristic gattCharacteristic) {
		if (!checkReady())
			return;

		// Cleared in onCharacteristicRead, or here when the read was not queued.
		busy = true;
		if (!bluetoothGatt.readCharacteristic(gattCharacteristic))
			busy = false;
	}

	/**
	 * This operation is asynchronous and the result is reported asynchronously
	 * through the
	 * {@code BluetoothGattCallback#onCharacteristicChanged(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic)}
	 * callback.
	 * @param gattCharacteristic The characteristic to use.
	 * @param enable If true, enable notification. False otherwise.
	 * @return Return true if the request is send successfully.
	 */
	public boolean setCharacteristicNotification(BluetoothGattCharacteristic gattCharacteristic, boolean enable) {
		if (!checkReady())
			return false;

		// This call only routes notifications locally. The descriptor write below is what tells
		// the device to send them.
		if (!bluetoothGatt.setCharacteristicNotification(gattCharacteristic, enable)) {
			LOG.logW(TAG, "setCharacteristicNotification failed");
			return false;
		}

		BluetoothGattDescriptor clientConfig = gattCharacteristic.getDescriptor(UUID.fromString(UUID_NOTIFICATION_DESCRIPTOR));
		if (clientConfig == null)
			return false;

		if (enable) {
			LOG.logI(TAG, "enable notification");
			clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		} else {
			LOG.logI(TAG, "disable notification");
			clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		}

		busy = true;
		// The result reports only whether the write was queued. busy is cleared in
		// onDescriptorWrite, or here when the write was not queued.
		boolean queued = bluetoothGatt.writeDescriptor(clientConfig);
		if (!queued)
			busy = false;
		return queued;
	}

	public void setOnDisplayDATA(OnDisplayDATA Listener) {
		this.displayListener = Listener;
	}

	public void setOnMeasureDATA(OnMeasureDATA Listener) {
		this.measureListener = Listener;
	}

	/**
	 * Both listeners are optional and are checked for null before each use in gattReceiver.
	 */
	OnDisplayDATA displayListener = null;
	OnMeasureDATA measureListener = null;

	public interface OnDisplayDATA {
		void OnDisplayDATA(String state);
	}

	public interface OnDisplayDATAService {
		void OnInitService();
	}

	public interface OnMeasureDATA {
		void OnMeasureDATA(BodyMeasure measureData);
	}

	/**
	 * Write a given {@code BluetoothGattCharacteristic}.
	 * @param gattCharacteristic The characteristic to write.
	 * @return Return true if the write operation was initiated successfully.
	 *         The write result is reported asynchronously through the
	 *         {@code BluetoothGattCallback#onCharacteristicWrite(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
	 *         callback.
	 */
	public boolean writeCharacteristic(BluetoothGattCharacteristic gattCharacteristic) {
		if (!checkReady())
			return false;

		// Cleared in onCharacteristicWrite through broadcastCharacteristic, or just below when the
		// stack does not queue the write.
		busy = true;

		boolean queued = bluetoothGatt.writeCharacteristic(gattCharacteristic);
		if (!queued)
			busy = false;
		return queued;
	}
}
