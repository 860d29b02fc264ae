/*
 * Runs a blood-glucose measurement screen: it connects to a meter over one of two Bluetooth paths,
 * shows the reading in a four-row list and lets the user save it or type one in by hand. Readings
 * come either from the BloodPressureManager characteristic callback (Bioland devices) or as a
 * record list from CmssxtDevice (Contec devices). Both paths set gluValue and mgValue, rebuild
 * resultValues through refreshResultValues and swap the bottom buttons from sync/input to
 * save/cancel. A manual value returns from GluInputValueActivity through onActivityResult and
 * follows the same path. The adapter reads shared fields (familyMember, lastHealthInfo,
 * currentDevice, btStatus, resultValues) and the row indices from updateRowLayout, so every change
 * ends with notifyDataSetChanged.
 */
package com.welritor.rhealth.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.welritor.ble.cmssxt.CmssxtDevice;
import com.welritor.ble.protocol.BloodPressureManager;
import com.welritor.ble.protocol.packet.BasePackage;
import com.welritor.ble.protocol.packet.GluResultPackage;
import com.welritor.ble.protocol.packet.PackageParser;
import com.welritor.ble.model.MeasureRecord;
import com.welritor.rhealth.avatar.AvatarResources;
import com.welritor.rhealth.avatar.HealthIndicator;
import com.welritor.rhealth.data.HealthInfoRepository;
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
import com.welritor.rhealth.ui.cell.LastGluCell;
import com.welritor.rhealth.xszk.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GluMeasureActivity extends HealthMeasureActivity {

    private BluetoothAdapter bluetoothAdapter;
    private HealthInfoEntity lastHealthInfo;
    private BleConnector bleConnection;

    private ListView listView;
    /**
     * One parser instance is reused for every notification that dataCallback receives on the
     * Bioland path, turning raw characteristic bytes into BasePackage objects.
     */
    private PackageParser dataParser = new PackageParser(2);

    /**
     * Records delivered by the Contec device in onResult; the sync button reads only the first
     * entry, and hasRecords tells whether the list is non-empty.
     */
    private List<MeasureRecord> measuredRecords;
    private List<HealthInfoEntity> healthInfoList;

    /**
     * The reading and its mg/dL form, kept as display strings; "----" is the placeholder shown
     * until a device reading or manual value arrives, and resetViews puts it back.
     */
    private String gluValue ="----";
    private String mgValue = "----";
    private DecimalFormat valueFormat;

    /**
     * Parses the save date of each Contec record; initialize replaces it with an identical
     * instance.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Number of list rows, set by updateRowLayout and returned by the adapter's getCount.
     */
    private int rowCount;

    /**
     * The two grid values of the result row, rebuilt in place by refreshResultValues and handed to
     * the result cell on every bind.
     */
    private List<ValueGridView.Value> resultValues;
    private List<String> inputValues;
    /**
     * One-element list holding the latest stored value or "----", passed to the manual input
     * screen under the "LastValue" extra.
     */
    private ArrayList<String> lastValues;
    private FamilyMember familyMember;

    private GluMeasureAdapter adapter;
    /**
     * Connection state shared by the device row (switch and animation), the sync button and the
     * cancel button; both Bluetooth paths update it.
     */
    private final BTStatus btStatus = new BTStatus();
    private BloodPressureManager bleManager;
    private TextView syncButton;
    private TextView saveButton;
    private TextView inputButton;
    private TextView cancelButton;
    /**
     * True only when the last Contec onResult delivered a non-empty record list; the sync button
     * refuses to read records otherwise.
     */
    private boolean hasRecords;

    /**
     * Row positions assigned by updateRowLayout; getItemViewType and the item click listener
     * compare positions against them.
     */
    private int userRowIndex;
    private int deviceRowIndex;
    private int resultRowIndex;
    private int lastValueRowIndex;

    /**
     * Builds the four list rows from the activity's fields rather than from its own item list;
     * each row kind has its own view type, so a recycled view handed to getView matches the cell
     * class that row needs.
     */
    private class GluMeasureAdapter extends BaseAdapter {

        private List<CharSequence> items = new ArrayList<>();
        private Context context;

        public GluMeasureAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return rowCount;
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Four kinds: 0 result, 1 user, 2 last value, 3 device; the count must cover the largest
         * type value getItemViewType returns.
         */
        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public int getItemViewType(int position) {

            if (position == userRowIndex) {
                return 1;
            } else if (position == lastValueRowIndex) {
                return 2;
            } else if (position == deviceRowIndex) {
                return 3;
            }
            // Any unmatched position falls back to type 0, which under updateRowLayout's layout is
            // the result row at index 2.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int viewType = getItemViewType(position);
            if (viewType == 1) {//USER
                if (convertView == null) {
                    convertView = new BPUserSwitchCell(context);
                }
                BPUserSwitchCell bpUserSwitchCell = (BPUserSwitchCell) convertView;
                if (position == userRowIndex) {
                    bpUserSwitchCell.setIsBluetoothView(false);
                    // familyMember is only set in onMemberLoaded, so until then the user cell
                    // stays blank.
                    if(familyMember == null) {
                        return convertView;
                    }
                    String avatar = familyMember.getAvatar();
                    // A numeric avatar string is used as an index into AvatarResources; any other
                    // string is passed to the cell unchanged.
                    if(NumberChecks.isInteger(avatar)) {
                        bpUserSwitchCell.setValue(AvatarResources.getInstance().getAvatar(Integer.valueOf(avatar)),
                                familyMember.getUserName(),
                                familyMember.getRelationShip());
                    } else {
                        bpUserSwitchCell.setValue(avatar,
                                familyMember.getUserName(),
                                familyMember.getRelationShip());
                    }
                }
            } else if (viewType == 2) {//lastResult
                if (convertView == null) {
                    convertView = new LastGluCell(context);
                }
                LastGluCell lastBpCell = (LastGluCell) convertView;
                // Shows the value of lastHealthInfo, falling back to "----" when no record was
                // found or the record has no value.
                lastBpCell.setGluValue(lastHealthInfo != null&&lastHealthInfo.getValue()!=null ? lastHealthInfo.getValue() : "----");
            } else if (viewType == 0) {//result
                if (convertView == null) {
                    convertView = new CaptionValueGridCell(context);
                }
                CaptionValueGridCell cell = (CaptionValueGridCell) convertView;
                // Only the result row gets the title, rounded background and the shared
                // resultValues list.
                if (position == resultRowIndex) {
                    cell.setTitle("本次测量结果");
                    cell.setBackgroundResource(R.drawable.corner_background);
                    cell.setValues(resultValues);
                }
            } else if (viewType == 3) {//device

                if (position == deviceRowIndex) {
                    if (convertView == null) {
                        convertView = new BTDeviceSwitchCell(context);
                    }
                    BTDeviceSwitchCell deviceSwitchCell = (BTDeviceSwitchCell) convertView;

                    // Without a chosen device the row shows a generic meter name and a no-device
                    // caption instead of the device's names.
                    String deviceName = currentDevice == null ? "血糖仪" : currentDevice.getName();
                    String info = currentDevice == null ? "暂无设备" : currentDevice.getDeviceName();

                    deviceSwitchCell.bind(getResources().getDrawable(R.drawable.icon_bp_48),
                            deviceName, info);
                    // The switch and animation mirror btStatus, so callers change btStatus before
                    // notifyDataSetChanged for this row to show the new state.
                    deviceSwitchCell.setSwitch(btStatus.isConnected());
                    deviceSwitchCell.setConnectingAnimation(btStatus.isConnecting());
                    // Tapping the row toggles the connection; the more action drops the link and
                    // opens the device search screen.
                    RxViewAction.clickNoDouble(deviceSwitchCell).subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            toggleConnection();
                        }
                    });
                    deviceSwitchCell.setMoreDelegate(new Action1() {
                        @Override
                        public void call(Object o) {
                            disconnectAndSearch();
                        }
                    });
                }
            }
            return convertView;
        }
    }

    /**
     * Called by BloodPressureManager when the Bioland link comes up; the work is posted to the UI
     * thread because the buttons and the adapter may only be changed there.
     */
    private BaseBleDevice.GattCallbackHandler connectCallback = new BaseBleDevice.GattCallbackHandler() {
        @Override
        public void onConnected(BluetoothGatt gatt) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btStatus.onConnected();
                    resetViews();
                    adapter.notifyDataSetChanged();
                }
            });
        }

    };

    /**
     * Receives Bioland characteristic notifications and turns glucose result packages into the
     * shown reading.
     */
    private BloodPressureManager.GattCallback dataCallback = new BloodPressureManager.GattCallback() {
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Each notification value is parsed on its own; package type 3 is handled as a glucose
            // result and cast to GluResultPackage, which relies on the parser returning that class
            // for this type.
            BasePackage basePackage = dataParser.parse(characteristic.getValue());
            if (basePackage.packageType == 3) {
                GluResultPackage bpPackage = (GluResultPackage) basePackage;

                gluValue = bpPackage.getGlucoseLow()+"";
                // The mg/dL value is the reading times 18 with one decimal: a reading of 6 gives
                // 108, shown as "108.0".
                mgValue = valueFormat.format(bpPackage.getGlucoseLow()*18);
                // View changes are posted to the UI thread; they show the new grid and swap
                // sync/input for save/cancel so the reading can be kept or dropped.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshResultValues();
                        syncButton.setVisibility(View.GONE);
                        inputButton.setVisibility(View.GONE);
                        saveButton.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            // Whenever the parsed package reports data, command 5 is sent back through the
            // manager, whether or not it was a glucose result.
            if (basePackage.hasData()) {
                bleManager.sendCommand(5);
            }
        }
    };

    /**
     * Closes both Bluetooth paths and marks no connection before opening
     * GLUBlueToothSearchActivity, so a newly chosen device starts from a disconnected state and
     * the device row is redrawn first.
     */
    private void disconnectAndSearch(){
        resetMeasureState();
        bleManager.disconnect();
        bleManager.close();
        if(bleConnection!=null){
            bleConnection.disconnect();
        }
        btStatus.onNoConnect();
        adapter.notifyDataSetChanged();
        // 搜索蓝牙设备
        Intent intent = new Intent(GluMeasureActivity.this,
                GLUBlueToothSearchActivity.class);
        startActivity(intent);
    }

    /**
     * Device row tap handler: with no adapter it only shows a toast, with Bluetooth off it tears
     * down both links and asks the user to enable it, otherwise it connects the current device.
     */
    private void toggleConnection() {
        resetMeasureState();
        if (bluetoothAdapter == null) {
            Toast.makeText(getApplicationContext(), "本机不支持蓝牙!", Toast.LENGTH_SHORT).show();
        } else if (!bluetoothAdapter.isEnabled()) {
            bleManager.disconnect();
            bleManager.close();
            if(bleConnection!=null){
                bleConnection.disconnect();
            }
            requestEnableBluetooth();
        } else {
            connectDevice();
        }
    }

    /**
     * Request code 200 brings the answer back to onActivityResult, which connects on RESULT_OK.
     */
    private void requestEnableBluetooth() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, 200);
    }

    /**
     * Picks the link by the device's stack: a Contec device is resolved from its address and
     * connected through BleConnector, a Bioland device through bleManager with its address. With
     * no current device it opens the search screen instead.
     */
    private void connectDevice() {
        if (currentDevice != null) {
            String address = currentDevice.getDeviceAddress();
            // btStatus becomes connecting before the attempt starts, so the redraw below shows the
            // connecting animation.
            btStatus.onConnecting();
            if(currentDevice.useContecBLE()){
                BluetoothDevice device =bluetoothAdapter.getRemoteDevice(currentDevice.getDeviceAddress());
                connectContec(device);
            }else if(currentDevice.useBiolandBLE()){
                bleManager.connect(address, 2);
            }
            adapter.notifyDataSetChanged();
        } else {
            startActivity(new Intent(GluMeasureActivity.this, GLUBlueToothSearchActivity.class));
        }
    }

    /**
     * Clears and refills resultValues with two entries built from gluValue and mgValue; callers
     * set those strings first and call notifyDataSetChanged afterwards for the grid to show them.
     */
    private void refreshResultValues() {
        resultValues.clear();
        resultValues.add(new ValueGridView.Value(HealthIndicator.getDisplayName(HealthIndicator.GLU.getCode()) + "(摩尔/升)", gluValue, HealthIndicator.getUnit(HealthIndicator.GLU.getCode())));
        resultValues.add(new ValueGridView.Value(HealthIndicator.getDisplayName(HealthIndicator.GLU.getCode()) + "(毫克/分升)", mgValue, "mg/dL"));

    }

    /**
     * Connects a Contec meter through BleConnector with a CmssxtDevice whose listener delivers
     * status messages and the stored records.
     */
    private void connectContec(BluetoothDevice device){
        if(bleConnection!=null) {
            bleConnection.disconnect();
        }
        bleConnection.prepare();
        bleConnection.connect(new CmssxtDevice(this, device, new CmssxtDevice.CmssxtListener() {
            @Override
            public void onMessage(String message) {
                FileLog.e(message);
                // Each message schedules a delayed retry that re-runs onDeviceChanged with the
                // current device unless deviceLoaded is set by then; onResult cancels the pending
                // task.
                runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!deviceLoaded) {
                            onDeviceChanged(currentDevice);
                        }
                    }
                });
            }

            @Override
            public void onBusyChanged(boolean busy) {

            }

            @Override
            public void onResult(Object result) {
                // A result means the link works, so the retry is cancelled, status becomes
                // connected and the buttons return to their start state.
                cancelDelayedTask();
                btStatus.onConnected();
                resetViews();
                adapter.notifyDataSetChanged();
                measuredRecords=(List<MeasureRecord>) result;
                // hasRecords is cleared first so a null or empty list leaves the sync button
                // refusing to read older records.
                hasRecords=false;
                if(measuredRecords!=null&&measuredRecords.size()!=0){
                    hasRecords=true;
                    healthInfoList=new ArrayList<>();
                    int len=measuredRecords.size();
                    // familyMember must already be loaded here, because every entity is tagged
                    // with its user id.
                    String userId=familyMember.getUserId();
                    for(int i=0;i<len;i++){
                        MeasureRecord measureRecord=measuredRecords.get(i);
                        String gluValue=measureRecord.getValue("GLU");
                        String saveData=measureRecord.getSaveDate();
                        long creatTime=0;
                        try {
                            // The save date is parsed with the MM-dd HH:mm pattern and turned into
                            // seconds; if parsing fails creatTime stays 0 and the entity is still
                            // built.
                            creatTime=dateFormat.parse(saveData).getTime()/1000;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Each record becomes a glucose HealthInfoEntity with a fresh id, the
                        // record's GLU value, the parsed time as create and update time, the GLU
                        // unit and the member's user id.
                        HealthInfoEntity healthInfoEntity=new HealthInfoEntity.Builder()
                                .withAutoGuid()
                                .buildKey(HealthIndicator.GLU.getCode())
                                .buildHealthtype("DEVICE_BLOOD_GLUCOSE")
                                .buildValue(gluValue)
                                .withCreateAndFrilter(creatTime)
                                .buildUpdate(creatTime)
                                .buildUnit(HealthIndicator.getUnit(HealthIndicator.GLU.getCode()))
                                .withUserId(userId)
                                .build();
                        healthInfoList.add(healthInfoEntity);
                    }
                }
            }
        }));
    }

    /**
     * Returns the bottom bar to its start state (sync and input shown, save and cancel hidden) and
     * the reading to placeholders; resultValues only shows them after refreshResultValues runs.
     */
    private void resetViews() {
        syncButton.setText("同步数据");
        syncButton.setVisibility(View.VISIBLE);
        inputButton.setText("手动输入");
        inputButton.setVisibility(View.VISIBLE);

        saveButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        gluValue ="----";
        mgValue ="----";
    }

    /**
     * Runs from onCreate before any view exists; valueFormat and resultValues are created here
     * because the callbacks and refreshResultValues use them, and the grid starts with two
     * placeholder entries.
     */
    private void initialize() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        loadCurrentUser();

        dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        valueFormat=new DecimalFormat("0.0");
        // The Contec connector exists from here on; bleManager is only created at the end of
        // onCreate.
        bleConnection=new BleConnector(GluMeasureActivity.this);

        btStatus.onNoConnect();
        inputValues = new ArrayList<>();
        resultValues = new ArrayList<>();
        refreshResultValues();
    }

    @Override
    protected String getDeviceKey() {
        return "MEASURE_GLU";
    }

    /**
     * Called with a newly chosen device; checks Bluetooth availability and state like
     * toggleConnection, then starts the Contec or Bioland connection and marks the status as
     * connecting.
     */
    @Override
    protected void onDeviceChanged(DeviceEntity device) {
        // 判断是否支持蓝牙
        if (bluetoothAdapter == null) {
            Toast.makeText(getApplicationContext(), "本机不支持蓝牙!", Toast.LENGTH_SHORT).show();
        } else if (!bluetoothAdapter.isEnabled()) {
            requestEnableBluetooth();
        } else {
            if(device.useContecBLE()){
                BluetoothDevice contecDevice=bluetoothAdapter.getRemoteDevice(currentDevice.getDeviceAddress());
                connectContec(contecDevice);
            } else if(device.useBiolandBLE()){
                bleManager.connect(device.getDeviceAddress(), 2);
            }
            btStatus.onConnecting();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        super.didReceivedNotification(id, args);
    }

    /**
     * Looks up the latest stored glucose record for the user by the current day of week from
     * Calendar (1 for Sunday up to 7 for Saturday), keeping the entity for the last-value row and
     * a one-element list for the input screen.
     */
    public void loadLastValue(String userId) {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        HealthInfoRepository repository = new HealthInfoRepository();

        lastHealthInfo = repository.getLatestRecordByDay(day, userId, HealthIndicator.GLU.getCode());

        lastValues=new ArrayList<>();
        lastValues.add(lastHealthInfo != null?lastHealthInfo.getValue():"----");
    }

    @Override
    protected void onMemberLoaded() {
        familyMember = getFamilyMember();
        loadLastValue(familyMember.getUserId());
        adapter.notifyDataSetChanged();
    }

    /**
     * Saves the shown reading for the loaded member when gluValue passes the number check;
     * otherwise a toast asks for valid input and nothing is stored.
     */
    public void saveMeasurement() {
        if (NumberChecks.isNumber(gluValue)) {
            // The map step runs on the main thread: it finishes the activity, saves gluValue for
            // the member and posts deviceAdded with argument 2; the subscriber then runs on the io
            // scheduler and starts a health data sync.
            Observable.just(new Object[]{gluValue, familyMember.getUserId()})
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<Object[], Object>() {
                        @Override
                        public Object call(Object[] objects) {
                            finish();
                            HealthInfoRepository repository = new HealthInfoRepository();
                            repository.saveGlucose(gluValue,familyMember.getUserId());
                            NotificationCenter.getInstance().postNotificationName(NotificationIds.deviceAdded, 2);
                            return null;
                        }
                    })
                    .observeOn(Schedulers.io())
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            SyncManager.getInstance().syncHealthData(GluMeasureActivity.this);
                        }
                    });

        } else {
            Toast.makeText(getApplicationContext(), "请输入正确的健康信息！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                // The manual value is the first string of the GluInputValue list and is converted
                // to mg/dL like a device reading; the button swap then offers save or cancel.
                inputValues = data.getStringArrayListExtra("GluInputValue");
                gluValue = inputValues.get(0);
                mgValue = valueFormat.format(new Double(gluValue) * 18);
                refreshResultValues();
                adapter.notifyDataSetChanged();

                syncButton.setVisibility(View.GONE);
                inputButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
            }
        }else if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                connectDevice();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationCenter.getInstance().addObserver(this, NotificationIds.dataSaved);
        initialize();
        NotificationCenter.getInstance().addObserver(this, NotificationIds.dataSaved);

        ActionBarLayout.LinearLayoutContainer layoutContainer = new ActionBarLayout.LinearLayoutContainer(this);

        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle("血糖测量");
        layoutContainer.addView(actionBar);
        layoutContainer.setBackgroundColor(0xfff0f0f0);
        setContentView(layoutContainer,actionBar);

        FrameLayout frameLayout=new FrameLayout(this);

        listView = new ListView(this);
        listView.setDivider(null);
        listView.setDividerHeight(AndroidUtilities.dp(8));
        // The list's bottom margin of 48 + 8 dp keeps its last row clear of the 48 dp button bar
        // laid over the bottom of the frame.
        frameLayout.addView(listView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.TOP,
                8, 8, 8, 48 + 8));
        LinearLayout linearLayout = new LinearLayout(this);

        // Each half of the bar holds two buttons that share the space by weight and are swapped by
        // visibility: sync and save on the left, manual input and cancel on the right.
        LinearLayout syncLayout=new LinearLayout(this);
        syncLayout.setOrientation(LinearLayout.HORIZONTAL);

        syncButton =new TextView(this);
        syncButton.setGravity(Gravity.CENTER);
        syncButton.setText("同步数据");
        syncButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        syncButton.setTextColor(0xffffffff);
        syncButton.setBackgroundResource(R.drawable.btn_primary);
        syncButton.setClickable(true);
        syncButton.setVisibility(View.VISIBLE);

        saveButton=new TextView(this);
        saveButton.setGravity(Gravity.CENTER);
        saveButton.setText("保存");
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        saveButton.setTextColor(0xffffffff);
        saveButton.setBackgroundResource(R.drawable.btn_primary);
        saveButton.setClickable(true);
        saveButton.setVisibility(View.GONE);

        syncLayout.addView(syncButton, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        syncLayout.addView(saveButton, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        linearLayout.addView(syncLayout,LayoutHelper.createLinear(0, 40, 1.0f,Gravity.LEFT,8,0,8,0));

        LinearLayout inputLayout=new LinearLayout(this);
        inputLayout.setOrientation(LinearLayout.HORIZONTAL);

        inputButton =new TextView(this);
        inputButton.setGravity(Gravity.CENTER);
        inputButton.setText("手动输入");
        inputButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        inputButton.setTextColor(0xffffffff);
        inputButton.setBackgroundResource(R.drawable.btn_primary);
        inputButton.setClickable(true);

        cancelButton =new TextView(this);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setText("取消");
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        cancelButton.setTextColor(0xffffffff);
        cancelButton.setBackgroundResource(R.drawable.btn_primary);
        cancelButton.setClickable(true);
        cancelButton.setVisibility(View.GONE);

        inputLayout.addView(inputButton, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        inputLayout.addView(cancelButton, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        linearLayout.addView(inputLayout,LayoutHelper.createLinear(0, 40, 1.0f,Gravity.RIGHT,8,0,8,0));

        frameLayout.addView(linearLayout,LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
                48,
                Gravity.BOTTOM));

        layoutContainer.addView(frameLayout,
                LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        adapter = new GluMeasureAdapter(this);
        listView.setAdapter(adapter);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // Action bar item id -1 closes the screen.
                if (id == -1) {
                    finish();
                }
            }
        });

        // Must come after the adapter is created, because updateRowLayout calls
        // notifyDataSetChanged on it.
        updateRowLayout();

        RxViewAction.clickNoDouble(syncButton)
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Syncing needs a connection; otherwise a toast asks the user to connect
                        // first.
                        if (btStatus.isConnected()) {
                            // Contec meters already sent their records on connect, so syncing only
                            // shows the first record; Bioland meters are asked to measure and the
                            // result arrives in dataCallback.
                            if(currentDevice.useContecBLE()){
                                if(!hasRecords){
                                    Toast.makeText(getApplicationContext(), "暂无测量数据", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                MeasureRecord measureRecord=measuredRecords.get(0);
                                gluValue=measureRecord.getValue("GLU");
                                mgValue=valueFormat.format(new Double(gluValue)*18);
                                refreshResultValues();
                                adapter.notifyDataSetChanged();
                                syncButton.setVisibility(View.GONE);
                                inputButton.setVisibility(View.GONE);
                                saveButton.setVisibility(View.VISIBLE);
                                cancelButton.setVisibility(View.VISIBLE);
                            }else if(currentDevice.useBiolandBLE()){
                                bleManager.startMeasurement();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "请先连接设备", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        RxViewAction.clickNoDouble(saveButton)
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        saveMeasurement();
                    }
                });

        RxViewAction.clickNoDouble(inputButton)
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Opens the manual input screen with the last stored value; the answer
                        // comes back under request code 101.
                        Intent intent = new Intent(GluMeasureActivity.this, GluInputValueActivity.class);
                        intent.putStringArrayListExtra("LastValue",lastValues);
                        startActivityForResult(intent, 101);
                    }
                });

        RxViewAction.clickNoDouble(cancelButton)
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Drops the shown reading back to placeholders in the grid and, unless
                        // already disconnected, marks no connection and closes both Bluetooth
                        // paths before redrawing.
                        resetViews();
                        refreshResultValues();
                        if(!btStatus.isNoConnect()){
                            btStatus.onNoConnect();
                            bleManager.disconnect();
                            bleManager.close();
                            if(bleConnection!=null){
                                bleConnection.disconnect();
                            }
                        }
                        updateRowLayout();
                    }
                });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the user row reacts to taps, by calling openFamilyGroup.
                if (position == userRowIndex) {
                    openFamilyGroup();
                }
            }
        });


        // The Bioland manager is created last; if it fails to initialize the activity finishes,
        // and its connect and data callbacks are attached before loadCurrentDevice runs.
        bleManager = new BloodPressureManager(this);
        if (!bleManager.initialize()) {
            finish();
        }
        bleManager.setConnectCallback(connectCallback);
        bleManager.setGattCallback(dataCallback);
        loadCurrentDevice();
    }

    @Override
    public void onDestroy() {
        // Closes the Bioland manager and the Contec connection and unregisters from dataSaved
        // notifications.
        super.onDestroy();
        bleManager.disconnect();
        bleManager.close();
        if(bleConnection!=null){
            bleConnection.disconnect();
        }
        NotificationCenter.getInstance().removeObserver(this, NotificationIds.dataSaved);
    }

    public void updateRowLayout() {
        // Assigns fixed row indices in order (user 0, device 1, result 2, last value 3), leaving
        // rowCount at 4, then redraws the list.
        rowCount = 0;
        userRowIndex = rowCount++;
        deviceRowIndex=rowCount++;
        resultRowIndex=rowCount++;
        lastValueRowIndex=rowCount++;
        adapter.notifyDataSetChanged();
    }

}
