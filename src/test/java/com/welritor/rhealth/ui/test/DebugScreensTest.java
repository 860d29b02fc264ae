/*
 * Opens each developer screen from the home menu and checks one behaviour on each. These are wheel
 * views, a dialog fragment, a dynamic input form, two Contec blood pressure connection screens and
 * the weight ruler demo. The two Bluetooth screens are driven with simulated NIBP03 meters: the
 * test advertises each one and picks it in the screen's list. It then checks the handshake byte
 * the SerialMeter received. The ruler demo is checked before and after its timed change.
 */
package com.welritor.rhealth.ui.test;

import static com.welritor.rhealth.testing.Screens.*;
import static com.welritor.rhealth.ui.activity.MeasureScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.welritor.ble.core.SerialMeter;
import com.welritor.rhealth.AppApplication;
import com.welritor.rhealth.library.ui.test.TestInputActivity;
import com.welritor.rhealth.testing.ClinicFixture;
import com.welritor.rhealth.ui.activity.MainActivity;
import com.welritor.rhealth.ui.activity.dev.WeightRulerBarTestActivity;
import com.welritor.rhealth.ui.components.WeightRulerBar;
import com.welritor.rhealth.ui.components.weelview.WheelView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The developer screens of the home screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    @Rule
    public ClinicFixture clinic = new ClinicFixture();

    @After
    public void close() {
        closeAll();
    }

    @Test
    public void theMenuOpensEachDeveloperScreen() throws Exception {
        // The debug flag is set before the home screen is built, ahead of using the developer menu
        // entries below.
        AppApplication.debug = true;
        MainActivity main = home(clinic);

        menu(main, "View Test");
        // The view test screen must show two wheel views.
        assertEquals(2, all(next(main, ViewTextActivity.class), WheelView.class).size());
        menu(main, "测试");
        TestActivity test = next(main, TestActivity.class);
        all(test, Button.class).get(0).performClick();
        // The first button on the test screen shows a dialog fragment tagged "dialog".
        waitFor(FRAME, () -> test.getFragmentManager().findFragmentByTag("dialog") != null);
        menu(main, "测试动态录入");
        // The dynamic input screen must show a user-name field.
        assertTrue(texts(next(main, TestInputActivity.class)).contains("用户姓名"));

        // Each Contec test screen connects a blood pressure meter, which gets the handshake.
        BluetoothDevice first = meter("00:11:22:33:44:51", "NIBP03");
        // Each SerialMeter is created before its screen connects, so it takes in everything the
        // app writes to that device.
        SerialMeter firstMeter = new SerialMeter(first);
        menu(main, "BLE Discovery Test");
        BLEDeviceDiscoveryActivity discovery = next(main, BLEDeviceDiscoveryActivity.class);
        // Advertised with empty scan data, which still lists the device by its name.
        advertise(new byte[0], first);
        RecyclerView rows = all(discovery, RecyclerView.class).get(0);
        waitFor(FRAME, () -> rows.getChildCount() == 1 && texts(rows).contains("NIBP03"));
        rows.getChildAt(0).performClick();
        pass(2);
        // Element 1 of what the meter read under 0xAA is expected to be 0x01 once the connection
        // is made.
        assertEquals(0x01, firstMeter.read(0xAA)[1]);

        BluetoothDevice second = meter("00:11:22:33:44:52", "NIBP03");
        SerialMeter secondMeter = new SerialMeter(second);
        // The coarse location permission is granted before the Contec screen opens, as Android
        // requires it for Bluetooth scans.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        menu(main, "Contec Test");
        ContecTestActivity contec = next(main, ContecTestActivity.class);
        shownText(contec, "扫描设备").performClick();
        advertise(new byte[0], second);
        // The advertisement needs a second to reach the screen's list before the device chooser is
        // opened.
        pass(1);
        shownText(contec, "选择设备").performClick();
        AlertDialog devices = (AlertDialog) ShadowDialog.getLatestDialog();
        // Found devices are listed as "name - address".
        assertEquals("NIBP03 - 00:11:22:33:44:52", devices.getListView().getAdapter().getItem(0).toString());
        devices.getListView().performItemClick(devices.getListView().getChildAt(0), 0, 0);
        // The screen waits 2 s, without blocking, before it connects.
        pass(2);
        assertEquals(0x01, secondMeter.read(0xAA)[1]);
        // The connected meter is also kept in the screen's device list.
        assertTrue(contec.deviceList.contains(second));

        WeightRulerBarTestActivity rulerTest = open(WeightRulerBarTestActivity.class, null);
        WeightRulerBar ruler = all(rulerTest, WeightRulerBar.class).get(0);
        // The demo ruler starts at 300.00 LB and shows 100.00 LB after five seconds.
        assertTrue(drawn(ruler).contains("300.00 LB"));
        pass(5);
        assertTrue(drawn(ruler).contains("100.00 LB"));
    }
}
