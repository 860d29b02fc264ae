/*
 * Checks the three SendContent kinds: AddAllSendUnit fills the unit list in a fixed order, and
 * GetSendUnit builds the one unit for a code, appends it and returns it. Units are compared by
 * simple class name. Each by-code run uses a fresh instance, so its list holds only the units it
 * asked for. Two kinds give a different order by code than in the full list, so both orders are
 * pinned.
 */
package com.evrovan.bluetooth.output.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.evrovan.bluetooth.output.unit.SendAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scanner's settings, functions and reads: all units in their order, or one unit by its code. */
@RunWith(RobolectricTestRunner.class)
public class SendContentTest {

    /**
     * The Robolectric application supplies the Context each SendContent constructor takes.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Joins the units' simple class names with single spaces and trims the trailing one.
     */
    private static String names(Iterable<SendAdapter> units) {
        StringBuilder out = new StringBuilder();
        for (SendAdapter unit : units) {
            out.append(unit.getClass().getSimpleName()).append(' ');
        }
        return out.toString().trim();
    }

    /** Asks for each code in turn; each call appends the unit it returns. */
    private static String byCode(SendContent content, int... codes) {
        StringBuilder out = new StringBuilder();
        for (int code : codes) {
            SendAdapter unit = content.GetSendUnit(code);
            // The returned unit must be the same object as the list's last entry, so each code
            // both appends and returns its unit.
            assertSame(unit, content.getSendUnitList().get(content.getSendUnitList().size() - 1));
            out.append(unit.getClass().getSimpleName()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void eachContentBuildsAllItsUnitsOrOneByCode() {
        SendContent config = new SendContentConfig(context);
        config.AddAllSendUnit();
        assertEquals("BluetoothNameSPP BluetoothNameHID PreambleCharacter PostambleCharacter TriggerMode TTR NoDecodeTimeOut"
                + " NoReadOutput DecodesBeforeOutput Buzzer LED OutputMode SleepTime Volume Code39 Code128 Codabar"
                + " Interleaved2of5 UPCEAN", names(config.getSendUnitList()));
        // By code, the config units come in another order: 1001 builds SleepTime, 13th in the full
        // list, and 1002 builds BluetoothNameSPP.
        assertEquals("SleepTime BluetoothNameSPP BluetoothNameHID PostambleCharacter PreambleCharacter OutputMode LED Buzzer"
                + " NoReadOutput TriggerMode NoDecodeTimeOut TTR DecodesBeforeOutput Volume Code39 Code128 Codabar"
                + " Interleaved2of5 UPCEAN", byCode(new SendContentConfig(context), 1001, 1002, 1003, 1004, 1005, 1006, 1007,
                1008, 1009, 1010, 1011, 1012, 1013, 1014, 1100, 1101, 1102, 1103, 1104));

        SendContent function = new SendContentFunction(context);
        function.AddAllSendUnit();
        assertEquals("SendStartScaner SendCloseSleep SendOpenRead SendCloseRead SendDefaultSetting SendChargeFast SendChargeNormal",
                names(function.getSendUnitList()));
        // Codes 13 and 14 build SendCloseRead and SendOpenRead, the reverse of their order in the
        // full list.
        assertEquals("SendStartScaner SendCloseSleep SendCloseRead SendOpenRead SendDefaultSetting SendChargeFast SendChargeNormal",
                byCode(new SendContentFunction(context), 11, 12, 13, 14, 15, 16, 17));

        SendContent read = new SendContentRead(context);
        read.AddAllSendUnit();
        assertEquals("SendArithmetic SendScanerID ReadBattery ReadVersion ReadChargeState", names(read.getSendUnitList()));
        // The read units come in the same order either way, for codes 101 to 105.
        assertEquals("SendArithmetic SendScanerID ReadBattery ReadVersion ReadChargeState", byCode(new SendContentRead(context), 101, 102, 103, 104, 105));

        // An unknown code builds nothing and hands back the unit built last.
        SendAdapter last = read.GetSendUnit(999);
        assertSame(read.getSendUnitList().get(4), last);
        assertEquals(5, read.getSendUnitList().size());
    }
}
