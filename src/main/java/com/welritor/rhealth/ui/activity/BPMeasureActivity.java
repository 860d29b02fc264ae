/*
 * Runs a blood-pressure measuring screen: a four-row list shows the chosen family member, the
 * paired meter, the latest stored reading and the current result grid, with start/save and
 * manual-input/cancel buttons below. Readings arrive one of three ways: a Contec meter through
 * BleConnector, whose handler delivers stored MeasureRecords that are read later with the start
 * button; a Bioland meter through BloodPressureManager, whose notification packets carry a live
 * result; or typed values returned by InputValueActivity. All paths write the shared string fields
 * sbpValue, dbpValue, mbpValue and pulseValue, rebuild valueList with refreshValueGrid and then
 * call adapter.notifyDataSetChanged. Saving checks these strings, writes them or the prepared
 * Contec entities on an IO thread, starts a sync, posts recordLoaded and closes the screen.
 */
package com.welritor.rhealth.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.log.FileLog;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.ble.BaseBleDevice;
import com.welritor.ble.core.BleConnector;
import com.welritor.ble.protocol.contec.ContecProtocolHandler;
import com.welritor.ble.model.MeasureRecord;
import com.welritor.ble.protocol.BloodPressureManager;
import com.welritor.ble.protocol.packet.BasePackage;
import com.welritor.ble.protocol.packet.BpResultPackage;
import com.welritor.ble.protocol.packet.PackageParser;
import com.welritor.rhealth.avatar.AvatarResources;
import com.welritor.rhealth.avatar.HealthIndicator;
import com.welritor.rhealth.data.HealthInfoQueryBase;
import com.welritor.rhealth.data.HealthInfoRepository;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.device.NotificationIds;
import com.welritor.rhealth.library.db.entity.DeviceEntity;
import com.welritor.rhealth.library.model.BTStatus;
import com.welritor.rhealth.library.ui.cell.BTDeviceSwitchCell;
import com.welritor.rhealth.library.ui.cell.CaptionValueGridCell;
import com.welritor.rhealth.library.ui.components.ValueGridView;
import com.welritor.rhealth.library.util2.NumberChecks;
import com.welritor.rhealth.sync.SyncManager;
import com.welritor.rhealth.ui.activity.base.HealthMeasureActivity;
import com.welritor.rhealth.ui.cell.BPUserSwitchCell;
import com.welritor.rhealth.ui.cell.LastMeasureCell;
import com.welritor.rhealth.xszk.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Fields and helpers used here but not declared, such as currentDevice, destroyed, runDelayed,
 * cancelDelayedTask, resetMeasureState, loadCurrentUser, loadCurrentDevice, getFamilyMember and
 * openFamilyGroup, come from HealthMeasureActivity.
 */
public class BPMeasureActivity extends HealthMeasureActivity {

    /**
     * updateRowPositions sets this to 4, and getCount returns it. While it is 0 the list shows no
     * rows.
     */
    private int rowCount = 0;

    /**
     * updateRowPositions assigns these as 0, 1 and 2. The fourth row, index 3, has no index field
     * and falls through to view type 0, the result grid.
     */
    private int userRowIndex;
    private int deviceRowIndex;
    private int lastMeasureRowIndex;

    /**
     * Only the last Contec result sets this, to true when it delivered a non-empty list. The start
     * button then copies the last record from scannedRecords.
     */
    private boolean hasRecords;

    private ListView listView;
    private BPMeasureAdapter adapter;

    private BluetoothAdapter bluetoothAdapter;

    private TextView manualInputButton;
    private TextView cancelButton;

    private TextView startButton;
    private TextView saveButton;

    private BleConnector bleConnector;

    private FamilyMember familyMember;
    private BloodPressureManager biolandManager;

    /**
     * The readings are kept as strings, and "----" means no value. saveMeasure rejects "----" for
     * systolic, diastolic and pulse but accepts it for the mean value, which Bioland and manual
     * readings never set.
     */
    private String sbpValue = "----";
    private String dbpValue = "----";
    private String mbpValue = "----";
    private String pulseValue = "----";

    /**
     * Minute precision, so Contec save dates parse to whole minutes. The same format prints
     * lastMeasureTime.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Always three entries in the order systolic, diastolic, pulse, with "----" for missing ones.
     * LastMeasureCell reads them by index, and they are passed to InputValueActivity as
     * "LastValue".
     */
    private ArrayList<String> lastValues;
    private ArrayList<String> inputValues;
    private String lastMeasureTime;
    private HealthInfoEntity pulseEntity;
    private HealthInfoEntity dbpEntity;
    private HealthInfoEntity sbpEntity;

    /**
     * Drives the device row's switch and connecting animation and gates the start button. It moves
     * to connecting when a connection starts, to connected in a callback, and back to no-connect
     * on disconnect or after a Contec sync.
     */
    private final BTStatus connectionStatus = new BTStatus();

    /**
     * Holds four entities per Contec record and is rebuilt on each Contec result. saveMeasure
     * writes it only outside manual mode with a Contec device.
     */
    private List<HealthInfoEntity> healthInfoEntities;
    private List<MeasureRecord> scannedRecords;

    /**
     * The same list instance is handed to the grid cell on every bind, so refreshValueGrid clears
     * and refills it in place, and the cell sees the new values after the next
     * notifyDataSetChanged.
     */
    private List<ValueGridView.Value> valueList;

    /**
     * Set when manual input opens and cleared by cancel. While true, the grid omits the mean value
     * and saving goes through saveBloodPressure even if a Contec device is selected.
     */
    private boolean manualMode = false;

    /**
     * True from a Bioland start tap until a result packet arrives, so repeated taps only show a
     * toast instead of sending another start request.
     */
    private boolean measuring = false;

    /**
     * Registered as the manager's connect callback. It posts to the UI thread because it changes
     * the status, buttons and list views.
     */
    private BaseBleDevice.GattCallbackHandler gattCallback = new BaseBleDevice.GattCallbackHandler() {
        @Override
        public void onConnected(BluetoothGatt gatt) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BPMeasureActivity.this.connectionStatus.onConnected();
                    BPMeasureActivity.this.resetMeasureUi();
                    BPMeasureActivity.this.adapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Bioland traffic: a successful characteristic write triggers startMeasurement, and each
     * notification is parsed as a packet.
     */
    private final BloodPressureManager.GattCallback biolandCallback = new BloodPressureManager.GattCallback() {
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                biolandManager.startMeasurement();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // biolandParser is a field declared further down, but field initializers run at
            // construction, before any GATT notification can arrive.
            final BasePackage pack = biolandParser.parse(characteristic.getValue());
            // Packets of type 3 are handled as BpResultPackage. Other types only reach the
            // hasData check below.
            if (pack.packageType == 3) {
                final BpResultPackage result = (BpResultPackage) pack;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The integers become strings by concatenation, for example 118 becomes
                        // "118". mbpValue is left at "----", and refreshValueGrid shows the mean
                        // only for Contec devices.
                        sbpValue = "" + result.getSystolicLow();
                        dbpValue = "" + result.getDiastolic();
                        pulseValue = "" + result.getPulse();
                        refreshValueGrid();
                        startButton.setVisibility(View.GONE);
                        saveButton.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        // Clearing measuring here re-enables the start button. The toast tells the
                        // user to save.
                        measuring = false;
                        Toast.makeText(getApplicationContext(), "测量完毕，请保存数据", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // For every packet that reports data, including result packets, the manager sends
            // command 5.
            if (pack.hasData()) {
                biolandManager.sendCommand(5);
            }
        }
    };
    /**
     * Parser used by biolandCallback for every notification payload.
     */
    private PackageParser biolandParser = new PackageParser(1);

    /**
     * Opens the search screen when no device is stored. Otherwise it connects through the protocol
     * the stored device uses and marks the status as connecting. Called from toggleConnection and
     * after Bluetooth is enabled (request 200).
     */
    private void startMeasure() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (currentDevice != null) {
            //get MAC address
            String deviceAddress = currentDevice.getDeviceAddress();
            if (currentDevice.useContecBLE()) {
                BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(deviceAddress);
                connectContecDevice(remoteDevice);
            } else if (currentDevice.useBiolandBLE()) {
                biolandManager.connect(deviceAddress, 1);
            }
            // The status moves to connecting for any stored device. The device row reads it on its
            // next bind, after the notify below.
            connectionStatus.onConnecting();
            adapter.notifyDataSetChanged();
        } else {
            Intent intent = new Intent(this, BPBlueToothSearchActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Ends any previous Contec session, prepares the connector and connects with a protocol
     * handler. The handler's callbacks deliver the stored records, log messages and schedule
     * reconnects.
     */
    private void connectContecDevice(BluetoothDevice remoteDevice) {
        if (bleConnector != null) {
            bleConnector.disconnect();
        }
        bleConnector.prepare();
        bleConnector.connect(new ContecProtocolHandler(this, remoteDevice, new ContecProtocolHandler.ResultCallback() {
            @Override
            public void onResult(Object result) {
                // The UI is reset first, which sets the values to "----". The start button is then
                // relabelled so that the next tap runs the Contec branch of its click listener,
                // which copies the last record into the fields.
                cancelDelayedTask();
                resetMeasureUi();
                startButton.setText("同步数据");
                connectionStatus.onConnected();
                refreshValueGrid();
                adapter.notifyDataSetChanged();
                // The handler returns a List of MeasureRecord as a plain Object. A null or empty
                // list leaves hasRecords false.
                scannedRecords = (List<MeasureRecord>) result;
                // Cleared before refilling, so entities from an earlier session are never saved
                // together with the new batch.
                healthInfoEntities.clear();
                hasRecords = scannedRecords != null && scannedRecords.size() != 0;
                if (hasRecords) {
                    int size = scannedRecords.size();
                    String userId = familyMember.getUserId();
                    // Four entities are built per record, in the order SBP, DBP, PULSE, MBP. For
                    // example, 3 records give 12 entities, all for the member who is current when
                    // the result arrives.
                    for (int i = 0; i < size; i++) {
                        MeasureRecord measureRecord = scannedRecords.get(i);
                        String sbpValue = measureRecord.getValue("SBP");
                        String dbpValue = measureRecord.getValue("DBP");
                        String pulseValue = measureRecord.getValue("PULSE");
                        String mbpValue = measureRecord.getValue("MBP");
                        String saveDate = measureRecord.getSaveDate();
                        // The save date becomes seconds since the epoch (milliseconds divided by
                        // 1000). If parsing throws ParseException, time stays 0.
                        long time = 0;
                        try {
                            time = dateFormat.parse(saveDate).getTime() / 1000;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Creation, filter and update times share the same record time. The unit
                        // comes from HealthIndicator for the matching code, and withAutoGuid gives
                        // each entity its own guid.
                        HealthInfoEntity sbpEntity = new HealthInfoEntity
                                .Builder()
                                .withAutoGuid()
                                .buildKey(HealthIndicator.SBP.getCode())
                                .buildHealthtype("DEVICE_BLOOD_PRESSURE")
                                .buildValue(sbpValue)
                                .withCreateAndFrilter(time)
                                .buildUpdate(time)
                                .buildUnit(HealthIndicator.getUnit(HealthIndicator.SBP.getCode()))
                                .withUserId(userId).build();
                        HealthInfoEntity dbpEntity = new HealthInfoEntity
                                .Builder().withAutoGuid()
                                .buildKey(HealthIndicator.DBP.getCode())
                                .buildHealthtype("DEVICE_BLOOD_PRESSURE")
                                .buildValue(dbpValue)
                                .withCreateAndFrilter(time)
                                .buildUpdate(time)
                                .buildUnit(HealthIndicator.getUnit(HealthIndicator.DBP.getCode()))
                                .withUserId(userId).build();
                        HealthInfoEntity pulseEntity = new HealthInfoEntity
                                .Builder().withAutoGuid()
                                .buildKey(HealthIndicator.PULSE.getCode())
                                .buildHealthtype("DEVICE_BLOOD_PRESSURE")
                                .buildValue(pulseValue)
                                .withCreateAndFrilter(time)
                                .buildUpdate(time)
                                .buildUnit(HealthIndicator.getUnit(HealthIndicator.PULSE.getCode()))
                                .withUserId(userId).build();
                        HealthInfoEntity mbpEntity = new HealthInfoEntity
                                .Builder().withAutoGuid()
                                .buildKey(HealthIndicator.MBP.getCode())
                                .buildHealthtype("DEVICE_BLOOD_PRESSURE")
                                .buildValue(mbpValue)
                                .withCreateAndFrilter(time)
                                .buildUpdate(time)
                                .buildUnit(HealthIndicator.getUnit(HealthIndicator.MBP.getCode()))
                                .withUserId(userId).build();

                        healthInfoEntities.add(sbpEntity);
                        healthInfoEntities.add(dbpEntity);
                        healthInfoEntities.add(pulseEntity);
                        healthInfoEntities.add(mbpEntity);
                    }
                }
            }

            // Logs the message, then retries via onDeviceChanged with the current device after a
            // delay. The destroyed check stops a retry from reconnecting once the activity is torn
            // down.
            @Override
            public void onMessage(String message) {
                FileLog.e(message);
                runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            onDeviceChanged(currentDevice);
                        }
                    }
                });
            }

            // Busy-state changes from the Contec handler are ignored.
            @Override
            public void onBusyChanged(boolean busy) {

            }
        }));
    }

    /**
     * Restores the initial button layout and placeholder values. It neither rebuilds the grid nor
     * notifies the adapter, so callers do both afterwards.
     */
    private void resetMeasureUi() {
        startButton.setText("开始测量");
        startButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.GONE);
        manualInputButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        sbpValue = "----";
        dbpValue = "----";
        pulseValue = "----";
        mbpValue = "----";
    }

    /**
     * Runs first in onCreate, before any view exists. The lists are created here so
     * refreshValueGrid can clear valueList at once. bluetoothAdapter is null on hardware without
     * Bluetooth, which later calls check.
     */
    private void initData() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        loadCurrentUser();
        hasRecords = false;
        bleConnector = new BleConnector(BPMeasureActivity.this);
        healthInfoEntities = new ArrayList<>();
        valueList = new ArrayList<>();
        refreshValueGrid();
    }

    /**
     * Triggered by the device row's more action. It tears down both BLE paths, marks the status as
     * not connected, and opens the search screen to pick another meter.
     */
    private void disconnectAndSearch() {
        resetMeasureState();
        biolandManager.disconnect();
        biolandManager.close();
        if (bleConnector != null) {
            bleConnector.disconnect();
        }
        connectionStatus.onNoConnect();
        adapter.notifyDataSetChanged();
        Intent intent = new Intent(BPMeasureActivity.this, BPBlueToothSearchActivity.class);
        startActivity(intent);
    }

    /**
     * Triggered by tapping the device row. When not connected it either asks to enable Bluetooth,
     * after tearing down both paths, or starts a connection. Otherwise it disconnects both paths
     * and shows a toast.
     */
    private void toggleConnection() {
        resetMeasureState();
        if (connectionStatus.isNoConnect()) {
            if (bluetoothAdapter != null) {
                if (!bluetoothAdapter.isEnabled()) {
                    biolandManager.disconnect();
                    biolandManager.close();
                    if (bleConnector != null) {
                        bleConnector.disconnect();
                    }
                    requestEnableBluetooth();
                } else {
                    startMeasure();
                }
            } else {
                Toast.makeText(getApplicationContext(), "本机不支持蓝牙!", Toast.LENGTH_SHORT).show();
            }
        } else {
            biolandManager.disconnect();
            biolandManager.close();
            connectionStatus.onNoConnect();
            adapter.notifyDataSetChanged();
            if (bleConnector != null) {
                bleConnector.disconnect();
            }
            Toast.makeText(getApplicationContext(), "血压计已断开连接", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Request code 200 is handled in onActivityResult, which calls startMeasure on RESULT_OK.
     */
    private void requestEnableBluetooth() {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(intent, 200);
    }

    /**
     * Rebuilds valueList as systolic, diastolic, pulse, plus the mean only outside manual mode for
     * a Contec device. For example, a Contec device gives 4 cells, and manual mode or a Bioland
     * device gives 3. The caller must notify the adapter.
     */
    private void refreshValueGrid() {
        valueList.clear();
        ValueGridView.Value sbpValue = new ValueGridView.Value(HealthIndicator.getDisplayName(HealthIndicator.SBP.getCode()), this.sbpValue, HealthIndicator.getUnit(HealthIndicator.SBP.getCode()));
        ValueGridView.Value dbpValue = new ValueGridView.Value(HealthIndicator.getDisplayName(HealthIndicator.DBP.getCode()), this.dbpValue, HealthIndicator.getUnit(HealthIndicator.DBP.getCode()));
        ValueGridView.Value pulseValue = new ValueGridView.Value(HealthIndicator.getDisplayName(HealthIndicator.PULSE.getCode()), this.pulseValue, HealthIndicator.getUnit(HealthIndicator.PULSE.getCode()));
        valueList.add(sbpValue);
        valueList.add(dbpValue);
        valueList.add(pulseValue);
        if (!manualMode) {
            if (currentDevice != null && currentDevice.useContecBLE()) {
                ValueGridView.Value mbpValue = new ValueGridView.Value(HealthIndicator.getDisplayName(HealthIndicator.MBP.getCode()), this.mbpValue, HealthIndicator.getUnit(HealthIndicator.MBP.getCode()));
                valueList.add(mbpValue);
            }
        }
    }

    /**
     * Constant key this measure type hands to the base class through this override.
     */
    @Override
    protected String getDeviceKey() {
        return "MEASURE_BP";
    }

    /**
     * Checks Bluetooth first: no adapter shows a toast, and a disabled adapter triggers the enable
     * request. Then it connects by protocol. The Contec branch takes the address from
     * currentDevice, the Bioland branch from entity. It is also the target of the delayed retry in
     * onMessage.
     */
    @Override
    protected void onDeviceChanged(DeviceEntity entity) {
        if (bluetoothAdapter == null) {
            Toast.makeText(getApplicationContext(), "本机不支持蓝牙!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            requestEnableBluetooth();
            return;
        }
        if (entity.useContecBLE()) {
            BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(currentDevice.getDeviceAddress());
            connectContecDevice(remoteDevice);
        } else if (entity.useBiolandBLE()) {
            biolandManager.connect(entity.getDeviceAddress(), 1);
        }
        connectionStatus.onConnecting();
        adapter.notifyDataSetChanged();
    }


    /**
     * Only forwards to the base class. This activity registers for dataSaved in onCreate.
     */
    @Override
    public void didReceivedNotification(int id, Object... args) {
        super.didReceivedNotification(id, args);
    }

    /**
     * Refreshes the member, then runs the latest-reading queries on the calling thread before
     * redrawing the list.
     */
    @Override
    protected void onMemberLoaded() {
        familyMember = getFamilyMember();
        loadLastMeasure(familyMember.getUserId());
        adapter.notifyDataSetChanged();
    }

    /**
     * Request 101 is the manual input screen, and request 200 is the Bluetooth enable prompt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                // Expects at least three strings, ordered systolic, diastolic, pulse. mbpValue is
                // left as it was.
                inputValues = data.getStringArrayListExtra("InputValue");
                sbpValue = inputValues.get(0);
                dbpValue = inputValues.get(1);
                pulseValue = inputValues.get(2);
                refreshValueGrid();
                adapter.notifyDataSetChanged();
                // The same button swap as after a measurement: save replaces start and cancel
                // replaces manual input.
                startButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);
                manualInputButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                startMeasure();
            }
        }
    }

    /**
     * The order matters: initData creates the lists, the views and adapter are built, and
     * updateRowPositions runs only after the adapter exists because it calls notifyDataSetChanged.
     * The Bioland manager is created and given callbacks before loadCurrentDevice.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        // Registers for dataSaved. didReceivedNotification only forwards to the base class.
        NotificationCenter.getInstance().addObserver(this, NotificationIds.dataSaved);
        LinearLayout baseLayout = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar ab = new ActionBar(this);
        ab.setTitle("血压测量");
        baseLayout.addView(ab);
        baseLayout.setBackgroundColor(0xfff0f0f0);
        setContentView(baseLayout, ab);
        //content

        FrameLayout contentLayout = new FrameLayout(this);
        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(AndroidUtilities.dp(8));

        // The 56dp bottom margin leaves room for the 48dp button bar placed at the bottom below.
        contentLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 8, 8, 8, 56));

        // Two halves of equal weight, each holding a pair of buttons that swap visibility, so only
        // one of each pair shows at a time.
        LinearLayout buttonAreaLayout = new android.widget.LinearLayout(this);
        {
            android.widget.LinearLayout l2 = new android.widget.LinearLayout(this);
            l2.setOrientation(android.widget.LinearLayout.HORIZONTAL);


            startButton = new TextView(this);
            startButton.setGravity(Gravity.CENTER);
            startButton.setText("开始测量");
            startButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            startButton.setTextColor(Color.WHITE);
            startButton.setBackgroundResource(R.drawable.btn_primary);
            startButton.setClickable(true);
            startButton.setVisibility(View.VISIBLE);

            saveButton = new TextView(this);
            saveButton.setGravity(Gravity.CENTER);
            saveButton.setText("保存");
            saveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            saveButton.setTextColor(Color.WHITE);
            saveButton.setBackgroundResource(R.drawable.btn_primary);
            saveButton.setClickable(true);
            saveButton.setVisibility(View.GONE);

            // start and save share one slot. Since one is always GONE, the visible one fills the
            // half.
            l2.addView(startButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1f));
            l2.addView(saveButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1f));
            buttonAreaLayout.addView(l2, LayoutHelper.createLinear(0, 40, 1f, Gravity.LEFT, 8, 0, 8, 0));
        }
        {
            android.widget.LinearLayout l2 = new android.widget.LinearLayout(this);
            l2.setOrientation(android.widget.LinearLayout.HORIZONTAL);

            manualInputButton = new TextView(this);
            manualInputButton.setGravity(Gravity.CENTER);
            manualInputButton.setText("手动输入");
            manualInputButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            manualInputButton.setTextColor(Color.WHITE);
            manualInputButton.setBackgroundResource(R.drawable.btn_primary);
            manualInputButton.setClickable(true);

            cancelButton = new TextView(this);
            cancelButton.setGravity(Gravity.CENTER);
            cancelButton.setText("取消");
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            cancelButton.setTextColor(Color.WHITE);
            cancelButton.setBackgroundResource(R.drawable.btn_primary);
            cancelButton.setClickable(true);
            cancelButton.setVisibility(View.GONE);

            l2.addView(manualInputButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1f));
            l2.addView(cancelButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 1f));
            buttonAreaLayout.addView(l2, LayoutHelper.createLinear(0, 40, 1f, Gravity.RIGHT, 8, 0, 8, 0));
        }

        contentLayout.addView(buttonAreaLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.BOTTOM));

        baseLayout.addView(contentLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        //adapter
        adapter = new BPMeasureAdapter(this);
        listView.setAdapter(adapter);

        // Menu id -1 closes the screen. Other ids go only to the base handler.
        ab.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                if (id == -1) {
                    finish();
                }
            }
        });

        // Must follow listView.setAdapter, because updateRowPositions notifies the adapter.
        updateRowPositions();

        biolandManager = new BloodPressureManager(this);
        // finish() only schedules closing, so the rest of onCreate still runs when BLE is
        // unsupported.
        boolean isBLESupported = biolandManager.initialize();
        if (!isBLESupported) {
            finish();
        }
        biolandManager.setConnectCallback(gattCallback);
        biolandManager.setGattCallback(biolandCallback);
        loadCurrentDevice();

        // Only a connected device can be used. Contec taps copy the last synced record and end the
        // session state. Bioland taps start a live measurement unless one is running or Bluetooth
        // is off.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectionStatus.isConnected()) {
                    if (currentDevice.useContecBLE()) {
                        String msg = null;
                        if (hasRecords) {
                            // Uses the last element of scannedRecords. hasRecords guarantees the
                            // list is non-empty here.
                            int lastIndex = scannedRecords.size();
                            MeasureRecord measureRecord = scannedRecords.get(lastIndex - 1);
                            sbpValue = measureRecord.getValue("SBP");
                            dbpValue = measureRecord.getValue("DBP");
                            mbpValue = measureRecord.getValue("MBP");
                            pulseValue = measureRecord.getValue("PULSE");
                            refreshValueGrid();
                            startButton.setVisibility(View.GONE);
                            saveButton.setVisibility(View.VISIBLE);
                            manualInputButton.setVisibility(View.GONE);
                            cancelButton.setVisibility(View.VISIBLE);
                            msg = "数据同步完毕，血压计自动断开连接";
                        } else {
                            resetMeasureUi();
                            refreshValueGrid();
                            msg = "暂无新数据";
                        }
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        // After a Contec sync the status is set to not connected, so a new sync
                        // needs another connect.
                        connectionStatus.onNoConnect();
                        adapter.notifyDataSetChanged();
                    } else if (currentDevice.useBiolandBLE()) {
                        // Repeat taps during a measurement are refused until biolandCallback
                        // clears measuring.
                        if (measuring) {
                            Toast.makeText(getApplicationContext(), "测量中，请等待测量结果", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (bluetoothAdapter == null) {
                            Toast.makeText(getApplicationContext(), "本机不支持蓝牙!", Toast.LENGTH_SHORT).show();
                        } else if (!bluetoothAdapter.isEnabled()) {
                            Toast.makeText(getApplicationContext(), "蓝牙连接中断，请重新开启蓝牙", Toast.LENGTH_SHORT).show();
                            connectionStatus.onNoConnect();
                            adapter.notifyDataSetChanged();
                        } else {
                            // The start button stays visible as a busy label. Cancel is shown so
                            // the user can abort and disconnect.
                            startButton.setText("正在测量...");
                            measuring = true;
                            startButton.setVisibility(View.VISIBLE);
                            saveButton.setVisibility(View.GONE);
                            manualInputButton.setVisibility(View.GONE);
                            cancelButton.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(), "若长时间未开始测量，请重启血压计后再试", Toast.LENGTH_SHORT).show();
                            biolandManager.startMeasurement();
                        }
                    }
                } else {
                    if (!connectionStatus.isConnected()) {
                        Toast.makeText(BPMeasureActivity.this, "请先连接设备", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Validation and storage happen in saveMeasure.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMeasure();
            }
        });

        // manualMode is set before the input screen opens, so later grid rebuilds omit the mean
        // value. lastValues is null if the member has not loaded yet.
        manualInputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manualMode = true;
                Intent intent = new Intent(BPMeasureActivity.this, InputValueActivity.class);
                intent.putStringArrayListExtra("LastValue", lastValues);
                // The result comes back to onActivityResult with request code 101.
                startActivityForResult(intent, 101);
                updateRowPositions();
            }
        });

        // Leaves manual mode, disconnects both BLE paths if connected, and restores the
        // placeholder grid.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                manualMode = false;
                if (connectionStatus.isConnected()) {
                    connectionStatus.onNoConnect();
                    Toast.makeText(getApplicationContext(), "血压计已断开连接，测量时请重启后再连接", Toast.LENGTH_SHORT).show();
                    biolandManager.disconnect();
                    biolandManager.close();
                    if (bleConnector != null) {
                        bleConnector.disconnect();
                    }
                }
                resetMeasureUi();
                refreshValueGrid();
                updateRowPositions();
            }
        });

        // Only the user row responds here. The device row handles its own taps inside getView.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == userRowIndex) {
                    openFamilyGroup();
                }
            }
        });
    }

    /**
     * Closes both BLE paths before the base class tears down the activity.
     */
    @Override
    public void onDestroy() {
        if (bleConnector != null) {
            bleConnector.disconnect();
        }
        biolandManager.close();
        super.onDestroy();
    }

    /**
     * Queries the latest systolic, diastolic and pulse records for the current Calendar
     * day-of-week value (1 for Sunday to 7 for Saturday). The shown time comes from the pulse
     * record alone, and is empty when that record is missing.
     */
    public void loadLastMeasure(String userid) {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        HealthInfoQueryBase healthInfoQueryBase = new HealthInfoRepository();
        sbpEntity = healthInfoQueryBase.getLatestRecordByDay(day, userid, HealthIndicator.SBP.getCode());
        dbpEntity = healthInfoQueryBase.getLatestRecordByDay(day, userid, HealthIndicator.DBP.getCode());
        pulseEntity = healthInfoQueryBase.getLatestRecordByDay(day, userid, HealthIndicator.PULSE.getCode());
        // updatedate is in seconds. Multiplying by 1000L does the math in long milliseconds for
        // the formatter.
        lastMeasureTime = pulseEntity != null ? dateFormat.format(pulseEntity.getUpdatedate() * 1000L) : "";
        lastValues = new ArrayList<>();
        lastValues.add(sbpEntity != null ? sbpEntity.getValue() : "----");
        lastValues.add(dbpEntity != null ? dbpEntity.getValue() : "----");
        lastValues.add(pulseEntity != null ? pulseEntity.getValue() : "----");
    }

    /**
     * Validates the strings, then stores them off the main thread. A Contec device outside manual
     * mode saves the prepared entities, and every other case saves the three displayed strings. A
     * sync follows, then a main-thread notification and finish.
     */
    public void saveMeasure() {
        if (NumberChecks.isNumber(sbpValue) && NumberChecks.isNumber(dbpValue) && NumberChecks.isNumber(pulseValue)
                && (NumberChecks.isNumber(mbpValue) || mbpValue.equals("----"))) {
            // Rejects a systolic value below diastolic. For example, sbp "80" with dbp "120" shows
            // a toast and stops, while equal values pass.
            if (Float.parseFloat(sbpValue) < Float.parseFloat(dbpValue)) {
                Toast.makeText(getApplicationContext(), "收缩压不能小于舒张压！", Toast.LENGTH_SHORT).show();
                return;
            }

            // The first observeOn runs the storage step on the IO scheduler. The second moves the
            // notification and finish back to the main thread.
            Observable.just(null).observeOn(Schedulers.io()).doOnNext(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    if (manualMode) {
                        HealthInfoRepository repo = new HealthInfoRepository();
                        repo.saveBloodPressure(sbpValue, dbpValue, pulseValue, familyMember.getUserId());
                    } else {
                        if (currentDevice != null && currentDevice.useContecBLE()) {
                            // Writes every entity from the last Contec batch, not only the record
                            // shown in the grid.
                            for (int i = 0; i < healthInfoEntities.size(); i++) {
                                DBInterface.instance().insertOrUpdateHealthInfo(healthInfoEntities.get(i));
                            }
                        } else {
                            HealthInfoRepository repo = new HealthInfoRepository();
                            repo.saveBloodPressure(sbpValue, dbpValue, pulseValue, familyMember.getUserId());
                        }
                    }
                    // Runs on the IO thread after storage, so the sync starts after the writes
                    // have been issued.
                    SyncManager.getInstance().syncHealthData(BPMeasureActivity.this);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    NotificationCenter.getInstance().postNotificationName(NotificationIds.recordLoaded, 1);
                    finish();
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "请输入正确的健康信息！", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Fixed layout: user row 0, device row 1, last reading 2, then one unnamed row 3 for the
     * result grid, giving rowCount 4.
     */
    public void updateRowPositions() {
        rowCount = 0;
        userRowIndex = rowCount++;
        deviceRowIndex = rowCount++;
        lastMeasureRowIndex = rowCount++;
        rowCount++;
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds each row from activity fields, reusing the cell passed in when the view type matches.
     */
    private class BPMeasureAdapter extends android.widget.BaseAdapter {
        private Context context;

        public BPMeasureAdapter(Context context) {
            this.context = context;
        }

        /**
         * Matches the four type values 0 to 3 that getItemViewType returns.
         */
        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public int getCount() {
            return rowCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int i) {
            // Index 0 gives 1 (user), index 2 gives 2 (last reading), index 1 gives 3 (device),
            // and anything else, here index 3, gives 0 (grid).
            return i == userRowIndex ? 1 : (i == lastMeasureRowIndex ? 2 : (i == deviceRowIndex ? 3 : 0));
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            int type = getItemViewType(i);
            if (type == 1) {
                if (view == null) {
                    view = new BPUserSwitchCell(context);
                }
                BPUserSwitchCell cell = (BPUserSwitchCell) view;
                if (i == userRowIndex) {
                    cell.setIsBluetoothView(false);
                    // Until the member loads, the cell is returned without values.
                    if (familyMember == null) return view;
                    String avatar = familyMember.getAvatar();
                    // An all-digit avatar string is an index into AvatarResources. Any other
                    // string is passed to the cell as is.
                    if (NumberChecks.isInteger(avatar)) {
                        cell.setValue(AvatarResources.getInstance().getAvatar(Integer.valueOf(avatar).intValue()),
                                familyMember.getUserName(), familyMember.getRelationShip());
                    } else {
                        cell.setValue(avatar, familyMember.getUserName(), familyMember.getRelationShip());
                    }
                }
            } else if (type == 2) {
                if (view == null) {
                    view = new LastMeasureCell(context);
                }
                // lastValues stays null until loadLastMeasure has run, so the cell is left
                // unbound.
                if (lastValues == null) return view;
                LastMeasureCell cell = (LastMeasureCell) view;
                cell.setSbpValue(lastValues.get(0), getResources().getColor(com.welritor.android.R.color.md_blue_600));
                cell.setdbpValue(lastValues.get(1), getResources().getColor(com.welritor.android.R.color.md_orange_600));
                cell.setPulseValue(lastValues.get(2), getResources().getColor(com.welritor.android.R.color.md_deep_orange_600));
                cell.setTimeTitle(lastMeasureTime);
            } else if (type == 0) {
                if (view == null) {
                    view = new CaptionValueGridCell(context);
                }
                CaptionValueGridCell cell = (CaptionValueGridCell) view;
                cell.setTitle("本次测量结果");
                cell.setBackgroundResource(R.drawable.corner_background);
                // The cell receives the shared valueList that refreshValueGrid fills.
                cell.setValues(valueList);
            } else if (type == 3) {
                if (i == deviceRowIndex) {
                    if (view == null) {
                        view = new BTDeviceSwitchCell(context);
                    }
                    BTDeviceSwitchCell cell = (BTDeviceSwitchCell) view;
                    // Without a stored device, the row shows fixed placeholder text.
                    String title = currentDevice == null ? "血压计" : currentDevice.getName();
                    String desc = currentDevice == null ? "暂无设备" : currentDevice.getDeviceName();
                    cell.bind(getResources().getDrawable(R.drawable.icon_bp_48), title, desc);
                    // The switch and animation reflect connectionStatus as of this bind. Status
                    // changes show only after notifyDataSetChanged.
                    cell.setSwitch(connectionStatus.isConnected());
                    cell.setConnectingAnimation(connectionStatus.isConnecting());
                    // Tapping the cell toggles the connection, and its more action runs
                    // disconnectAndSearch.
                    RxViewAction.clickNoDouble(cell).subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            toggleConnection();
                        }
                    });
                    cell.setMoreDelegate(new Action1() {
                        @Override
                        public void call(Object o) {
                            disconnectAndSearch();
                        }
                    });
                }
            }
            return view;
        }
    }


}
