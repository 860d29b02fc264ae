/*
 * Exercises the older weight flow on a simulated BLE scale. It goes from the device kinds list to
 * the scan screen, the scale's info screen and TWeightActivity. There a scale is picked through a
 * search started for a result, connected through a GattPeer that plays the scale, weighed and
 * saved. A second test sets the default locale to German, where the ruler shows a decimal comma,
 * and checks that the weight and its BMI are saved with a dot. The class-level screen size
 * qualifier fixes the layout for both tests.
 */
package com.welritor.rhealth.ui.activity;

import static com.welritor.rhealth.testing.Screens.*;
import static com.welritor.rhealth.ui.activity.MeasureScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.widget.ListView;

import com.welritor.ble.GattPeer;
import com.welritor.rhealth.testing.ClinicFixture;
import com.welritor.rhealth.ui.components.WeightRulerBar;
import com.welritor.rhealth.xszk.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Locale;

/** The older weight screens: the scale found, its info, then weighing on TWeightActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class TWeightActivityTest {
    /** What the scale advertises: the 16-bit service 0xFFF0. */
    private static final byte[] SCALE = {3, 0x03, (byte) 0xF0, (byte) 0xFF};

    @Rule
    public ClinicFixture clinic = new ClinicFixture();

    @After
    public void close() {
        // Closes the screens opened through Screens, so none carries into the next test.
        closeAll();
    }

    /**
     * Clicks the first ListView on the screen at an adapter position. getChildAt counts only
     * visible children, so the first visible position is subtracted: position 3 with first visible
     * 1 gives child 2.
     */
    private static void tapRow(android.app.Activity screen, int position) {
        ListView list = all(screen, ListView.class).get(0);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    @Test
    public void theScaleIsFoundConnectedAndAWeighingSaved() throws Exception {
        home(clinic);
        BluetoothDevice device = meter("00:11:22:33:44:31", "Electronic Scale");
        DeviceListActivity kinds = open(DeviceListActivity.class, null);
        assertTrue(texts(kinds).contains("蓝牙体脂秤，测量体重、体脂率等身体数据"));
        // Row 1 of the kinds list must start the Bluetooth connect screen. The assertion consumes
        // that intent.
        tapRow(kinds, 1);
        assertEquals(BlueToothConnectActivity.class.getName(), shadowOf(kinds).getNextStartedActivity().getComponent().getClassName());

        DeviceControlActivity control = open(DeviceControlActivity.class, null);
        // The scan screen lists the device only once it has advertised data carrying the scale's
        // service.
        advertise(SCALE, device);
        waitFor(FRAME, () -> texts(control).contains("00:11:22:33:44:31"));
        tapRow(control, 0);
        DeviceInfoActivity info = next(control, DeviceInfoActivity.class);
        waitFor(FRAME, () -> texts(info).containsAll(Arrays.asList("Electronic Scale", "00:11:22:33:44:31", "查看测量记录")));
        // Row 3 of the scale's info list opens the weighing screen.
        tapRow(info, 3);
        TWeightActivity screen = next(info, TWeightActivity.class);

        // No scale chosen yet: the card searches for one and hands its address back.
        screen.findViewById(R.id.add_device_card).performClick();
        // The card starts its search for a result. The test builds that activity from the same
        // intent and hands its result back with receiveResult.
        ShadowActivity.IntentForResult search = shadowOf(screen).getNextStartedActivityForResult();
        BlueToothConnectActivity connect = open(BlueToothConnectActivity.class, search.intent);
        // The new scan screen needs its own advertisement to list the scale.
        advertise(SCALE, device);
        waitFor(FRAME, () -> texts(connect).contains("Electronic Scale"));
        tapRow(connect, 1);
        // The chosen scale's address reaches the weighing screen only through this result.
        shadowOf(screen).receiveResult(search.intent, shadowOf(connect).getResultCode(), shadowOf(connect).getResultIntent());

        // The GattPeer can accept only after the screen has opened a GATT connection to the
        // device.
        waitFor(FRAME, () -> !shadowOf(device).getBluetoothGatts().isEmpty());
        // The peer uses the same service and characteristics as WeightMeasureActivityTest, whose
        // weigh helper drives the weighing below.
        GattPeer scale = new GattPeer(WeightMeasureActivityTest.SERVICE, WeightMeasureActivityTest.NOTIFY, WeightMeasureActivityTest.WRITE);
        scale.accept(device.getAddress());
        waitFor(FRAME, () -> texts(screen).contains("已连接"));
        WeightMeasureActivityTest.weigh(scale, all(screen, WeightRulerBar.class).get(0));
        assertTrue(texts(screen).containsAll(Arrays.asList("21.5", "55.2", "48.1", "2.9", "22.07")));

        screen.findViewById(R.id.saveText).performClick();
        waitFor(FRAME, screen::isFinishing);
        // saved() yields the stored fields as KEY=value strings. Here only some of them are
        // checked.
        assertTrue(saved().containsAll(Arrays.asList("WEIGHT=65.29", "BMI=22.07", "FAT=21.5")));
    }

    @Test
    public void onADeviceWritingDecimalCommasTheRulerWeightIsSavedWithItsBmi() throws Exception {
        home(clinic);
        Locale locale = Locale.getDefault();
        // The German locale formats decimals with a comma, as the expected "67,99 KG" shows.
        Locale.setDefault(Locale.GERMANY);
        try {
            TWeightActivity screen = open(TWeightActivity.class, null);
            waitFor(FRAME, () -> drawn(all(screen, WeightRulerBar.class).get(0)).contains("67,99 KG"));
            screen.findViewById(R.id.saveText).performClick();
            // Saved values must use a dot whatever the locale. The BMI is 67.99 / 1.72² = 67.99 /
            // 2.9584 ≈ 22.98.
            waitFor(FRAME, screen::isFinishing);
            // 67.99 kg at 172 cm
            assertEquals(Arrays.asList("WEIGHT=67.99", "BMI=22.98"), saved());
        } finally {
            // Restores the default locale in every case, so later tests do not format in German.
            Locale.setDefault(locale);
        }
    }
}
