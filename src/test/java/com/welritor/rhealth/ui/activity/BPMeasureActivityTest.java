/*
 * Runs the blood pressure screen under Robolectric in three ways: values typed in by hand, a
 * Bioland meter over GATT, and a Contec meter over serial. In each case it checks what the screen
 * saves, as "KEY=value" rows from saved(). Each test opens the screen from home's card 1 through
 * the MeasureScreens helpers and closes everything afterwards. typeIn and choose stand in for the
 * input and search screens that the measure screen starts. handOverRecords and sendRecords play
 * the serial meter's side of its exchange, frame by frame, so each step of the handshake is
 * checked in order.
 */
package com.welritor.rhealth.ui.activity;

import static com.welritor.ble.core.SerialMeter.frame;
import static com.welritor.rhealth.testing.Screens.*;
import static com.welritor.rhealth.ui.activity.MeasureScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.NumberPicker;

import com.welritor.ble.GattPeer;
import com.welritor.ble.core.SerialMeter;
import com.welritor.ble.protocol.BloodPressureManager;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.library.ui.cell.BTDeviceSwitchCell;
import com.welritor.rhealth.library.ui.cell.CaptionValueGridCell;
import com.welritor.rhealth.sync.SyncManager;
import com.welritor.rhealth.testing.ClinicFixture;
import com.welritor.rhealth.ui.cell.HealthInfoCell;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/** Blood pressure measured by hand, with a Bioland meter over GATT and a Contec 08A over serial. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class BPMeasureActivityTest {
    /**
     * Third UUID the GattPeer is built with, next to BloodPressureManager's service and
     * characteristic; it is used nowhere else here.
     */
    private static final UUID COMMAND = UUID.fromString("00001001-0000-1000-8000-00805f9b34fb");

    /**
     * A new fixture for each test; home(clinic) builds the home screen from it.
     */
    @Rule
    public ClinicFixture clinic = new ClinicFixture();

    /**
     * Runs after every test, so screens left open by one test are closed before the next one
     * starts.
     */
    @After
    public void close() {
        closeAll();
    }

    /** Types the values into the input screen that the manual button opens, and comes back. */
    private static void typeIn(BPMeasureActivity bp, int... values) {
        // The manual button starts InputValueActivity for a result, so its intent is taken from
        // the shadow and the screen is built here.
        shownText(bp, "手动输入").performClick();
        ShadowActivity.IntentForResult input = shadowOf(bp).getNextStartedActivityForResult();
        InputValueActivity screen = open(InputValueActivity.class, input.intent);
        List<NumberPicker> pickers = all(screen, NumberPicker.class);
        // Values go to the pickers in order. With 132, 86, 71 they become systolic, diastolic and
        // pulse, as the SBP, DBP and PULSE rows show later. Passing only 80, 90 leaves the third
        // picker as it was.
        for (int i = 0; i < values.length; i++) {
            pickers.get(i).setValue(values[i]);
        }
        shownText(screen, "完成").performClick();
        // The input screen's code and intent are handed back to the measure screen, which takes
        // the typed values from them.
        shadowOf(bp).receiveResult(input.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The device row opens the search screen, where the meter is picked. */
    private static void choose(BPMeasureActivity bp, BluetoothDevice... meters) throws Exception {
        // Waits for the fixture's member name, which shows that the screen has loaded before its
        // device row is tapped.
        waitFor(FRAME, () -> texts(bp).contains(ClinicFixture.NAME));
        all(bp, BTDeviceSwitchCell.class).get(0).performClick();
        BPBlueToothSearchActivity search = next(bp, BPBlueToothSearchActivity.class);
        // Every meter is offered to the search. The last one is the one the screen should end up
        // on, so its name is the one awaited below; in the Bioland test the headset comes first
        // and the Bioland meter last.
        pick(search, meters);
        // Picking a meter has to close the search screen.
        assertTrue(search.isFinishing());
        String name = meters[meters.length - 1].getName();
        waitFor(FRAME, () -> texts(bp).contains(name));
    }

    @Test
    public void aReadingTypedInIsSavedSyncedAndShownOnTheDayCard() throws Exception {
        MainActivity main = home(clinic);
        BPMeasureActivity bp = openCard(main, 1, BPMeasureActivity.class);
        waitFor(FRAME, () -> texts(bp).contains(ClinicFixture.NAME));
        // Systolic 132, diastolic 86, pulse 71.
        typeIn(bp, 132, 86, 71);
        shownText(bp, "保存").performClick();
        waitFor(FRAME, bp::isFinishing);
        List<String> rows = saved();
        // One row for each of the three values.
        assertEquals(3, rows.size());
        assertTrue(rows.containsAll(Arrays.asList("SBP=132", "DBP=86", "PULSE=71")));
        // The server took the rows and answered them back, which moves the sync mark on.
        waitFor(FRAME, () -> SyncManager.getInstance().getSyncEntity("sync_health_data").getUpdated() > 0);
        // Card 1 is the same card the test opened the screen from.
        HealthInfoCell card = card(main, 1);
        waitFor(FRAME, () -> texts(card).contains(" 132") && texts(card).contains(" 86"));
    }

    @Test
    public void aSystolicBelowTheDiastolicIsNotSaved() throws Exception {
        BPMeasureActivity bp = openCard(home(clinic), 1, BPMeasureActivity.class);
        waitFor(FRAME, () -> texts(bp).contains(ClinicFixture.NAME));
        // Systolic 80 is below diastolic 90.
        typeIn(bp, 80, 90);
        shownText(bp, "保存").performClick();
        // The refusal comes as a toast straight from the click.
        assertEquals("收缩压不能小于舒张压！", ShadowToast.getTextOfLatestToast());
        // One more second passes, so a save that was delayed would have finished before the checks
        // below.
        pass(1);
        assertFalse(bp.isFinishing());
        assertTrue(saved().isEmpty());
    }

    @Test
    public void aBiolandMeterIsPickedStartedAndItsResultSaved() throws Exception {
        BPMeasureActivity bp = openCard(home(clinic), 1, BPMeasureActivity.class);
        BluetoothDevice meter = meter("00:11:22:33:44:01", "Bioland-BPM");
        choose(bp, meter("00:11:22:33:44:09", "Headset"), meter);
        // Waits until the screen has opened a GATT connection to the picked meter.
        waitFor(FRAME, () -> !shadowOf(meter).getBluetoothGatts().isEmpty());
        GattPeer peer = new GattPeer(BloodPressureManager.SERVICE_UUID, BloodPressureManager.CHARACTERISTIC_UUID, COMMAND);
        peer.accept(meter.getAddress());
        // Writes stay unanswered until the test answers them, so each resend can be counted.
        peer.answerWritesLater();
        waitFor(FRAME, () -> connected(bp));

        shownText(bp, "开始测量").performClick();
        // The start tap writes a command whose third byte is 5.
        assertEquals(5, peer.lastWritten()[2]);
        // Each answered write makes the screen send the start command again.
        peer.answerWrite();
        // After one answer, exactly one new write waits, and it carries the same byte.
        assertEquals(1, peer.unansweredWrites());
        assertEquals(5, peer.lastWritten()[2]);
        // Tapping the button while it shows that a measurement is running only shows a toast.
        shownText(bp, "正在测量...").performClick();
        assertEquals("测量中，请等待测量结果", ShadowToast.getTextOfLatestToast());

        // 2024-03-15 10:30, systolic 135, diastolic 85, pulse 72
        peer.notify(BloodPressureManager.CHARACTERISTIC_UUID, 0x55, 0x0C, 0x03, 24, 3, 15, 10, 30, 135, 0, 85, 72);
        // The notification both ends the measurement and tells the person to save.
        assertEquals("测量完毕，请保存数据", ShadowToast.getTextOfLatestToast());
        shownText(bp, "保存").performClick();
        waitFor(FRAME, bp::isFinishing);
        List<String> rows = saved();
        assertEquals(3, rows.size());
        // The saved rows hold the values from the notification: 135, 85 and 72.
        assertTrue(rows.containsAll(Arrays.asList("SBP=135", "DBP=85", "PULSE=72")));
    }

    /** The Contec meter answers the handshake, then hands over its records. */
    private static void handOverRecords(BPMeasureActivity bp, SerialMeter serial) throws Exception {
        // Every frame in both directions starts with 0xAA.
        int start = 0xAA;
        // The second byte of each frame the screen writes must be, in turn, 0x01, 0x02 and 0x04.
        // The meter answers the first two with 'H' frames.
        assertEquals(0x01, serial.read(start)[1]);
        serial.send(frame(start, 'H', 0));
        assertEquals(0x02, serial.read(start)[1]);
        serial.send(frame(start, 'H'));
        assertEquals(0x04, serial.read(start)[1]);
        sendRecords(bp, serial);
    }

    /** The meter sends its two stored records, and the screen offers to sync them. */
    private static void sendRecords(BPMeasureActivity bp, SerialMeter serial) throws Exception {
        int start = 0xAA;
        // 2024-03-15 10:30:05 135/85, pulse 72, mean 100; 2024-03-16 08:05 118/76
        serial.send(frame(start, 'F', 2, 1, 0, 135, 85, 72, 100, 24, 3, 15, 10, 30, 5),
                frame(start, 'F', 2, 2, 0, 118, 76, 64, 90, 24, 3, 16, 8, 5, 0));
        // Once both records arrive, the screen writes a frame whose second byte is 0x05.
        assertEquals(0x05, serial.read(start)[1]);
        waitFor(FRAME, () -> connected(bp) && texts(bp).contains("同步数据"));
    }

    @Test
    public void aContecMeterHandsOverItsRecordsWhichAreAllSaved() throws Exception {
        BPMeasureActivity bp = openCard(home(clinic), 1, BPMeasureActivity.class);
        BluetoothDevice meter = meter("00:11:22:33:44:02", "NIBP03");
        SerialMeter serial = new SerialMeter(meter);
        choose(bp, meter);
        handOverRecords(bp, serial);

        shownText(bp, "同步数据").performClick();
        assertEquals("数据同步完毕，血压计自动断开连接", ShadowToast.getTextOfLatestToast());
        // The first grid cell shows the last record received: 118, 76, 64 and 90 from the second
        // frame.
        View grid = all(bp, CaptionValueGridCell.class).get(0);
        waitFor(FRAME, () -> drawn(grid).containsAll(Arrays.asList("118", "76", "64", "90")));
        shownText(bp, "保存").performClick();
        waitFor(FRAME, bp::isFinishing);
        List<String> rows = saved();
        // Eight rows: two records, each with SBP, DBP, PULSE and MBP.
        assertEquals(8, rows.size());
        assertTrue(rows.containsAll(Arrays.asList("SBP=135", "MBP=100", "SBP=118", "DBP=76", "PULSE=64", "MBP=90")));
        // Each record keeps the time the meter took it.
        Set<String> taken = new HashSet<>();
        for (HealthInfoEntity row : DBInterface.instance().openReadableDb().getHealthInfoDao().loadAll()) {
            // The created date is kept in seconds, so it is multiplied by 1000 for the formatter.
            // It is then compared to the minute carried in each frame.
            taken.add(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(row.getCreatedate() * 1000L));
        }
        assertEquals(new HashSet<>(Arrays.asList("2024-03-15 10:30", "2024-03-16 08:05")), taken);
    }

    @Test
    public void aContecMeterSyncedAgainHasEachRecordSavedOnce() throws Exception {
        BPMeasureActivity bp = openCard(home(clinic), 1, BPMeasureActivity.class);
        BluetoothDevice meter = meter("00:11:22:33:44:02", "NIBP03");
        SerialMeter serial = new SerialMeter(meter);
        choose(bp, meter);
        handOverRecords(bp, serial);
        shownText(bp, "同步数据").performClick();
        // The meter sends the same records once more, and they are synced again.
        sendRecords(bp, serial);
        shownText(bp, "同步数据").performClick();
        shownText(bp, "保存").performClick();
        waitFor(FRAME, bp::isFinishing);
        // Still eight rows, because records already saved are not saved again.
        assertEquals(8, saved().size());
    }
}
