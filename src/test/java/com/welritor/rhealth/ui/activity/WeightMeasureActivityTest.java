/*
 * Drives the weight screen end to end under Robolectric, with a simulated fat scale that speaks
 * GATT through a GattPeer. The first test opens the screen from the home card, checks the help
 * page, and picks the scale on the search screen. It waits for the app to open a GATT connection,
 * answers it, and feeds one live and one stable frame through weigh. It then checks the shown
 * composition and the saved key=value record. The second test saves the ruler's default weight
 * without any scale and then checks the ruler's lower edge.
 */
package com.welritor.rhealth.ui.activity;

import static com.welritor.ble.GattPeer.bytes;
import static com.welritor.ble.GattPeer.withChecksum;
import static com.welritor.rhealth.testing.Screens.*;
import static com.welritor.rhealth.ui.activity.MeasureScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;

import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.ble.GattPeer;
import com.welritor.rhealth.library.ui.cell.BTDeviceSwitchCell;
import com.welritor.rhealth.testing.ClinicFixture;
import com.welritor.rhealth.ui.components.WeightRulerBar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.UUID;

/** Weight and body composition from the fat scale. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class WeightMeasureActivityTest {
    /**
     * The scale's GATT service, the characteristic it notifies readings on, and the characteristic
     * the app writes the member's profile to; the GattPeer in the first test is built from these
     * three.
     */
    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    @Rule
    public ClinicFixture clinic = new ClinicFixture();

    @After
    public void close() {
        closeAll();
    }

    /** The scale sends the person's weight live, then, stable, 65.3 kg with its composition. */
    static void weigh(GattPeer scale, WeightRulerBar ruler) throws Exception {
        // the member: 172 cm, born 1980, sex 1; weights in kg
        int age = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1980;
        // The profile frame the app writes must carry the member's age, which is the current year
        // minus 1980; so the expected bytes are computed when the test runs and are not fixed.
        assertArrayEquals(bytes(withChecksum(0xCF, 0x10, 4, 172, age, 1, 1)), scale.lastWritten());
        // A live (unstable) frame; after it the ruler is expected to read 64.80 KG, and it is not
        // the value that gets saved.
        scale.notify(NOTIFY, withChecksum(0xCF, 0xA5, 3, 0x02, 0x88, 0xA0));
        pass(2);
        assertTrue(drawn(ruler).contains("64.80 KG"));
        // fat 21.5 %, water 55.2 %, muscle 48.1 %, bone 2.9 kg, 1523 kcal
        scale.notify(NOTIFY, withChecksum(0xCF, 0xA6, 12, 0x02, 0x8D, 0, 215, 0x02, 0x28, 0x01, 0xE1, 0, 29, 0x05, 0xF3));
        // The stable frame carries the composition bytes decoded above; after it the ruler moves
        // to 65.29 KG, which is the weight the first test later finds saved.
        pass(2);
        assertTrue(drawn(ruler).contains("65.29 KG"));
    }

    @Test
    public void theScaleIsPickedWeighsAndTheReadingIsSaved() throws Exception {
        MainActivity main = home(clinic);
        BluetoothDevice device = meter("00:11:22:33:44:21", "Electronic Scale");
        WeightMeasureActivity screen = openCard(main, 0, WeightMeasureActivity.class);
        // The member's name appearing marks the screen as loaded; reading the ruler before then
        // could miss the member's stored weight.
        waitFor(FRAME, () -> texts(screen).contains(ClinicFixture.NAME));
        WeightRulerBar ruler = all(screen, WeightRulerBar.class).get(0);
        // The member's own weight until the scale says more.
        assertTrue(drawn(ruler).contains("67.99 KG"));

        // The first action bar item opens the help page, which must list the low-battery notice,
        // the overload notice and the re-measure hint.
        all(screen, ActionBarMenuItem.class).get(0).performClick();
        assertTrue(texts(next(screen, WeightHelpInfoActivity.class)).containsAll(Arrays.asList("低电量提示", "超载提示", "重测")));

        // The device switch cell leads to the search screen; picking the device there starts the
        // connection from the weight screen.
        all(screen, BTDeviceSwitchCell.class).get(0).performClick();
        pick(next(screen, WeightBlueToothSearchActivity.class), device);
        // The peer can only accept once the app has opened a GATT client on the device, so the
        // test waits for the shadow device to record one.
        waitFor(FRAME, () -> !shadowOf(device).getBluetoothGatts().isEmpty());
        GattPeer scale = new GattPeer(SERVICE, NOTIFY, WRITE);
        scale.accept(device.getAddress());
        waitFor(FRAME, () -> connected(screen));
        weigh(scale, ruler);
        // BMI is derived from the stable weight and the member's 172 cm: 65.29 / (1.72 × 1.72) =
        // 65.29 / 2.9584 ≈ 22.07.
        assertTrue(texts(screen).containsAll(Arrays.asList("22.07 kg/m^2", "21.5 %", "55.2 %", "48.1 %", "1523 kcal")));

        shownText(screen, "保存").performClick();
        waitFor(FRAME, screen::isFinishing);
        // Every measured field is saved as KEY=value, and the calorie figure is stored as a
        // decimal (1523.0) even though it is shown as 1523.
        assertTrue(saved().containsAll(Arrays.asList("WEIGHT=65.29", "BMI=22.07", "FAT=21.5", "WATER=55.2",
                "MUSCLE=48.1", "BONES=2.9", "CALORIE=1523.0")));
    }

    @Test
    public void withoutTheScaleTheRulerWeightIsSavedWithItsBmi() throws Exception {
        WeightMeasureActivity screen = openCard(home(clinic), 0, WeightMeasureActivity.class);
        waitFor(FRAME, () -> drawn(all(screen, WeightRulerBar.class).get(0)).contains("67.99 KG"));
        // With no scale, only weight and BMI are saved: 67.99 / 2.9584 ≈ 22.98.
        shownText(screen, "保存").performClick();
        waitFor(FRAME, screen::isFinishing);
        // 67.99 kg at 172 cm
        assertEquals(Arrays.asList("WEIGHT=67.99", "BMI=22.98"), saved());
        // Brought back to zero, the ruler still shows its marks from 0 up.
        WeightRulerBar ruler = all(screen, WeightRulerBar.class).get(0);
        // At zero the ruler must still draw its first marks and a 0.00 KG readout, and not an
        // empty scale.
        ruler.setValue(0);
        assertTrue(drawn(ruler).containsAll(Arrays.asList("0", "1", "0.00 KG")));
    }
}
