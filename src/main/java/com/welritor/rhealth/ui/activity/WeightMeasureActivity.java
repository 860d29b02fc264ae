/*
 * Screen that reads a body-fat scale over Bluetooth Low Energy, shows the weight on a ruler with
 * six body-composition values, and saves them for the selected family member. onCreate first
 * registers the SDK callbacks and then builds the views. When the scale connects, the connection
 * callback sends the member's height, age and sex to it. The measurement callback fills the shared
 * weight field and value list that the save button later reads. A BTStatus object and the
 * sdkInitialized and sdkStarting flags track the link so that connect, disconnect and the confirm
 * dialog stay in step, and saving closes the screen, stores the record and starts a background
 * sync.
 */
package com.welritor.rhealth.ui.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarebex.ble.sdk.FatMeasure;
import cn.drarebex.ble.sdk.fat.BleSDK;

import com.welritor.android.core.NotificationCenter;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.WeightRecord;
import com.welritor.rhealth.avatar.AvatarResources;
import com.welritor.rhealth.avatar.HealthIndicator;
import com.welritor.rhealth.data.HealthInfoStore;
import com.welritor.rhealth.sync.SyncManager;
import com.welritor.rhealth.device.NotificationIds;
import com.welritor.rhealth.library.db.entity.DeviceEntity;
import com.welritor.rhealth.library.util2.NumberChecks;
import com.welritor.rhealth.library.model.BTStatus;
import com.welritor.rhealth.library.ui.cell.BTDeviceSwitchCell;
import com.welritor.rhealth.ui.activity.base.HealthMeasureActivity;
import com.welritor.rhealth.ui.cell.BPUserSwitchCell;
import com.welritor.rhealth.ui.cell.HealthItemCell;
import com.welritor.rhealth.ui.components.WeightRulerBar;
import com.welritor.rhealth.xszk.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WeightMeasureActivity extends HealthMeasureActivity {
    /**
     * Connection state (no connection, connecting or connected), read by the switch cell and by
     * the guards in the SDK callbacks.
     */
    private final BTStatus status = new BTStatus();
    private BleSDK bleSdk;
    /**
     * True once the SDK service has reported ready; disconnectDevice clears it.
     */
    private boolean sdkInitialized;
    private boolean sdkStarting;
    private SimpleDateFormat dateFormat;
    private BPUserSwitchCell userSwitchCell;
    private BTDeviceSwitchCell deviceSwitchCell;
    private WeightInputPanel weightPanel;
    private MeasureItemsPanel itemsPanel;
    /**
     * Formatted values in the order BMI, fat, hydration, muscle, bone, kcal. The list stays empty
     * until a stable reading arrives and is emptied again when the member changes; saveRecord and
     * MeasureItemsPanel.setValues rely on this order and count.
     */
    private List<String> measureValues;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Built on the first disconnect request and then reused.
     */
    private AlertDialog dialog = null;
    /**
     * Weight in kg, shared by the measure callback, the delayed ruler animations and
     * refreshDeviceInfo.
     */
    private float weight;
    /**
     * Member height as stored in the profile; the BMI formulas use it with the factor 10000, so it
     * is treated as centimetres.
     */
    private float height;
    private FamilyMember member;
    /**
     * Fixed to US symbols so output always uses a dot as decimal separator and Float.parseFloat in
     * saveRecord can read it back.
     */
    private DecimalFormat decimalFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SDK setup must run first because it creates dateFormat and measureValues, which the
        // panels built in initView use.
        initBleSdk();
        initView();
    }

    private void initBleSdk() {
        loadCurrentUser();
        dateFormat = new SimpleDateFormat(getString(R.string.cn_en_time));
        status.onNoConnect();
        bleSdk = new BleSDK();
        sdkInitialized = false;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        measureValues = new ArrayList<String>();
        decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        // The scale needs the user profile before it can compute body composition, so the profile
        // is sent on every connected callback, even a repeated one.
        bleSdk.setOnConnectState(new BleSDK.OnConnectState() {
            @Override
            public void OnConnectState(boolean b) {
                if (b) {
                    // This local shadows the height field; it holds only the value sent to the
                    // scale.
                    int height = Integer.parseInt(member.getHeight());
                    // Only the first four characters of the birthday are read as the birth year,
                    // and the age is clamped to 10..100: a birth year 105 years back gives 100,
                    // and one 5 years back gives 10.
                    int age = Integer.parseInt(member.getBirthday().substring(0, 4));
                    Calendar cal = Calendar.getInstance();
                    int year = cal.get(Calendar.YEAR);
                    int sex = Integer.parseInt(member.getSex());
                    if (year - age > 100) {
                        age = 100;
                    } else if (year - age < 10) {
                        age = 10;
                    } else {
                        age = year - age;
                    }
                    // Inches become whole centimetres, e.g. 70 in gives (int) 177.8 = 177, and the
                    // result is then clamped to 100..250.
                    if (member.getHeightUnit().equals("IN")) {
                        height = (int) (height * 2.54);
                    }
                    if (height > 250) {
                        height = 250;
                    } else if (height < 100) {
                        height = 100;
                    }
                    bleSdk.SendTestFatInfo(height, age, sex, 1);
                    // A repeated connected callback stops here, so the state and the switch are
                    // not updated twice.
                    if (status.isConnected()) {
                        return;
                    }
                    status.onConnected();
                } else {
                    // A disconnect callback that arrives while not connected, for example during
                    // connecting, is ignored.
                    if (!status.isConnected()) {
                        return;
                    }
                    Toast.makeText(WeightMeasureActivity.this, "设备蓝牙连接断开", Toast.LENGTH_SHORT).show();
                    disconnectDevice();
                    status.onNoConnect();
                }
                // Reached only when the connection state actually changed.
                updateSwitch(false);
            }
        });

        bleSdk.setOnMeasure(new BleSDK.OnMeasure() {
            @Override
            public void OnMeasure(FatMeasure fatMeasure) {
                // Type 1 carries body composition and a stability flag, type 2 a history weight
                // and type 0 a weight only; any other type is ignored.
                switch (fatMeasure.getDataType().getValue()) {
                    case 1:
                        if (fatMeasure.isIfStable()) {
                            measureValues.clear();
                            // Values arrive in tenths, so a raw 685 becomes 68.5 kg. The list is
                            // cleared first so that it holds exactly the six entries added below.
                            weight = fatMeasure.getWeightKg() / 10.0f;

                            // BMI from kg and cm: 68.5 kg at 175 cm gives 68.5 / 30625 * 10000 =
                            // 22.367, formatted as "22.37".
                            String bmi = decimalFormat.format(weight / (height * height) * 10000.0f);
                            measureValues.add(bmi);

                            String fat = String.valueOf(fatMeasure.getFat() / 10.0f);
                            measureValues.add(fat);

                            String hydration = String.valueOf(fatMeasure.getHydration() / 10.0f);
                            measureValues.add(hydration);

                            String muscle = String.valueOf(fatMeasure.getMuscle() / 10.0f);
                            measureValues.add(muscle);

                            String bone = String.valueOf(fatMeasure.getBone() / 10.0f);
                            measureValues.add(bone);

                            // Calories are used as sent and are not divided by ten.
                            String kcal = String.valueOf(fatMeasure.getKcal());
                            measureValues.add(kcal);
                            itemsPanel.setValues(measureValues);
                        }
                        // The animation runs one second later and reads the weight field at that
                        // time, so it shows the newest value even if more readings arrived
                        // meanwhile. It is posted for unstable readings as well.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                weightPanel.smoothToWeight(weight);
                            }
                        }, 1000);
                        break;
                    case 2:
                        weight = (float) (fatMeasure.getHistoryWeightKg()) / 10.0f;
                        // The ruler jumps to the history weight at once and then animates to the
                        // same value after the delay.
                        weightPanel.setWeight(fatMeasure.getHistoryWeightKg() / 10.0f);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                weightPanel.smoothToWeight(weight);
                            }
                        }, 1000);
                        break;
                    case 0:
                        weight = (float) (fatMeasure.getWeightKg()) / 10.0f;

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                weightPanel.smoothToWeight(weight);
                            }
                        }, 1000);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initView() {
        // Action bar on top, then a scrolling column with the member cell, device cell, weight
        // panel and value panel, and a save button fixed below the scroll area.
        LinearLayout layout = new ActionBarLayout.LinearLayoutContainer(this);
        layout.setBackgroundColor(0xfff0f0f0);
        ActionBar actionBar = new ActionBar(this);
        layout.addView(actionBar);
        setContentView(layout, actionBar);
        actionBar.setTitle("体重测量");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // Id -1 is the back item; id 0 is the help item added below.
                if (id == -1) {
                    finish();
                } else if (id == 0) {
                    Intent intent = new Intent(WeightMeasureActivity.this, WeightHelpInfoActivity.class);
                    startActivity(intent);
                }
            }
        });

        actionBar.createMenu().addItem(0, R.drawable.ic_help_white_24dp);
        ScrollView scrollView = new ScrollView(this);
        // Weight 1 lets the scroll area take all the space left above the save button.
        layout.addView(scrollView, LayoutHelper.createLinear(-1, -1, 1.0f));
        LinearLayout scrollViewLayout = new LinearLayout(this);
        scrollViewLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(scrollViewLayout, LayoutHelper.createFrame(-1, -1.0f));

        userSwitchCell = new BPUserSwitchCell(this);
        userSwitchCell.setIsBluetoothView(false);
        scrollViewLayout.addView(userSwitchCell, LayoutHelper.createLinear(-1, -2, 8, 8, 8, 8));

        deviceSwitchCell = new BTDeviceSwitchCell(this);
        // Tapping the cell connects or asks to disconnect, and its more action opens the device
        // search.
        RxViewAction.clickNoDouble(deviceSwitchCell).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                toggleConnection();
            }
        });
        deviceSwitchCell.setMoreDelegate(new Action1() {
            @Override
            public void call(Object o) {
                openDeviceSearch();
            }
        });
        scrollViewLayout.addView(deviceSwitchCell, LayoutHelper.createLinear(-1, -2, 8, 0, 8, 8));

        weightPanel = new WeightInputPanel(this);
        weightPanel.setBackgroundResource(R.drawable.corner_background);
        scrollViewLayout.addView(weightPanel, LayoutHelper.createLinear(-1, -2, 8, 0, 8, 8));

        itemsPanel = new MeasureItemsPanel(this);
        itemsPanel.setBackgroundResource(R.drawable.corner_background);
        scrollViewLayout.addView(itemsPanel, LayoutHelper.createLinear(-1, -2, 8, 0, 8, 0));

        TextView buttonText = new TextView(getApplicationContext());
        buttonText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        buttonText.setTextColor(0xffffffff);
        buttonText.setGravity(Gravity.CENTER);
        buttonText.setBackgroundResource(R.drawable.btn_primary);
        buttonText.setClickable(true);
        buttonText.setText("保存");
        layout.addView(buttonText, LayoutHelper.createLinear(-1, 40, 8, 8, 8, 8));

        userSwitchCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFamilyGroup();
            }
        });

        buttonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveRecord();
            }
        });

        loadCurrentDevice();
    }

    private void openDeviceSearch() {
        // The current link is closed and the switch reset before the search screen opens.
        disconnectDevice();
        status.onNoConnect();
        updateSwitch(false);
        Intent intent = new Intent(this, WeightBlueToothSearchActivity.class);
        startActivity(intent);
    }

    @Override
    protected String getDeviceKey() {
        return "MEASURE_WEIGHT";
    }

    @Override
    protected void onDeviceChanged(DeviceEntity device) {
        // A null adapter means the device has no Bluetooth. A disabled adapter triggers the enable
        // prompt, and onActivityResult then connects currentDevice.
        if (bluetoothAdapter == null) {
            Toast.makeText(getApplicationContext(), "本机不支持蓝牙!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            requestBluetoothEnable();
            return;
        }
        refreshDeviceInfo();
        connectDevice(device);
    }

    private void connectDevice(final DeviceEntity device) {
        status.onConnecting();
        updateSwitch(true);
        // The first connect starts the SDK service and defers Connect until the service reports
        // ready. Until then sdkStarting is set, so disconnectDevice only stops the service.
        if (!sdkInitialized) {
            sdkStarting = true;
            bleSdk.InitSDK(this);
            bleSdk.setOnInitService(new BleSDK.OnInitService() {
                @Override
                public void OnInitService() {
                    if (!sdkStarting) {
                        return;
                    }
                    sdkStarting = false;
                    sdkInitialized = true;
                    bleSdk.Connect(device.getDeviceAddress());
                }
            });
        } else {
            bleSdk.Connect(device.getDeviceAddress());
        }
    }

    private void toggleConnection() {
        // While connecting or connected, a tap only asks to disconnect.
        if (!status.isNoConnect()) {
            if (dialog == null) {
                showDisconnectDialog();
            } else {
                dialog.show();
            }
            return;
        }

        if (bluetoothAdapter == null) {
            Toast.makeText(getApplicationContext(), "本机不支持蓝牙!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!bluetoothAdapter.isEnabled()) {
            // With Bluetooth off, any leftover SDK state is stopped and the switch is reset before
            // the prompt asks to enable Bluetooth.
            disconnectDevice();
            status.onNoConnect();
            updateSwitch(false);
            requestBluetoothEnable();
            return;
        }

        // Without a saved device, the user is sent to search for one.
        if (currentDevice != null) {
            connectDevice(currentDevice);
        } else {
            Intent intent = new Intent(this, WeightBlueToothSearchActivity.class);
            startActivity(intent);
        }
    }

    private void requestBluetoothEnable() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Request code 200 is matched in onActivityResult.
        startActivityForResult(enableBtIntent, 200);
    }

    private void showDisconnectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.app_name))
                .setMessage("确定要与设备取消连接吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        disconnectDevice();
                        status.onNoConnect();
                        updateSwitch(false);
                    }
                }).setNegativeButton("取消", null);
        dialog = builder.create();
        dialog.show();
    }

    private void disconnectDevice() {
        // This does nothing unless the SDK is running or starting, so repeated calls are
        // harmless. Clearing the flag makes the next connect re-run InitSDK.
        if (sdkInitialized) {
            bleSdk.Disconnect();
            bleSdk.stopSDK(this);
            sdkInitialized = false;
        } else if (sdkStarting) {
            bleSdk.stopSDK(this);
            sdkStarting = false;
        }
    }

    @Override
    protected void onMemberLoaded() {
        member = getFamilyMember();
        // Readings taken for the previous member are not saved for this one.
        measureValues.clear();
        // The newest stored weight wins when its value is numeric; otherwise the profile weight is
        // used. Both weight and height must parse as floats.
        String weightStr = member.getWeight();
        HealthInfoEntity entity = new HealthInfoStore().getLatestWeight(member.getUserId());
        if (entity != null && NumberChecks.isNumber(entity.getValue())) {
            weightStr = entity.getValue();
        }
        weight = Float.parseFloat(weightStr);
        height = Float.parseFloat(member.getHeight());
        // Redraws the member and device cells and moves the ruler to this weight.
        refreshDeviceInfo();
    }

    private void refreshDeviceInfo() {
        if (member != null) {
            String avatar = member.getAvatar();
            // A numeric avatar is looked up through AvatarResources; any other value is passed on
            // as is.
            if (NumberChecks.isInteger(avatar)) {
                userSwitchCell.setValue(AvatarResources.getInstance().getAvatar(Integer.valueOf(avatar)), member.getUserName(), member.getRelationShip());
            } else {
                userSwitchCell.setValue(avatar, member.getUserName(), member.getRelationShip());
            }
        }

        // A placeholder name and type are shown when no device is chosen.
        String deviceName = currentDevice == null ? "体重秤" : currentDevice.getName();
        String deviceType = currentDevice == null ? "暂无设备" : currentDevice.getDeviceName();
        deviceSwitchCell.bind(getResources().getDrawable(R.drawable.icon_weight_48), deviceName, deviceType);
        weightPanel.setWeight(weight);
    }

    private void updateSwitch(boolean isAnimation) {
        deviceSwitchCell.setSwitch(status.isConnected());
        // This only switches the connecting animation on; the switch itself reflects isConnected
        // alone.
        if (isAnimation) {
            deviceSwitchCell.setConnectingAnimation(true);
        }
    }

    private void saveRecord() {
        // The saved weight is the ruler value, so a weight adjusted by hand is saved as shown
        // rather than the last scale reading.
        float _weight = weightPanel.getWeight();
        if (_weight > 0.0f) {
            final WeightRecord record;
            // A non-empty list means a stable reading filled all six values in order, which the
            // indexes 0 to 5 below rely on.
            if (measureValues.size() > 0) {
                record = new WeightRecord.Builder().buildWeight(decimalFormat.format(_weight))
                        .buildBmi(Float.parseFloat(measureValues.get(0)))
                        .buildFat(Float.parseFloat(measureValues.get(1)))
                        .buildHydration(Float.parseFloat(measureValues.get(2)))
                        .buildMuscle(Float.parseFloat(measureValues.get(3)))
                        .buildBone(Float.parseFloat(measureValues.get(4)))
                        .buildKcal(Float.parseFloat(measureValues.get(5)))
                        .buildUserId(member.getUserId())
                        .build();
            } else {
                // Without a scale reading, only weight and BMI are saved; BMI is computed from the
                // ruler weight and profile height, as in the measure callback.
                String bmi = decimalFormat.format(_weight / (height * height) * 10000.0f);
                record = new WeightRecord.Builder().buildWeight(decimalFormat.format(_weight))
                        .buildBmi(Float.parseFloat(bmi))
                        .buildUserId(member.getUserId())
                        .build();
            }

            // The map step runs on the main thread, where it closes the screen, stores the record
            // and posts deviceUpdated; the sync then runs on an io thread.
            Observable.just(record).observeOn(AndroidSchedulers.mainThread()).map(new Func1<WeightRecord, Object>() {
                @Override
                public Object call(WeightRecord weightRecord) {
                    finish();
                    HealthInfoStore store = new HealthInfoStore();
                    store.saveWeightRecord(record);
                    NotificationCenter.getInstance().postNotificationName(NotificationIds.deviceUpdated, 0);
                    return null;
                }
            }).observeOn(Schedulers.io()).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    SyncManager.getInstance().syncHealthData(WeightMeasureActivity.this);
                }
            });
        } else {
            Toast.makeText(this, getResources().getString(R.string.save_tip), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the SDK service if it is running or starting; with neither flag set, nothing
        // happens.
        disconnectDevice();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful enable from requestBluetoothEnable goes on to connect or search; a
        // refusal leaves the state as it was.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            if (currentDevice != null) {
                connectDevice(currentDevice);
            } else {
                Intent intent = new Intent(this, WeightBlueToothSearchActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Weight header and ruler. The header shows the creation time formatted with dateFormat, so
     * dateFormat must already exist when this panel is built.
     */
    private class WeightInputPanel extends LinearLayout {
        private WeightRulerBar ruler;

        public WeightInputPanel(Context context) {
            super(context);
            buildLayout(context);

        }

        private void buildLayout(Context context) {
            setOrientation(LinearLayout.VERTICAL);
            LinearLayout titleLayout = new LinearLayout(context);
            titleLayout.setOrientation(LinearLayout.HORIZONTAL);
            addView(titleLayout, LayoutHelper.createLinear(-1, -2));

            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.ic_perm_contact_calendar_black_24dp);
            titleLayout.addView(imageView, LayoutHelper.createLinear(-2, -2, 16, 16, 16, 16));

            TextView textView = new TextView(context);
            textView.setText(dateFormat.format(new Date()));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_900));
            titleLayout.addView(textView, LayoutHelper.createLinear(-2, -1, Gravity.CENTER, 0, 16, 16, 16));

            ruler = new WeightRulerBar(context);
            ruler.setUnitType(4);
            addView(ruler, LayoutHelper.createLinear(-2, -2, 8, 0, 8, 16));
        }

        public float getWeight() {
            return ruler.getValue();
        }

        public void setWeight(float weight) {
            ruler.setValue(weight);
        }

        public void smoothToWeight(float weight) {
            ruler.smoothToValue(weight);
        }

    }

    /**
     * A heading text at child 0, followed by six cells in the same order as measureValues.
     */
    private class MeasureItemsPanel extends LinearLayout {
        public MeasureItemsPanel(Context context) {
            super(context);
            buildLayout(context);
        }

        private void buildLayout(Context context) {
            setOrientation(LinearLayout.VERTICAL);

            TextView textView = new TextView(context);
            textView.setTextColor(0xff212121);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            textView.setText("使用体脂称测量可以获取以下数据");
            addView(textView, LayoutHelper.createLinear(-1, -2, 16, 8, 16, 0));

            addView(new HealthItemCell(context, HealthIndicator.BMI.getCode()), LayoutHelper.createLinear(-1, -2, 0, 8, 0, 0));
            addView(new HealthItemCell(context, HealthIndicator.FAT.getCode()), LayoutHelper.createLinear(-1, -2));
            addView(new HealthItemCell(context, HealthIndicator.WATER.getCode()), LayoutHelper.createLinear(-1, -2));
            addView(new HealthItemCell(context, HealthIndicator.MUSCLE.getCode()), LayoutHelper.createLinear(-1, -2));
            addView(new HealthItemCell(context, HealthIndicator.BONES.getCode()), LayoutHelper.createLinear(-1, -2));
            addView(new HealthItemCell(context, HealthIndicator.CALORIE.getCode()), LayoutHelper.createLinear(-1, -2, 0, 0, 0, 8));
        }

        public void setValues(List<String> values) {
            int childCount = getChildCount();
            // The loop starts at 1 to skip the heading, and cell i shows values.get(i - 1). The
            // list must have at least as many entries as there are cells, which holds for the six
            // values of a stable reading.
            for (int i = 1; i < childCount; i++) {
                HealthItemCell itemCell = (HealthItemCell) getChildAt(i);
                itemCell.setValue(values.get(i - 1), member);
            }
        }
    }
}
