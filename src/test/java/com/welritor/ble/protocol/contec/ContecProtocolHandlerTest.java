/*
 * Feeds ContecProtocolHandler, connected through BleConnector, a scripted exchange from a
 * SerialMeter whose frames start with 0xAA. The test alternates between reading the app's frame
 * and answering it: the app sends commands 0x01 to 0x05, and the meter answers with character
 * commands. Only onResult is recorded, in a one-element array that Screens.await polls, and the
 * two record frames sent in one burst must come back as two MeasureRecords with their values and
 * save dates.
 */
package com.welritor.ble.protocol.contec;

import static com.welritor.ble.core.SerialMeter.frame;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.welritor.ble.core.BleConnector;
import com.welritor.ble.core.SerialMeter;
import com.welritor.ble.model.MeasureRecord;
import com.welritor.rhealth.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

/** A Contec 08A blood pressure meter handing over its records, as BPMeasureActivity connects it. */
@RunWith(RobolectricTestRunner.class)
public class ContecProtocolHandlerTest {
    private static final int START = 0xAA;

    @Test
    public void downloadsTheStoredRecords() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:02");
        SerialMeter meter = new SerialMeter(device);
        final Object[] result = new Object[1];
        BleConnector connector = new BleConnector(context);
        connector.prepare();
        connector.connect(new ContecProtocolHandler(context, device, new ContecProtocolHandler.ResultCallback() {
            @Override
            public void onResult(Object records) {
                result[0] = records;
            }

            @Override
            public void onBusyChanged(boolean busy) {
            }

            @Override
            public void onMessage(String message) {
            }
        }));

        assertEquals(0x01, meter.read(START)[1]);
        // Commands here are characters widened to int, so 'H' goes out as its character code.
        meter.send(frame(START, 'H', 0));
        assertEquals(0x02, meter.read(START)[1]);
        meter.send(frame(START, '0'));
        byte[] time = meter.read(START);
        assertEquals(0x03, time[1]);
        assertEquals(6, time[2]);
        meter.send(frame(START, 'H'));
        assertEquals(0x04, meter.read(START)[1]);
        // In each record frame 135, 85, 72 and 100 come out as SBP, DBP, PULSE and MBP, and the
        // last six payload bytes as the save date with unpadded fields.
        meter.send(frame(START, 'F', 2, 1, 0, 135, 85, 72, 100, 24, 3, 15, 10, 30, 5),
                frame(START, 'F', 2, 2, 0, 118, 76, 64, 90, 24, 3, 16, 8, 5, 0));
        // The app acknowledges the records with command 0x05 before the result is delivered.
        assertEquals(0x05, meter.read(START)[1]);

        @SuppressWarnings("unchecked")
        List<MeasureRecord> records = (List<MeasureRecord>) Screens.await(new Callable<Object>() {
            @Override
            public Object call() {
                return result[0];
            }
        });
        // Disconnecting before the asserts releases the link even when a check below fails.
        connector.disconnect();
        assertEquals(2, records.size());
        assertEquals("135", records.get(0).getValue("SBP"));
        assertEquals("85", records.get(0).getValue("DBP"));
        assertEquals("72", records.get(0).getValue("PULSE"));
        assertEquals("100", records.get(0).getValue("MBP"));
        assertEquals("2024-3-15 10:30:5", records.get(0).getSaveDate());
        assertEquals("118", records.get(1).getValue("SBP"));
        assertEquals("2024-3-16 8:5:0", records.get(1).getSaveDate());
    }
}
