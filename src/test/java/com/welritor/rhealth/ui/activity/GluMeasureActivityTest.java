/*
 * Tests the glucose screen, opened as card 2 on the home screen, with three sources of a reading:
 * a value picked on the input screen, a Bioland meter answering through a fake GATT peer, and a
 * Contec meter replying over a serial link. Each path ends in showsAndSaves, which waits for both
 * units, taps save and checks that exactly one GLU value was stored. Screen size is fixed by
 * qualifiers, and closeAll runs after each test.
 */
package com.welritor.rhealth.ui.activity;

import static com.welritor.ble.core.SerialMeter.frame;
import static com.welritor.rhealth.testing.Screens.*;
import static com.welritor.rhealth.ui.activity.MeasureScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.NumberPicker;

import com.welritor.ble.GattPeer;
import com.welritor.ble.core.SerialMeter;
import com.welritor.ble.protocol.BloodPressureManager;
import com.welritor.rhealth.library.ui.cell.BTDeviceSwitchCell;
import com.welritor.rhealth.library.ui.cell.CaptionValueGridCell;
import com.welritor.rhealth.testing.ClinicFixture;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.UUID;

/** Glucose typed in, from a Bioland meter over GATT and from a Contec CMSSXT meter over serial. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class GluMeasureActivityTest {

    @Rule
    public ClinicFixture clinic = new ClinicFixture();

    /**
     * Set by openScreen; the helpers below read it, so each test opens the screen first.
     */
    private GluMeasureActivity glu;

    @After
    public void close() {
        // Runs after every test, pass or fail.
        closeAll();
    }

    private void openScreen() throws Exception {
        glu = openCard(home(clinic), 2, GluMeasureActivity.class);
        // The screen is ready once the signed-in member's name shows.
        waitFor(FRAME, () -> texts(glu).contains(ClinicFixture.NAME));
    }

    /** The device row opens the search screen, where the meter is picked. */
    private void choose(BluetoothDevice meter) throws Exception {
        all(glu, BTDeviceSwitchCell.class).get(0).performClick();
        // The search screen started by the device row is built and the meter picked there; the row
        // then shows the meter's name.
        pick(next(glu, GLUBlueToothSearchActivity.class), meter);
        waitFor(FRAME, () -> texts(glu).contains(meter.getName()));
    }

    /** Both units are shown, then the reading is saved for the member. */
    private void showsAndSaves(String mmol, String mg) throws Exception {
        View grid = all(glu, CaptionValueGridCell.class).get(0);
        // mg/dL is mmol/L times 18 to one decimal: 6.3 gives 113.4, 6 gives 108.0 and 5.6 gives
        // 100.8.
        waitFor(FRAME, () -> drawn(grid).containsAll(Arrays.asList(mmol, "mmol/L", mg, "mg/dL")));
        shownText(glu, "保存").performClick();
        waitFor(FRAME, glu::isFinishing);
        // Exactly one saved value, keyed GLU, with the mmol/L text as shown.
        assertEquals(Arrays.asList("GLU=" + mmol), saved());
    }

    @Test
    public void aReadingTypedIn() throws Exception {
        openScreen();
        shownText(glu, "手动输入").performClick();
        ShadowActivity.IntentForResult input = shadowOf(glu).getNextStartedActivityForResult();
        GluInputValueActivity screen = open(GluInputValueActivity.class, input.intent);
        NumberPicker picker = all(screen, NumberPicker.class).get(0);
        // The picker holds strings, so the index of 6.3 among its displayed values is the value to
        // set.
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf("6.3"));
        shownText(screen, "完成").performClick();
        // The input screen's result is handed back by hand through the shadow.
        shadowOf(glu).receiveResult(input.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        showsAndSaves("6.3", "113.4");
    }

    @Test
    public void aBiolandMeterMeasures() throws Exception {
        openScreen();
        BluetoothDevice meter = meter("00:11:22:33:44:11", "Bioland-BGM");
        choose(meter);
        GattPeer peer = new GattPeer(BloodPressureManager.SERVICE_UUID, BloodPressureManager.CHARACTERISTIC_UUID,
                UUID.fromString("00001001-0000-1000-8000-00805f9b34fb"));
        peer.accept(meter.getAddress());
        waitFor(FRAME, () -> connected(glu));
        shownText(glu, "同步数据").performClick();
        // The sync tap must reach the peer as a write before the reading is notified.
        assertEquals(5, peer.lastWritten()[2]);
        // 2024-03-15 07:45, before a meal, 6 mmol/L
        peer.notify(BloodPressureManager.CHARACTERISTIC_UUID, 0x55, 0x0B, 0x03, 24, 3, 15, 7, 45, 1, 6, 0, 0);
        showsAndSaves("6", "108.0");
    }

    @Test
    public void aContecMeterHandsOverItsRecords() throws Exception {
        openScreen();
        BluetoothDevice meter = meter("00:11:22:33:44:12", "BG01");
        SerialMeter serial = new SerialMeter(meter);
        choose(meter);
        int start = 0xBB;
        // The app and meter take turns: each app frame read must carry command 0x01, 0x03 and then
        // 0x04 at index 1, and each is answered before the next read.
        assertEquals(0x01, serial.read(start)[1]);
        serial.send(frame(start, 0x81, 0x11, 0x87, 2));
        assertEquals(0x03, serial.read(start)[1]);
        serial.send(frame(start, 0x82, 0), frame(start, 0x83, 0, 2));
        assertEquals(0x04, serial.read(start)[1]);
        // 2024-03-15 07:45 5.6 mmol/L and 19:05 7.2 mmol/L
        serial.send(frame(start, 0x84, 0, 2, 0, 1, 24, 3, 15, 7, 45, 0, 56),
                frame(start, 0x84, 0, 2, 0, 2, 24, 3, 15, 19, 5, 0, 72));
        waitFor(FRAME, () -> connected(glu));
        shownText(glu, "同步数据").performClick();
        // Of the two records sent, the screen shows and saves 5.6, not the later 7.2.
        showsAndSaves("5.6", "100.8");
    }
}
