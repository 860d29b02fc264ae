/*
 * Tests the device screens against Robolectric's Bluetooth adapter: the supported meter kinds, the
 * meters a person chose, and how each search screen handles scans, timeouts and Bluetooth being
 * off. meter() makes a fake device, and advertise() feeds it to running scans. pass(n) moves time
 * on by n seconds. switchBluetoothOff turns the adapter off and sends the system's state
 * broadcast, so screens that check the adapter and screens that listen for the broadcast both see
 * it off.
 */
package com.welritor.rhealth.ui.activity;

import static com.welritor.rhealth.testing.Screens.*;
import static com.welritor.rhealth.ui.activity.MeasureScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.ui.cells.LoadingCell;
import com.welritor.rhealth.AppApplication;
import com.welritor.rhealth.testing.ClinicFixture;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** The kinds of meters supported, the meters a person chose, and the other search screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class DeviceScreensTest {
    /** What the scale advertises: the 16-bit service 0xFFF0. */
    private static final byte[] SCALE = {3, 0x03, (byte) 0xF0, (byte) 0xFF};

    /**
     * A new fixture for each test; home(clinic) builds the home screen from it.
     */
    @Rule
    public ClinicFixture clinic = new ClinicFixture();

    /**
     * Closes the screens each test opened.
     */
    @After
    public void close() {
        closeAll();
    }

    @Test
    public void supportedKindsAndTheChosenMetersAreListed() throws Exception {
        // A developer build, whose menu has the oximeter scan.
        AppApplication.debug = true;
        // The static flag is set before home is built, so the menu includes the oximeter scan.
        MainActivity main = home(clinic);
        menu(main, "健康设备");
        assertTrue(texts(next(main, supportDeviceActivity.class)).containsAll(Arrays.asList("体脂秤", "血压计", "血糖仪")));

        BluetoothDevice oximeter = meter("00:11:22:33:44:41", "SpO2-01");
        BluetoothDevice bloodPressure = meter("00:11:22:33:44:42", "Bioland-BPM");
        menu(main, "蓝牙扫描");
        // The oximeter is picked in its own search screen, opened from the menu.
        pick(next(main, SPO2BlueToothSearchActivity.class), oximeter);
        // The blood pressure meter is picked in BiolandConnectActivity, which is opened directly,
        // not from the menu.
        pick(open(BiolandConnectActivity.class, null), bloodPressure);

        menu(main, "我的设备");
        MyDeviceActivity mine = next(main, MyDeviceActivity.class);
        // Each chosen meter is listed with its kind, its model name and its address.
        waitFor(FRAME, () -> texts(mine).containsAll(Arrays.asList("血压计", "爱奥乐血压计", "00:11:22:33:44:42",
                "其他", "康泰脉搏血氧仪", "00:11:22:33:44:41")));

        DeviceListSearchActivity onboarding = open(DeviceListSearchActivity.class, null);
        assertTrue(texts(onboarding).containsAll(Arrays.asList("设备列表", "点击搜索设备", "未发现设备")));
        shownText(onboarding, "点击搜索设备").performClick();
        waitFor(FRAME, () -> !all(onboarding, LoadingCell.class).isEmpty());
        // Once the search starts, loading cells replace the empty-list text.
        assertFalse(texts(onboarding).contains("未发现设备"));
    }

    /** A person switches Bluetooth off, and the system says so. */
    private static void switchBluetoothOff() {
        // Both the adapter state and the broadcast are set, so screens that check the adapter and
        // screens that listen for the change agree.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_TURNING_OFF));
    }

    @Test
    public void theScaleListIsSearchedAgainAndSaysWhenBluetoothStaysOff() throws Exception {
        BluetoothDevice scale = meter("00:11:22:33:44:31", "Electronic Scale");
        DeviceControlActivity control = open(DeviceControlActivity.class, null);
        // The scale advertises the 0xFFF0 service, so it appears in the list.
        advertise(SCALE, scale);
        waitFor(FRAME, () -> texts(control).contains("00:11:22:33:44:31"));
        ActionBarMenuItem refresh = shown(control, ActionBarMenuItem.class).get(0);
        // A refresh empties the list and searches again; the scale is not advertised again, so it
        // stays gone.
        refresh.performClick();
        waitFor(FRAME, () -> !texts(control).contains("00:11:22:33:44:31"));

        // Bluetooth goes off mid-search; a refresh then asks to turn it on, and the person declines.
        switchBluetoothOff();
        // A hidden progress bar shows that the search has stopped.
        waitFor(FRAME, () -> control.findViewById(com.welritor.android.R.id.progressBar).getVisibility() != View.VISIBLE);
        refresh.performClick();
        // With Bluetooth off, the refresh asks for it to be turned on by starting an activity for
        // a result.
        ShadowActivity.IntentForResult request = shadowOf(control).getNextStartedActivityForResult();
        // Declining sends back RESULT_CANCELED with no data.
        shadowOf(control).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        waitFor(FRAME, () -> texts(control).contains("蓝牙未开启"));
    }

    @Test
    public void theScaleSearchHintsOnceAndStopsLoadingWhenBluetoothIsOff() throws Exception {
        meter("00:11:22:33:44:31", "Electronic Scale");
        BlueToothConnectActivity connect = open(BlueToothConnectActivity.class, null);
        // Two rounds of 10 s find no scale.
        pass(21);
        assertTrue(texts(connect).contains("正在搜索设备…\n请确认设备已开机并亮屏"));

        switchBluetoothOff();
        waitFor(FRAME, () -> texts(connect).contains("蓝牙已关闭"));
        // No loading cell stays shown once Bluetooth is off.
        assertEquals(0, shown(connect, LoadingCell.class).size());
    }

    @Test
    public void theBloodPressureSearchLeftAndReopenedScansItsFullTime() throws Exception {
        meter("00:11:22:33:44:42", "Bioland-BPM");
        ActivityController<BiolandConnectActivity> search = Robolectric.buildActivity(BiolandConnectActivity.class).setup();
        // The person leaves the screen for 15 s and comes back; the new search runs its 20 s.
        search.pause();
        pass(15);
        search.resume();
        pass(10);
        // A scan is still registered 25 seconds after the screen first opened, which shows the
        // scan started on resume runs its own time.
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        search.pause().stop().destroy();
    }

    @Test
    public void theBloodPressureSearchOpenedWithBluetoothOffListsMetersOnceItIsOn() throws Exception {
        BluetoothDevice bloodPressure = meter("00:11:22:33:44:42", "Bioland-BPM");
        // Bluetooth is off when the screen opens.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // A phone that can't scan while Bluetooth is off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);
        // The screen switches Bluetooth on, which takes a moment; the system then says it is on.
        TestScheduler io = new TestScheduler();
        // IO work waits on a test scheduler until triggerActions runs it. The hook is reset at
        // once, so later IO work is not held.
        RxJavaHooks.setOnIOScheduler(scheduler -> io);
        BiolandConnectActivity search = open(BiolandConnectActivity.class, null);
        io.triggerActions();
        RxJavaHooks.reset();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_TURNING_ON));
        // An empty advertisement is enough for this meter to be listed.
        advertise(new byte[0], bloodPressure);
        waitFor(FRAME, () -> all(search, ListView.class).get(0).getChildCount() > 0);
        // Puts the scan-always-available flag back to true.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(true);
    }

    @Test
    public void theScaleSearchThatFindsNoScaleSaysSo() throws Exception {
        meter("00:11:22:33:44:31", "Electronic Scale");
        DeviceControlActivity control = open(DeviceControlActivity.class, null);
        // Six seconds pass with no scale advertised.
        pass(6);
        assertTrue(texts(control).contains("未发现设备"));
        // The progress bar is GONE, not just invisible, once the search ends with no scale found.
        assertEquals(View.GONE, control.findViewById(com.welritor.android.R.id.progressBar).getVisibility());
    }
}
