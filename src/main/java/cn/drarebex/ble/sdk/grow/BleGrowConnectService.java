/*
 * Runs a bound Android service that keeps one GATT connection to a growth measuring device and
 * turns its notification frames into broadcasts of GrowMeasure objects. The GATT callback turns
 * link events and characteristic values into intents, and the service's own stateReceiver listens
 * for those same intents. On connect it starts service discovery; once services are found it
 * caches the command characteristic, enables notifications and starts the date sync. Each command
 * method writes a fixed frame and re-posts itself every 200 ms until the receiver sees the
 * matching reply code. The busy flag and lastWriteTime are shared by all writes.
 */
package cn.drarebex.ble.sdk.grow;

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
import android.os.Handler;
import android.os.IBinder;

import cn.drarebex.ble.sdk.BluetoothBuffer;
import cn.drarebex.ble.sdk.GrowMeasure;
import cn.drarebex.ble.sdk.LOG;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * initialize() must run before the static getters, and onBind() must run before any command
 * method, because those set up instance, the adapter and the retry handlers.
 */
public class BleGrowConnectService extends Service {
	private static final String TAG = "BleGrowConnectService";
	private BluetoothManager bluetoothManager = null;
	private BluetoothAdapter bluetoothAdapter = null;
	private BluetoothGatt bluetoothGatt = null;
	/**
	 * Time of the last command write, shared by every command method so that at most one write
	 * goes out per 500 ms across all of them.
	 */
	private long lastWriteTime;
	/**
	 * One handler per command, each created in onBind on the thread that binds, which carries that
	 * command's 200 ms retry loop.
	 */
	private Handler addUserHandler;
	private Handler deleteUserHandler;
	private Handler selectUserHandler;
	private Handler deepSysHandler;
	private Handler shallowSysHandler;
	private Handler syncDateHandler;
	/**
	 * Set just before a GATT read or write is queued and cleared by the callbacks and by every
	 * broadcast helper; checkGattReady rejects new operations while it is set.
	 */
	private volatile boolean busy = false;
	/**
	 * Done flags are cleared when a command is sent and set by stateReceiver when a reply with the
	 * matching code arrives, which ends that command's retry loop.
	 */
	private boolean addUserDone = false;
	private boolean deleteUserDone = false;
	private boolean selectUserDone = false;
	private boolean DeepDataDone = false;
	private boolean ShallowDataDone = false;
	private boolean SyncDateDone = false;
	/**
	 * Reads the static instance, which only initialize() assigns, so calling this before
	 * initialize() throws NullPointerException.
	 */
	public static BluetoothGatt getBtGatt() {
		return instance.bluetoothGatt;
	}

	public static BluetoothManager getBtManager() {
		return instance.bluetoothManager;
	}

	public static BleGrowConnectService getInstance() {
		return instance;
	}

	/**
	 * Matches the actions the GATT callback broadcasts, so the service receives its own connection
	 * and notification events on the receiver's thread.
	 */
	private static IntentFilter buildIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.drarebex.ble.sdk.ACTION_GATT_CONNECTED");
		intentFilter.addAction("cn.drarebex.ble.sdk.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("cn.drarebex.ble.sdk.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("cn.drarebex.ble.sdk.ACTION_DATA_NOTIFY");
		return intentFilter;
	}

	private static BleGrowConnectService instance = null;
	private boolean connected = false;

	public boolean ismConnect() {
		return connected;
	}

	/**
	 * Handles the intents built by the GATT callback: it tracks the link state, starts setup after
	 * discovery and decodes notification frames.
	 */
	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			if ("cn.drarebex.ble.sdk.ACTION_GATT_CONNECTED".equals(action)) {
				connected = true;
				broadcastDisplayData("cn.drarebex.ble.sdk.ACTION_Display_DATA", "result-status-connect");

			} else if ("cn.drarebex.ble.sdk.ACTION_GATT_DISCONNECTED".equals(action)) {
				connected = false;

				broadcastDisplayData("cn.drarebex.ble.sdk.ACTION_Display_DATA", "result-status-disconnect");
				// Ends a pending date-sync retry loop, because no reply can arrive after the link
				// drops.
				SyncDateDone = true;
			} else if ("cn.drarebex.ble.sdk.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				// Discovery must finish before this point, since getSupportedGattServices needs
				// the discovered list to find the command characteristic.
				cacheCharacteristics(getSupportedGattServices());
				SynchronizeDateBuffer();

			} else if ("cn.drarebex.ble.sdk.ACTION_DATA_NOTIFY".equals(action)) {
				// broadcastCharacteristic leaves this extra out for values shorter than 8 bytes,
				// so such frames are dropped here.
				String data = intent.getStringExtra("cn.drarebex.ble.sdk.EXTRA_DATA");
				if (data == null)
					return;

				LOG.logD("DIS", data);
				// The frame arrives as hex pairs such as "FF-A5-01-F4-..."; split drops the
				// trailing empty piece, so ins[i] is byte i and ins[1] is the command code.
				String[] ins = data.split("-");
				// Reply codes 50, 51, 52, 60, 61 and 6A each mark their own command as
				// acknowledged; the checks are independent ifs, so exactly one flag is set per
				// code.
				if (ins[1].equals("50")) {
					addUserDone = true;
				}
				if (ins[1].equals("51")) {
					deleteUserDone = true;
				}
				if (ins[1].equals("52")) {
					selectUserDone = true;
				}
				if (ins[1].equals("60")) {
					SyncDateDone = true;
				}
				if (ins[1].equals("61")) {
					ShallowDataDone = true;
				}
				if (ins[1].equals("6A")) {
					DeepDataDone = true;
				}
				// A live weight frame needs at least 11 bytes, because indexes up to 10 are read;
				// fewer makes the array access throw.
				if (ins[1].equals("A5")) {
					GrowMeasure measure = new GrowMeasure();
					// Two bytes form one big-endian value, for example "01" + "F4" gives "01F4",
					// which is 500.
					String hexKg = ins[2] + ins[3];
					measure.setWeightKg(Integer.valueOf(hexKg, 16));
					String hexLb = ins[4] + ins[5];
					measure.setWeightLb(Integer.valueOf(hexLb, 16));
					String hexCm = ins[6] + ins[7];
					measure.setHeightCm(Integer.valueOf(hexCm, 16));
					// Byte 10 equal to A0 marks the reading as not stable; any other value counts
					// as stable.
					if (ins[10].equals("A0")) {
						measure.setIfStable(false);
					} else {

						measure.setIfStable(true);
					}
					// Byte 8 chooses the unit and symbol: 01 and 03 give kg, 02 and 04 give lb;
					// any other value leaves both unset.
					if (ins[8].equals("01")) {
						measure.setUnitType(GrowMeasure.UnitTypeEnum.kgUnit);
						measure.setSymbol(true);
					} else if (ins[8].equals("03")) {
						measure.setUnitType(GrowMeasure.UnitTypeEnum.kgUnit);
						measure.setSymbol(false);
					} else if (ins[8].equals("02")) {
						measure.setUnitType(GrowMeasure.UnitTypeEnum.lbUnit);
						measure.setSymbol(true);
					} else if (ins[8].equals("04")) {
						measure.setUnitType(GrowMeasure.UnitTypeEnum.lbUnit);
						measure.setSymbol(false);
					}

					measure.setDataType(GrowMeasure.DataTypeEnum.DataTypeWeigh);
					broadcastMeasureData("cn.drarebex.ble.sdk.ACTION_Measure_DATA", measure);
				}
				// History records are decoded only when byte 0 is FF; each record is broadcast on
				// its own.
				if (ins[1].equals("75")) {
					if (ins[0].equals("FF")) {
						GrowMeasure measure = new GrowMeasure();
						// Byte 2 is the year offset from 2000, for example 0x18 gives 2024.
						int year = 2000;
						year += Integer.valueOf(ins[2], 16);
						String hexMonthDate = ins[3] + ins[4];
						// Bytes 3 and 4 form a big-endian day of year, for example "01" + "2C" is
						// 300; setting MONTH to 0 first makes DAY_OF_YEAR count from January.
						int days = Integer.valueOf(hexMonthDate, 16);
						Calendar calendar = Calendar.getInstance();
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, 0);
						calendar.set(Calendar.DAY_OF_YEAR, days);
						// Only minutes and seconds are zeroed, so the hour and milliseconds still
						// come from the current time.
						calendar.set(Calendar.MINUTE, 0);
						calendar.set(Calendar.SECOND, 0);
						measure.setHistoryDate(calendar.getTime());

						String hexKg = ins[5] + ins[6];
						measure.setHistoryWeightKg(Integer.valueOf(hexKg, 16));
						String hexCm = ins[7] + ins[8];
						measure.setHistoryHeightCm(Integer.valueOf(hexCm, 16));
						measure.setHistoryUserSerimal(Integer.valueOf(ins[9], 16));
						measure.setHistoryDataSerimal(Integer.valueOf(ins[10], 16));
						measure.setHistoryDataAmount(Integer.valueOf(ins[11], 16));

						measure.setDataType(GrowMeasure.DataTypeEnum.DataTypeHistory);
						broadcastMeasureData("cn.drarebex.ble.sdk.ACTION_Measure_DATA", measure);
					}
				}
			}
		}
	};
	private BluetoothGattCharacteristic commandCharacteristic;

	/**
	 * Gate used by every read and write; it returns false without queuing anything when the
	 * adapter or GATT is missing or another operation is still pending.
	 */
	private boolean checkGattReady() {
		if (bluetoothAdapter == null) {
			LOG.logW(TAG, "BluetoothAdapter not initialized");
			return false;
		}
		if (bluetoothGatt == null) {
			LOG.logW(TAG, "BluetoothGatt not initialized");
			return false;
		}
		if (busy) {
			LOG.logW(TAG, "LeService busy");
			return false;
		}
		return true;
	}

	/**
	 * Each broadcast helper also clears busy, because the callbacks that send them are the only
	 * sign that the pending operation has finished.
	 */
	private void broadcastMeasureData(String action, GrowMeasure mMeasureData) {

		final Intent intent = new Intent(action);
		intent.putExtra("cn.drarebex.ble.sdk.Measure_DATA", mMeasureData);
		sendBroadcast(intent);
		busy = false;
	}

	private void broadcastDisplayData(String action, String DisplayDatas) {

		final Intent intent = new Intent(action);
		intent.putExtra("cn.drarebex.ble.sdk.Display_DATA", DisplayDatas);
		sendBroadcast(intent);
		busy = false;
	}

	private void broadcastCharacteristic(String action, BluetoothGattCharacteristic characteristic, int status) {
		final Intent intent = new Intent(action);

		// Values shorter than 8 bytes are broadcast without the extra.
		final byte[] data = characteristic.getValue();
		if (data != null && data.length >= 8) {
			final StringBuilder stringBuilder = new StringBuilder(data.length);
			for (byte b : data) {
				// Each byte becomes two uppercase hex digits followed by "-", for example bytes
				// 0xFF, 0xA5 give "FF-A5-".
				stringBuilder.append(String.format("%02X ", b).trim() + "-");
			}
			intent.putExtra("cn.drarebex.ble.sdk.EXTRA_DATA", stringBuilder.toString());
		}
		sendBroadcast(intent);
		busy = false;
	}

	private void broadcastConnectionState(String action, String address, int status) {
		final Intent intent = new Intent(action);
		intent.putExtra("cn.drarebex.ble.sdk.EXTRA_ADDRESS", address);
		intent.putExtra("cn.drarebex.ble.sdk.EXTRA_STATUS", status);
		sendBroadcast(intent);
		busy = false;
	}

	/**
	 * Scans the discovered services for the two known service UUIDs, enables notifications on the
	 * matching characteristic and keeps the command characteristic that all command methods write
	 * to.
	 */
	private void cacheCharacteristics(List<BluetoothGattService> services) {
		if (services == null)
			return;
		for (BluetoothGattService gattService : services) {
			if (gattService.getUuid().toString().equals("0000fff0-0000-1000-8000-00805f9b34fb")) {
				for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
					if (gattCharacteristic.getUuid().toString().trim().equals("0000fff1-0000-1000-8000-00805f9b34fb")) {
						// A successful enable leaves busy set until onDescriptorWrite runs, so
						// gated calls made in between return false.
						setCharacteristicNotification(gattCharacteristic, true);
					}
					if (gattCharacteristic.getUuid().toString().trim().equals("0000fff2-0000-1000-8000-00805f9b34fb")) {
						commandCharacteristic = gattCharacteristic;
					}
				}
			}
			if (gattService.getUuid().toString().equals("0000ffb0-0000-1000-8000-00805f9b34fb")) {
				for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
					if (gattCharacteristic.getUuid().toString().trim().equals("0000ffb2-0000-1000-8000-00805f9b34fb")) {
						setCharacteristicNotification(gattCharacteristic, true);
					}
					if (gattCharacteristic.getUuid().toString().trim().equals("0000ffb2-0000-1000-8000-00805f9b34fb")) {
						commandCharacteristic = gattCharacteristic;

					}
				}
			}
		}
	}

	private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notifications always carry GATT_SUCCESS, because this callback has no status of its
			// own.
			broadcastCharacteristic("cn.drarebex.ble.sdk.ACTION_DATA_NOTIFY", characteristic, BluetoothGatt.GATT_SUCCESS);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			broadcastCharacteristic("cn.drarebex.ble.sdk.ACTION_DATA_READ", characteristic, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			broadcastCharacteristic("cn.drarebex.ble.sdk.ACTION_DATA_WRITE", characteristic, status);
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// After close() has cleared the field, late state callbacks are ignored.
			if (bluetoothGatt == null) {
				LOG.logE(TAG, "mBluetoothGatt not created!");
				return;
			}

			BluetoothDevice device = gatt.getDevice();
			String address = device.getAddress();
			LOG.logD(TAG, "onConnectionStateChange (" + address + ") " + newState + " status: " + status);
			try {
				switch (newState) {
				case BluetoothGatt.STATE_CONNECTED:

					// A connect reported with status 133 is torn down and reported as a disconnect
					// instead.
					if (status == 133) {
						disconnect();
						close();

						broadcastConnectionState("cn.drarebex.ble.sdk.ACTION_GATT_DISCONNECTED", address, status);
					} else {
						// Re-arms the date sync so its retry loop runs again after this
						// connection's discovery.
						SyncDateDone = false;
						broadcastConnectionState("cn.drarebex.ble.sdk.ACTION_GATT_CONNECTED", address, status);
						// Attempts to discover services after successful connection.
						bluetoothGatt.discoverServices();
					}
					break;
				case BluetoothGatt.STATE_DISCONNECTED:
					// Releases the GATT handle before broadcasting, so connect() can open a new
					// one afterwards.
					disconnect();
					close();
					broadcastConnectionState("cn.drarebex.ble.sdk.ACTION_GATT_DISCONNECTED", address, status);
					break;
				default:
					LOG.logE(TAG, "New state not processed: " + newState);
					break;
				}
			} catch (NullPointerException e) {
				// Catches a NullPointerException from the calls above, logs its stack trace and
				// drops the event.
				e.printStackTrace();
			}

		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Descriptor callbacks only release busy; nothing is broadcast for them.
			busy = false;
			LOG.logI(TAG, "onDescriptorRead");
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			busy = false;
			LOG.logI(TAG, "onDescriptorWrite");
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothDevice device = gatt.getDevice();
			String address = device.getAddress();
			// The status is passed on, but the receiver goes on to cache characteristics whatever
			// its value.
			broadcastConnectionState("cn.drarebex.ble.sdk.ACTION_GATT_SERVICES_DISCOVERED", address, status);
		}
	};

	private final IBinder binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		// Binding sets up the manager, adapter, receiver and retry handlers; onUnbind undoes the
		// receiver registration and closes the GATT.
		bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		registerReceiver(stateReceiver, buildIntentFilter());
		// new Handler() binds to the looper of the thread running onBind, so every retry runs on
		// that thread.
		addUserHandler = new Handler();
		deleteUserHandler = new Handler();
		selectUserHandler = new Handler();
		deepSysHandler = new Handler();
		shallowSysHandler = new Handler();
		syncDateHandler = new Handler();
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LOG.logI(TAG, "Received start id " + startId + ": " + intent);
		// Keep the service running until it is explicitly stopped.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LOG.logD(TAG, "onDestroy() called");
		if (bluetoothGatt != null) {
			bluetoothGatt.disconnect();
			bluetoothGatt.close();
			bluetoothGatt = null;
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Unregisters the receiver registered in onBind, so binding and unbinding must stay
		// paired.
		unregisterReceiver(stateReceiver);
		close();
		return super.onUnbind(intent);
	}

	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (!checkGattReady())
			return;
		// busy is cleared again right away if the read could not be queued, so a refused read does
		// not block later operations.
		busy = true;

		if (!bluetoothGatt.readCharacteristic(characteristic))
			busy = false;
	}

	/**
	 * Sends the add-user frame and keeps resending it every 200 ms until a reply with code 50 sets
	 * addUserDone.
	 */
	public void AddUserBuffer(final int id) {
		// The retry is posted before the null check, so the loop keeps polling even while no
		// command characteristic exists.
		addUserHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!addUserDone) {
					AddUserBuffer(id);

				}
			}
		}, 200);
		// The done flag is cleared only when a frame can be built, so a reply from an earlier
		// attempt still stops the loop.
		if (commandCharacteristic != null) {
			addUserDone = false;
			// The id goes to hex and back, giving the same value; it is then truncated to a byte,
			// so 300 ("12c") is stored as 44. A negative id makes parseInt throw
			// NumberFormatException.
			String Id = Long.toHexString(id);
			BluetoothBuffer.GrowAddUserBuffer[2] = (byte) Integer.parseInt(Id, 16);
			// Byte 8 is the low byte of byte 1 plus byte 2, recomputed after the id changes.
			BluetoothBuffer.GrowAddUserBuffer[8] = (byte) (BluetoothBuffer.GrowAddUserBuffer[1] + BluetoothBuffer.GrowAddUserBuffer[2]);
			// Attempts within 500 ms of the last write are skipped; the next 200 ms retry tries
			// again.
			if (System.currentTimeMillis() - lastWriteTime > 500) {
				BluetoothGattCharacteristic characteristic = commandCharacteristic;
				characteristic.setValue(BluetoothBuffer.GrowAddUserBuffer);
				writeCharacteristic(characteristic);
				lastWriteTime = System.currentTimeMillis();
			}
		}

	}

	/**
	 * Same retry and write pattern for the deep data request; it stops on reply code 6A.
	 */
	public void DeepSysBuffer(final int id) {
		deepSysHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!DeepDataDone) {
					DeepSysBuffer(id);

				}
			}
		}, 200);
		if (commandCharacteristic != null) {
			DeepDataDone = false;
			String Id = Long.toHexString(id);
			BluetoothBuffer.GrowDataDeepBuffer[2] = (byte) Integer.parseInt(Id, 16);
			BluetoothBuffer.GrowDataDeepBuffer[8] = (byte) (BluetoothBuffer.GrowDataDeepBuffer[1] + BluetoothBuffer.GrowDataDeepBuffer[2]);
			if (System.currentTimeMillis() - lastWriteTime > 500) {
				BluetoothGattCharacteristic characteristic = commandCharacteristic;
				characteristic.setValue(BluetoothBuffer.GrowDataDeepBuffer);
				writeCharacteristic(characteristic);
				lastWriteTime = System.currentTimeMillis();
			}
		}

	}

	/**
	 * Same retry and write pattern for deleting a user; it stops on reply code 51.
	 */
	public void DeleUserBuffer(final int id) {
		deleteUserHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!deleteUserDone) {
					DeleUserBuffer(id);

				}
			}
		}, 200);
		if (commandCharacteristic != null) {
			deleteUserDone = false;
			String Id = Long.toHexString(id);
			BluetoothBuffer.GrowDeleUserBuffer[2] = (byte) Integer.parseInt(Id, 16);
			BluetoothBuffer.GrowDeleUserBuffer[8] = (byte) (BluetoothBuffer.GrowDeleUserBuffer[1] + BluetoothBuffer.GrowDeleUserBuffer[2]);
			if (System.currentTimeMillis() - lastWriteTime > 500) {
				BluetoothGattCharacteristic characteristic = commandCharacteristic;
				characteristic.setValue(BluetoothBuffer.GrowDeleUserBuffer);
				writeCharacteristic(characteristic);
				lastWriteTime = System.currentTimeMillis();
			}
		}

	}

	/**
	 * Same retry and write pattern for selecting a user; it stops on reply code 52.
	 */
	public void SeleUserBuffer(final int id) {
		selectUserHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!selectUserDone) {
					SeleUserBuffer(id);

				}
			}
		}, 200);
		if (commandCharacteristic != null) {
			selectUserDone = false;
			String Id = Long.toHexString(id);
			BluetoothBuffer.GrowSeleUserBuffer[2] = (byte) Integer.parseInt(Id, 16);
			BluetoothBuffer.GrowSeleUserBuffer[8] = (byte) (BluetoothBuffer.GrowSeleUserBuffer[1] + BluetoothBuffer.GrowSeleUserBuffer[2]);
			if (System.currentTimeMillis() - lastWriteTime > 500) {
				BluetoothGattCharacteristic characteristic = commandCharacteristic;
				characteristic.setValue(BluetoothBuffer.GrowSeleUserBuffer);
				writeCharacteristic(characteristic);
				lastWriteTime = System.currentTimeMillis();
			}
		}

	}

	/**
	 * Same retry and write pattern for the shallow data request; it stops on reply code 61.
	 */
	public void ShallowSysBuffer(final int id) {
		shallowSysHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!ShallowDataDone) {
					ShallowSysBuffer(id);

				}
			}
		}, 200);
		if (commandCharacteristic != null) {
			ShallowDataDone = false;
			String Id = Long.toHexString(id);
			BluetoothBuffer.GrowDataShallowBuffer[2] = (byte) Integer.parseInt(Id, 16);
			BluetoothBuffer.GrowDataShallowBuffer[8] = (byte) (BluetoothBuffer.GrowDataShallowBuffer[1] + BluetoothBuffer.GrowDataShallowBuffer[2]);
			if (System.currentTimeMillis() - lastWriteTime > 500) {

				BluetoothGattCharacteristic characteristic = commandCharacteristic;
				characteristic.setValue(BluetoothBuffer.GrowDataShallowBuffer);
				writeCharacteristic(characteristic);
				lastWriteTime = System.currentTimeMillis();
			}
		}

	}

	/**
	 * Writes the current date and time to the device and retries every 200 ms until reply code 60
	 * or a disconnect sets SyncDateDone.
	 */
	public void SynchronizeDateBuffer() {

		syncDateHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!SyncDateDone) {
					SynchronizeDateBuffer();

				}
			}
		}, 200);
		if (commandCharacteristic != null) {
			SyncDateDone = false;
			Calendar calendar = Calendar.getInstance();
			// Keeps the last two digits of the year, for example 2024 gives 24, which goes into
			// byte 2.
			String year = String.valueOf(calendar.get(Calendar.YEAR)).substring(2);
			BluetoothBuffer.GrowSynchronizeDateBuffer[2] = (byte) Integer.parseInt(Long.toHexString(Integer.valueOf(year)), 16);
			// The day of year is padded to four hex digits, for example 300 gives "12c", then
			// "012c".
			String time = Long.toHexString(calendar.get(Calendar.DAY_OF_YEAR));
			if (time.length() == 1) {
				time = "000" + time;
			} else if (time.length() == 2) {
				time = "00" + time;
			} else if (time.length() == 3) {
				time = "0" + time;
			}
			// The "month" and "date" parts are the high and low bytes of that day of year: "012c"
			// gives 1 and 44, not a calendar month and day.
			String month = time.substring(0, 2);
			BluetoothBuffer.GrowSynchronizeDateBuffer[3] = (byte) Integer.parseInt(month, 16);
			int mon = Integer.valueOf(month, 16);
			String date = time.substring(2, 4);
			BluetoothBuffer.GrowSynchronizeDateBuffer[4] = (byte) Integer.parseInt(date, 16);
			int day = Integer.valueOf(date, 16);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			BluetoothBuffer.GrowSynchronizeDateBuffer[5] = (byte) Integer.parseInt(Long.toHexString(hour), 16);
			int minute = calendar.get(Calendar.MINUTE);
			BluetoothBuffer.GrowSynchronizeDateBuffer[6] = (byte) Integer.parseInt(Long.toHexString(minute), 16);
			int second = calendar.get(Calendar.SECOND);
			BluetoothBuffer.GrowSynchronizeDateBuffer[7] = (byte) Integer.parseInt(Long.toHexString(second), 16);
			// Sum of the fields plus 0x60, for example 24+96+1+44+10+30+15 = 220, giving "dc"; the
			// 0x60 term keeps the sum at least 96, so it always has two hex digits.
			String check = Long.toHexString(Integer.valueOf(year) + 0x60 + mon + day + hour + minute + second);
			// Only the last two hex digits are kept, so the checksum is the sum modulo 256, stored
			// as a signed byte.
			BluetoothBuffer.GrowSynchronizeDateBuffer[8] = (byte) Integer.parseInt(check.substring(check.length() - 2, check.length()), 16);

			if (System.currentTimeMillis() - lastWriteTime > 500) {

				BluetoothGattCharacteristic characteristic = commandCharacteristic;
				characteristic.setValue(BluetoothBuffer.GrowSynchronizeDateBuffer);
				writeCharacteristic(characteristic);
				lastWriteTime = System.currentTimeMillis();
			}
		}

	}

	/**
	 * Releases the GATT handle and clears the field, which makes later gated calls and state
	 * callbacks stop early.
	 */
	public void close() {
		if (bluetoothGatt != null) {
			LOG.logI(TAG, "close");
			bluetoothGatt.close();
			bluetoothGatt = null;
		}
	}

	/**
	 * Opens a new GATT connection only when the manager reports the device as disconnected; any
	 * existing handle is closed first.
	 */
	public boolean connect(final String address) {
		if (bluetoothAdapter == null || address == null) {
			LOG.logW(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		int connectionState = bluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
		if (connectionState == BluetoothProfile.STATE_DISCONNECTED) {
			if (bluetoothGatt != null) {
				disconnect();
				close();
			}

			if (device == null) {
				LOG.logW(TAG, "Device not found.  Unable to connect.");
				return false;
			}

			// Connect directly to the device, so autoConnect is false.
			LOG.logD(TAG, "Create a new GATT connection.");
			// Only the request is started here; the outcome arrives later in
			// onConnectionStateChange.
			bluetoothGatt = device.connectGatt(this, false, gattCallback);

			return true;
		} else {
			LOG.logW(TAG, "Attempt to connect in state: " + connectionState);
			return false;
		}
	}

	/**
	 * Asks the stack to drop the link without releasing the handle; the disconnect callback then
	 * closes it.
	 */
	public void disconnect() {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			LOG.logW(TAG, "BluetoothAdapter not initialized");
			return;
		}
		bluetoothGatt.disconnect();
	}

	/**
	 * Retrieves a list of supported GATT services on the connected device. This should be
	 * invoked only after {@code BluetoothGatt#discoverServices()} completes successfully.
	 *
	 * @return A {@code List} of supported services.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		// Returns null, not an empty list, when there is no GATT; cacheCharacteristics handles
		// null by doing nothing.
		if (bluetoothGatt == null) {
			return null;
		}

		return bluetoothGatt.getServices();
	}

	/**
	 * Publishes this service as the static instance and loads the Bluetooth manager and adapter,
	 * returning false when either is unavailable.
	 */
	public boolean initialize() {
		LOG.logD(TAG, "initialize");
		instance = this;
		// Get a reference to BluetoothAdapter through BluetoothManager.
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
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

	public boolean isNotificationEnabled(BluetoothGattCharacteristic characteristic) {
		if (!checkGattReady())
			return false;
		// The 2902 descriptor is the standard Client Characteristic Configuration descriptor; a
		// characteristic without it counts as not notifying.
		BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
		if (clientConfig == null)
			return false;
		return Arrays.equals(clientConfig.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
	}

	/**
	 * Turns notifications on or off both in the local stack and on the device by writing the
	 * configuration descriptor; it returns false if any step fails.
	 */
	public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (!checkGattReady())
			return false;

		if (!bluetoothGatt.setCharacteristicNotification(characteristic, enabled)) {
			LOG.logW(TAG, "setCharacteristicNotification failed");
			return false;

		}

		BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
		if (clientConfig == null)
			return false;

		if (enabled) {
			LOG.logI(TAG, "enable notification");
			clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		} else {
			LOG.logI(TAG, "disable notification");
			clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		}
		// busy is set only when the descriptor write is actually attempted, and is cleared again
		// if the write cannot be queued.
		busy = true;
		boolean queued = bluetoothGatt.writeDescriptor(clientConfig);
		if (!queued)
			busy = false;
		return queued;
	}

	/**
	 * Returns whether the write was queued; on success busy stays set until onCharacteristicWrite
	 * broadcasts.
	 */
	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (!checkGattReady())
			return false;
		busy = true;
		boolean queued = bluetoothGatt.writeCharacteristic(characteristic);
		if (!queued)
			busy = false;
		return queued;
	}

	/**
	 * Lets clients in the same process get this service object directly after binding.
	 */
	public class LocalBinder extends Binder {
		public BleGrowConnectService getService() {
			return BleGrowConnectService.this;
		}
	}

}
