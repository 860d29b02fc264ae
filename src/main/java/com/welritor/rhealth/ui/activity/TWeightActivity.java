/*
 * Drives a body-fat scale measurement screen for the current home user. It shows the user, lets
 * them pick a family member and a scale, connects over Bluetooth through the scale SDK, and turns
 * readings into a weight ruler value and six body-composition cells. A tap on the device card
 * reuses the last cached weight device or opens a picker whose reply reaches onActivityResult, and
 * both paths end in connectDevice. Once connected, the member's height, age and sex go to the
 * scale, and the OnMeasure callback updates weightValue, the value texts and the standard hints.
 * Saving builds a WeightRecord from the ruler, plus the composition texts when a stable full
 * reading arrived, then stores it, posts a notification and starts a sync. The sdkInitialized flag
 * is shared by connectDevice, the Bluetooth receiver and onDestroy, so the SDK is started once and
 * stopped only if it was started.
 */
package com.welritor.rhealth.ui.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarebex.ble.sdk.BleScan;
import cn.drarebex.ble.sdk.FatMeasure;
import cn.drarebex.ble.sdk.fat.BleSDK;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.images.ui.CloudImageView;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.db.entities.WeightRecord;
import com.welritor.rhealth.avatar.AvatarResources;
import com.welritor.rhealth.data.HealthInfoStore;
import com.welritor.rhealth.data.UserSession;
import com.welritor.rhealth.device.DeviceCache;
import com.welritor.rhealth.device.NotificationIds;
import com.welritor.rhealth.sync.SyncManager;
import com.welritor.rhealth.library.db.entity.DeviceEntity;
import com.welritor.rhealth.library.util2.NumberChecks;
import com.welritor.rhealth.ui.cell.AllRateCell;
import com.welritor.rhealth.ui.components.WeightRulerBar;
import com.welritor.rhealth.xszk.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Most state lives in fields because SDK callbacks, click listeners and onActivityResult all read
 * and write the same values.
 */
public class TWeightActivity extends BaseActionBarActivity {

    private ImageView logoImage;
    /**
     * The member being measured; it is replaced when another member is chosen, and its id keys
     * every FamilyMember lookup below.
     */
    private HomeUserEntity homeUser;
    private WeightRecord weightRecord;
    private TextView connectStateView;
    private TextView deviceNameView;
    private CardView addDeviceCard;
    /**
     * Set from DeviceCache or from the picker's reply before connectDevice runs, which passes it
     * to Connect.
     */
    private String deviceAddress;
    private String deviceName;
    private TextView dateView;
    private AllRateCell hydrationRate;
    private AllRateCell fatRate;
    private AllRateCell kcalRate;
    private AllRateCell boneRate;
    private AllRateCell muscleRate;
    private AllRateCell bmiRate;
    private TextView saveText;
    private BluetoothStateReceiver bluetoothReceiver;
    private SimpleDateFormat timeFormat;
    private WeightRulerBar weightRuler;
    /**
     * Weight in kg. It starts as the latest stored value and then takes each scale reading divided
     * by ten. The delayed ruler animations read it when they fire, so they show the newest value.
     */
    private float weightValue;
    /**
     * Composition values as strings in the scale's units divided by ten. saveWeightRecord parses
     * them back, and they are only filled together, on a stable reading.
     */
    private String hydrationText;
    private String fatText;
    private String kcalText;
    private String boneText;
    private String bmiText;
    private String muscleText;
    private CloudImageView userAvatar;
    private TextView userName;
    private String userId;

    private BleSDK bleSdk = new BleSDK();
    private BleScan bleScan = new BleScan();
    private Handler handler = new Handler();
    /**
     * Non-empty only after a stable full reading. saveWeightRecord uses this to decide whether to
     * include composition values, and choosing another member resets it.
     */
    private List<String> selectedValues = new ArrayList<>();
    /**
     * Holds the six cells in one list so they can all be cleared when the member changes.
     */
    private List<AllRateCell> rateCells = new ArrayList<>();
    /**
     * Member height in cm divided by 100, used as the BMI divisor; for example, 175 gives 1.75.
     */
    private float heightMeters;
    /**
     * US symbols keep the decimal separator a '.', so BMI strings formatted here can be read back
     * with Float.parseFloat; for example, 22.857 formats as 22.86.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * Reacts to the adapter turning on or off, so the connection label and SDK state follow the
     * Bluetooth switch.
     */
    class BluetoothStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                int oldState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF);
                // Only the completed turn-on transition, from turning on to on, clears the state
                // label.
                if (blueState == BluetoothAdapter.STATE_ON && oldState == BluetoothAdapter.STATE_TURNING_ON) {
                    connectStateView.setText("");
                    if (!TextUtils.isEmpty(deviceName)) {
                    }
                } else if (blueState == 10 && oldState == 13) {
                    if (sdkInitialized) {
                        sdkInitialized = false;
                        bleSdk.stopSDK(TWeightActivity.this);
                    }
                    connectStateView.setText(getResources().getString(R.string.bluetooth_disopen));
                }
            }
        }
    }

    /**
     * True from the first connectDevice until Bluetooth turns off; guards both InitSDK and
     * stopSDK.
     */
    boolean sdkInitialized = false;

    /**
     * Requires deviceAddress and deviceName to be set first. On the first call the SDK is started
     * and Connect waits for its service-ready callback; on later calls Connect runs at once. The
     * connect-state listener is registered on every call.
     */
    private void connectDevice() {
        deviceNameView.setText(deviceName);
        connectStateView.setText(getString(R.string.connecting));
        if (!sdkInitialized) {
            bleSdk.InitSDK(TWeightActivity.this);
            sdkInitialized = true;
            bleSdk.setOnInitService(new BleSDK.OnInitService() {

                @Override
                public void OnInitService() {
                    bleSdk.Connect(deviceAddress);
                }
            });
        } else {
            bleSdk.Connect(deviceAddress);
        }
        bleSdk.setOnConnectState(new BleSDK.OnConnectState() {

            @Override
            public void OnConnectState(boolean b) {
                if (b) {
                    connectStateView.setText(getString(R.string.connected));
                    // On connect, the member's profile is read again so the scale receives current
                    // height in cm, age and sex code, with 1 passed as the last argument.
                    FamilyMember member = new FamilyMember(homeUser.getId());
                    int height = Integer.parseInt(member.getHeight());
                    if (member.getHeightUnit().equals("IN")) {
                        // Heights stored in inches are converted to whole centimetres by
                        // truncation: 70 in becomes 177.8 and then 177.
                        height = (int) (height * 2.54);
                    }
                    // Age is the current calendar year minus the first four characters of the
                    // birthday, so it does not check whether the birthday has passed this year. A
                    // birthday shorter than four characters, or a non-numeric one, throws here.
                    int year = Integer.parseInt(member.getBirthday().substring(0, 4));
                    Calendar calendar = Calendar.getInstance();
                    int age = calendar.get(Calendar.YEAR) - year;
                    int sex = Integer.parseInt(member.getSex());
                    bleSdk.SendTestFatInfo(height, age, sex, 1);
                } else {
                    // Any disconnected state shows the reconnection label; nothing in this
                    // listener retries the connection.
                    connectStateView.setText(getString(R.string.reconnection));
                }
            }
        });
    }

    /**
     * Builds the format from a localized pattern resource and also stores it in timeFormat.
     */
    private SimpleDateFormat initTimeFormat() {
        timeFormat = new SimpleDateFormat(getResources().getString(R.string.tweight_time));
        return timeFormat;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session's user is the default member; the member picker can replace it later.
        homeUser = UserSession.getInstance().getUser();
        bluetoothReceiver = new BluetoothStateReceiver();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered before the layout is set, so it is live for the whole activity; onDestroy
        // unregisters it.
        registerReceiver(bluetoothReceiver, filter);
        timeFormat = initTimeFormat();
        setContentView(R.layout.tweight_layout, com.welritor.android.R.id.action_bar);
        ActionBar actionBar = getMyActionBar();
        actionBar.setTitle(getString(R.string.measureWeight));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // Item id -1 is handled as back and closes the screen.
                if (id == -1) {
                    finish();
                }
            }
        });
        userAvatar = (CloudImageView) findViewById(R.id.userAvatar);
        userAvatar.setRound(AndroidUtilities.dp(56));
        userAvatar.setPlaceholderImage(getResources().getDrawable(R.drawable.avatar_man1));
        userName = (TextView) findViewById(R.id.user_name);
        // An avatar value that is an integer selects a bundled avatar resource; any other value is
        // treated as an image path.
        String postId = new FamilyMember(homeUser.getId()).getAvatar();
        if (NumberChecks.isInteger(postId)) {
            userAvatar.setImageResource(AvatarResources.getInstance().getAvatar(Integer.valueOf(postId)));
        } else {
            userAvatar.setImagePath(postId);
        }
        userName.setText(homeUser.getName());
        FamilyMember member = new FamilyMember(homeUser.getId());
        // Height is parsed as a float here, while the connect and standard methods parse it as an
        // int. It is set before any measurement so BMI can use it.
        float heightCm = Float.parseFloat(member.getHeight());
        heightMeters = (heightCm) / 100f;
        saveText = (TextView) findViewById(R.id.saveText);
        saveText.setBackgroundResource(R.drawable.btn_primary);
        saveText.setClickable(true);
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs, under the tag time, how many milliseconds saveWeightRecord took on the
                // main thread.
                long start = System.currentTimeMillis();
                saveWeightRecord();
                long next = System.currentTimeMillis();
                long limit = next - start;
                Log.e("time", limit + "");
            }
        });
        logoImage = (ImageView) findViewById(R.id.logo);
        logoImage.setImageResource(R.drawable.ic_body_fat_scale_24dp);
        dateView = (TextView) findViewById(R.id.date);
        deviceNameView = (TextView) findViewById(R.id.device_name);
        addDeviceCard = (CardView) findViewById(R.id.add_device_card);
        connectStateView = (TextView) findViewById(R.id.connect_state);
        CardView cardView = (CardView) findViewById(com.welritor.android.R.id.cardListView);
        weightRuler = (WeightRulerBar) findViewById(R.id.weightRuler);
        // Each cell gets its icon and label now; values and standard hints arrive with a stable
        // reading.
        hydrationRate = ((AllRateCell) findViewById(R.id.water_rate));
        hydrationRate.setImageAndName(R.drawable.water, getString(R.string.hydration));
        fatRate = ((AllRateCell) findViewById(R.id.fat_rate));
        fatRate.setImageAndName(R.drawable.fat, getString(R.string.body_fat));
        muscleRate = ((AllRateCell) findViewById(R.id.muscle_rate_rate));
        muscleRate.setImageAndName(R.drawable.muscle, getString(R.string.muscle));
        boneRate = ((AllRateCell) findViewById(R.id.bone_rate));
        boneRate.setImageAndName(R.drawable.bone, getString(R.string.bone));
        kcalRate = ((AllRateCell) findViewById(R.id.kcal_rate));
        kcalRate.setImageAndName(R.drawable.kcal, getString(R.string.kcal));
        bmiRate = ((AllRateCell) findViewById(R.id.bmi_rate));
        bmiRate.setImageAndName(R.drawable.bmi, getString(R.string.bmi));
        rateCells.add(hydrationRate);
        rateCells.add(fatRate);
        rateCells.add(muscleRate);
        rateCells.add(boneRate);
        rateCells.add(kcalRate);
        rateCells.add(bmiRate);
        // The ruler starts at the member's latest stored weight, or at the profile weight when
        // none is stored or the stored one parsed to 0.
        HealthInfoStore mInfoStore = new HealthInfoStore();
        HealthInfoEntity weightEntity = mInfoStore.getLatestWeight(homeUser.getId());
        if (weightEntity != null) {
            weightValue = Float.parseFloat(weightEntity.getValue());
        }
        weightRuler.setUnitType(4);
        if (weightValue == 0) {
            weightRuler.setValue(Float.parseFloat(member.getWeight()));
        } else {
            weightRuler.setValue(weightValue);
        }
        // Shows today's date with the cn_en_time pattern, which also replaces the format held in
        // timeFormat.
        SimpleDateFormat dateFormat = timeFormat = new SimpleDateFormat(getString(R.string.cn_en_time));
        dateView.setText(dateFormat.format(new Date()));
        deviceNameView.setText(getResources().getString(R.string.click_to_connect));
        connectStateView.setText(getString(R.string.have_not_connect));
        // Tapping the device card connects to the most recently used weight device. When none is
        // cached, it opens the Bluetooth picker with request code 314, and the picker's reply is
        // handled in onActivityResult's default branch.
        addDeviceCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceCache cache = DeviceCache.getInstance();
                DeviceEntity deviceEntity = cache.getLatestDevice("MEASURE_WEIGHT");
                if (deviceEntity != null) {
                    deviceAddress = deviceEntity.getDeviceAddress();
                    deviceName = deviceEntity.getDeviceName();
                    connectDevice();
                } else {
                    Intent intent = new Intent(TWeightActivity.this, BlueToothConnectActivity.class);
                    startActivityForResult(intent, 314);
                }
            }
        });
        // Dispatches on the reading's data type: 0 carries a weight, 1 a weight with body
        // composition, and 2 a history weight.
        bleSdk.setOnMeasure(new BleSDK.OnMeasure() {

            @Override
            public void OnMeasure(FatMeasure measures) {
                // The scale reports its values in tenths
                switch (measures.getDataType().getValue()) {
                    case 0:
                        // A raw 653 becomes 65.3 kg. The ruler animates to weightValue one second
                        // later, reading the field at that time.
                        weightValue = measures.getWeightKg() / 10f;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                weightRuler.smoothToValue(weightValue);
                            }
                        }, 1000);
                        break;
                    case 1:
                        // Composition is taken only from stable readings, so unstable ones still
                        // move the ruler but leave the cells and selectedValues unchanged.
                        if (measures.isIfStable()) {
                            hydrationText = String.valueOf(measures.getHydration() / 10f);
                            fatText = String.valueOf(measures.getFat() / 10f);
                            muscleText = String.valueOf(measures.getMuscle() / 10f);
                            kcalText = String.valueOf(measures.getKcal() / 10f);
                            boneText = String.valueOf(measures.getBone() / 10f);
                            weightValue = measures.getWeightKg() / 10f;
                            // BMI is weight over height squared: 70 kg at 1.75 m gives 70 / 3.0625
                            // = 22.857, shown as 22.86.
                            bmiText = decimalFormat.format((weightValue) / (heightMeters * heightMeters));
                            // Filling selectedValues marks that a full reading exists, which
                            // switches saveWeightRecord to the composition branch.
                            selectedValues = Arrays.asList(hydrationText, kcalText, muscleText, boneText, fatText);
                            setRateValues(fatText, hydrationText, muscleText, boneText, kcalText, bmiText);
                            updateFatStandard(measures.getFat() / 10f);
                            updateHydrationStandard(measures.getHydration() / 10f);
                            updateBmiStandard((weightValue) / (heightMeters * heightMeters));
                            updateMuscleStandard(measures.getMuscle() / 10f);
                        }
                        // This animation runs whether or not the reading was stable.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                weightRuler.smoothToValue(weightValue);
                            }
                        }, 1000);
                        break;
                    case 2:
                        // A history weight sets the ruler immediately, then animates to the same
                        // value after a second.
                        weightValue = measures.getHistoryWeightKg() / 10f;
                        weightRuler.setValue(measures.getHistoryWeightKg() / 10f);
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                weightRuler.smoothToValue(weightValue);
                            }
                        }, 1000);
                }
            }
        });
        // Opens the member picker with request code 998 and a checkout extra; a RESULT_OK reply
        // switches the measured member.
        FrameLayout checkoutLayout = (FrameLayout) findViewById(R.id.checkoutUser);
        checkoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TWeightActivity.this, FamilyGroupActivity.class);
                intent.putExtra("CHECKOUTUSER", "checkOut");
                startActivityForResult(intent, 998);
            }
        });
    }

    /**
     * Nothing is saved while the ruler reads 0; a toast is shown instead. With a stable reading,
     * the record carries the ruler weight plus every composition value and that reading's BMI.
     * Without one, it carries only the weight and a BMI recomputed from the ruler: 60 kg at 1.60 m
     * gives 23.4375, stored as 23.44.
     */
    private void saveWeightRecord() {
        if (weightRuler.getValue() != 0) {
            WeightRecord.Builder builder;
            SimpleDateFormat format = new SimpleDateFormat(getString(R.string.cn_en_time));
            if (selectedValues.size() > 0) {
                // The weight is stored as the two-decimal string, while the composition strings
                // are parsed to floats. They were set in the same stable reading that filled
                // selectedValues.
                builder = new WeightRecord.Builder().buildWeight(decimalFormat.format(weightRuler.getValue())).buildFat(Float.parseFloat(fatText))
                        .buildHydration(Float.parseFloat(hydrationText)).buildKcal(Float.parseFloat(kcalText))
                        .buildMuscle(Float.parseFloat(muscleText))
                        .buildBone(Float.parseFloat(boneText));
            } else {
                float value = weightRuler.getValue();
                float v = value / (heightMeters * heightMeters);
                bmiText = decimalFormat.format(v);
                builder = new WeightRecord.Builder().buildWeight(decimalFormat.format(weightRuler.getValue()));
            }
            // bmiText is set in both branches before this parse, either by the stable reading or
            // just above.
            weightRecord = builder.buildBmi(Float.parseFloat(bmiText)).buildUserId(homeUser.getId()).build();
            // The map step runs on the main thread: it finishes the screen, stores the record and
            // posts deviceUpdated. The subscriber then runs on an io thread and starts a sync,
            // after the record is stored. finish() only schedules the close, so the store and post
            // in the same step still run.
            Observable.just(new Object[]{weightRecord}).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Object[], Object>() {
                @Override
                public Object call(Object[] objects) {
                    finish();
                    HealthInfoStore store = new HealthInfoStore();
                    store.saveWeightRecord(weightRecord);
                    NotificationCenter.getInstance().postNotificationName(NotificationIds.deviceUpdated, 0);
                    return null;
                }
            }).observeOn(Schedulers.io()).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    SyncManager.getInstance().syncHealthData(TWeightActivity.this);
                }
            });
        } else {
            Toast.makeText(this, getResources().getString(R.string.save_tip), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks 18.5 to 24.9 as normal; otherwise it shows the distance to the nearer bound. For
     * example, 17.0 gives -1.50 with the thinner label, and 26.0 gives +1.10 with the heavier
     * label.
     */
    public void updateBmiStandard(float bmi) {
        String text = "";
        boolean isStandard = false;
        if (bmi >= 18.5 && bmi <= 24.9) {
            text = getString(R.string.bmi_normal);
            isStandard = true;
        } else if (bmi < 18.5) {
            text = "-" + decimalFormat.format((18.5 - bmi)) + getString(R.string.is_thiner);
        } else if (bmi > 24.9) {
            text = "+" + decimalFormat.format(bmi - 24.9) + getString(R.string.is_heavier);
        }
        bmiRate.setStandardText(isStandard, text);
    }

    /**
     * Picks a standard fat band by age (30 or under, or over 30) and sex code. For code 0 the
     * bands are 17.1–22.0 and 19.1–24.0; for code 1 they are 23.1–28.0 and 23.1–30.0. Outside the
     * band it shows the gap to the nearer bound: code 0, age 25, fat 25.3 gives +3.30. Any other
     * sex code leaves the text empty and the cell non-standard.
     */
    public void updateFatStandard(float fat) {
        String avg = "";
        boolean isStandard = false;
        FamilyMember member = new FamilyMember(homeUser.getId());
        int height = Integer.parseInt(member.getHeight());
        int year = Integer.parseInt(member.getBirthday().substring(0, 4));
        Calendar calendar = Calendar.getInstance();
        int age = calendar.get(Calendar.YEAR) - year;
        int sex = Integer.parseInt(member.getSex());
        if (age <= 30 && sex == 0) {
            if ((fat <= 22.0 && fat >= 17.1)) {
                avg = getString(R.string.standard);
                isStandard = true;
            } else if (fat < 17.1) {
                avg = "-" + decimalFormat.format(17.1 - fat) + getString(R.string.below);
            } else if (fat > 22.0) {
                avg = "+" + decimalFormat.format(fat - 22.0) + getString(R.string.over);
            }
        } else if (age > 30 && sex == 0) {
            if ((fat <= 24.0 && fat >= 19.1)) {
                avg = getString(R.string.standard);
                isStandard = true;
            } else if (fat < 19.1) {
                avg = "-" + decimalFormat.format((19.1 - fat)) + getString(R.string.below);
            } else if (fat > 24.0) {
                avg = "+" + decimalFormat.format(fat - 24.0) + getString(R.string.over);
            }
        } else if (age <= 30 && sex == 1) {
            if ((fat <= 28.0 && fat >= 23.1)) {
                avg = getString(R.string.standard);
                isStandard = true;
            } else if (fat < 23.1) {
                avg = "-" + decimalFormat.format(23.1 - fat) + getString(R.string.below);
            } else if (fat > 28.0) {
                avg = "+" + decimalFormat.format(fat - 28.0) + getString(R.string.over);
            }
        } else if (age > 30 && sex == 1) {
            if ((fat <= 30.0 && fat >= 23.1)) {
                avg = getString(R.string.standard);
                isStandard = true;
            } else if (fat < 23.1) {
                avg = "-" + decimalFormat.format(23.1 - fat) + getString(R.string.below);
            } else if (fat > 30.0) {
                avg = "+" + decimalFormat.format(fat - 30.0) + getString(R.string.over);
            }
        }
        fatRate.setStandardText(isStandard, avg);
    }

    /**
     * Uses only the sex code: 25–28 is standard for code 1 and 31–34 for code 0. For example, code
     * 0 with 29.5 gives -1.50. Other codes leave the text empty and the cell non-standard.
     */
    public void updateMuscleStandard(float muscle) {
        boolean isStandard = false;
        String standardText = "";
        FamilyMember member = new FamilyMember(homeUser.getId());
        int sex = Integer.parseInt(member.getSex());
        if (sex == 1) {
            if (muscle <= 28 && muscle >= 25) {
                standardText = getString(R.string.standard);
                isStandard = true;
            } else if (muscle < 25) {
                standardText = "-" + decimalFormat.format(25 - muscle) + getString(R.string.below);
            } else if (muscle > 28) {
                standardText = "+" + decimalFormat.format(muscle - 28) + getString(R.string.over);
            }
        } else if (sex == 0) {
            if (muscle <= 34 && muscle >= 31) {
                standardText = getString(R.string.standard);
                isStandard = true;
            } else if (muscle < 31) {
                standardText = "-" + decimalFormat.format(31 - muscle) + getString(R.string.below);
            } else if (muscle > 34) {
                standardText = "+" + decimalFormat.format(muscle - 34) + getString(R.string.over);
            }
        }
        muscleRate.setStandardText(isStandard, standardText);
    }

    /**
     * Uses the same age and sex split as the fat method. For code 0 the bands are 53.6–57 and
     * 52.3–55.6; for code 1 they are 49.5–52.9 and 48.1–51.5. For example, code 1, age 40,
     * hydration 47.0 gives -1.10. Other sex codes leave the text empty.
     */
    public void updateHydrationStandard(float hydration) {
        String avg = "";
        boolean isStandard = false;
        FamilyMember member = new FamilyMember(homeUser.getId());
        int height = Integer.parseInt(member.getHeight());
        int year = Integer.parseInt(member.getBirthday().substring(0, 4));
        Calendar calendar = Calendar.getInstance();
        int age = calendar.get(Calendar.YEAR) - year;
        int sex = Integer.parseInt(member.getSex());
        if (age <= 30 && sex == 0) {
            if ((hydration <= 57 && hydration >= 53.6f)) {
                avg = getString(R.string.standard);
                isStandard = true;
            } else if (hydration < 53.6) {
                avg = "-" + decimalFormat.format(53.6 - hydration) + getString(R.string.below);
            } else if (hydration > 57) {
                avg = "+" + decimalFormat.format(hydration - 57.0) + getString(R.string.over);
            }
        } else if (age > 30 && sex == 0) {
            if ((hydration <= 55.6 && hydration >= 52.3f)) {
                avg = getString(R.string.standard);
                isStandard = true;
            } else if (hydration < 52.3) {
                avg = "-" + decimalFormat.format(52.3 - hydration) + getString(R.string.below);
            } else if (hydration > 55.6) {
                avg = "+" + decimalFormat.format(hydration - 55.6) + getString(R.string.over);
            }
        } else if (age <= 30 && sex == 1) {
            if ((hydration <= 52.9f && hydration >= 49.5)) {
                avg = getString(R.string.standard);
                isStandard = true;
            } else if (hydration < 49.5) {
                avg = "-" + decimalFormat.format(49.5 - hydration) + getString(R.string.below);
            } else if (hydration > 52.9) {
                avg = "+" + decimalFormat.format(hydration - 52.9) + getString(R.string.over);
            }
        } else if (age > 30 && sex == 1) {
            if ((hydration <= 51.5 && hydration >= 48.1f)) {
                avg = getString(R.string.standard);
                isStandard = true;
            } else if (hydration < 48.1) {
                avg = "-" + decimalFormat.format(48.1 - hydration) + getString(R.string.below);
            } else if (hydration > 51.5) {
                avg = "+" + decimalFormat.format(hydration - 51.5) + getString(R.string.over);
            }
        }
        hydrationRate.setStandardText(isStandard, avg);
    }

    /**
     * Writes only the value texts; the standard hints are set separately by the update methods.
     */
    public void setRateValues(String fat, String water, String muscle, String bone, String kcal, String bmi) {
        fatRate.setValueText(fat);
        muscleRate.setValueText(muscle);
        hydrationRate.setValueText(water);
        kcalRate.setValueText(kcal);
        boneRate.setValueText(bone);
        bmiRate.setValueText(bmi);
    }

    /**
     * Request 998 with RESULT_OK switches the member. Old composition values are cleared and
     * selectedValues reset, so a later save stores only weight and BMI for the new member; then
     * avatar, name and heightMeters are reloaded. Any request other than 998 and 100 that returns
     * result code 310 carries a device address and name, and the screen connects to that device.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 998:
                if (resultCode == Activity.RESULT_OK) {
                    for (AllRateCell cell : rateCells) {
                        cell.setValueText("");
                    }
                    selectedValues = new ArrayList<>();
                    userId = data.getStringExtra("key_user_id");
                    homeUser = DBInterface.instance().loadHomeUser(userId);
                    FamilyMember member = new FamilyMember(userId);
                    String postId = member.getAvatar();
                    if (NumberChecks.isInteger(postId)) {
                        userAvatar.setImageResource(AvatarResources.getInstance().getAvatar(Integer.valueOf(postId)));
                    } else {
                        userAvatar.setImagePath(postId);
                    }
                    userName.setText(homeUser.getName());
                    float heightCm = Float.parseFloat(member.getHeight());
                    // heightMeters must follow the new member, since the next BMI divides by it.
                    heightMeters = (heightCm) / 100f;
                }
                break;
            case 100:
                break;
            default:
                if (resultCode == 310) {
                    deviceAddress = data.getStringExtra("address");
                    deviceName = data.getStringExtra("name");
                    connectDevice();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. The SDK is stopped only if it was started and
        // the receiver has not already stopped it.
        unregisterReceiver(bluetoothReceiver);
        if (sdkInitialized) {
            bleSdk.stopSDK(this);
        }
    }
}
