/*
 * Drives CmssxtDevice through BleConnector against a SerialMeter that plays the meter over
 * Robolectric's socket shadow. Each test reads the frame the app writes and answers it, in the
 * order the exchange needs: identify, set the time, count records, fetch them. Listener calls land
 * in one-element arrays that Screens.await polls until a result or message appears.
 */
package com.welritor.ble.cmssxt;

import static com.welritor.ble.core.SerialMeter.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.welritor.ble.core.BleConnector;
import com.welritor.ble.core.SerialMeter;
import com.welritor.ble.model.MeasureRecord;
import com.welritor.rhealth.testing.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

/** A Contec glucose meter on the serial link, as GluMeasureActivity connects it. */
@RunWith(RobolectricTestRunner.class)
public class CmssxtDeviceTest {
    /**
     * Start byte of every frame in this exchange; read checks it and the checksum on each frame
     * the app writes.
     */
    private static final int START = 0xBB;
    private Context context;
    private BluetoothDevice device;
    private SerialMeter meter;
    /**
     * One-element arrays let the anonymous listener store values that the test methods then read.
     */
    private final Object[] result = new Object[1];
    private final String[] message = new String[1];
    private final CmssxtDevice.CmssxtListener listener = new CmssxtDevice.CmssxtListener() {
        @Override
        public void onResult(Object records) {
            result[0] = records;
        }

        @Override
        public void onBusyChanged(boolean busy) {
        }

        @Override
        public void onMessage(String text) {
            message[0] = text;
        }
    };

    private final Callable<Object> reported = new Callable<Object>() {
        @Override
        public Object call() {
            return message[0];
        }
    };

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:03");
        // Built per test on the same device the app connects to, so the meter sees the app's
        // socket traffic.
        meter = new SerialMeter(device);
    }

    @Test
    public void downloadsTheRecordsAndReportsTheMeterLeaving() throws Exception {
        BleConnector connector = new BleConnector(context);
        connector.prepare();
        connector.connect(new CmssxtDevice(context, device, listener));

        // Index 1 of a frame is its command byte; the app opens with command 0x01.
        assertEquals(0x01, meter.read(START)[1]);
        // ID 0x1187, protocol version 2: the meter keeps seconds
        meter.send(frame(START, 0x81, 0x11, 0x87, 2));
        byte[] time = meter.read(START);
        assertEquals(0x03, time[1]);
        // Index 2 is the payload length, so the time frame carries six payload bytes.
        assertEquals(6, time[2]);
        // Both answers go out in one write, so the app has to split two frames out of one burst.
        meter.send(frame(START, 0x82, 0), frame(START, 0x83, 0, 2));
        assertEquals(0x04, meter.read(START)[1]);
        // The last payload byte of each record is shown divided by ten: 56 becomes 5.6 and 72
        // becomes 7.2.
        meter.send(frame(START, 0x84, 0, 2, 0, 1, 24, 3, 15, 7, 45, 0, 56),
                frame(START, 0x84, 0, 2, 0, 2, 24, 3, 15, 19, 5, 0, 72));

        @SuppressWarnings("unchecked")
        List<MeasureRecord> records = (List<MeasureRecord>) Screens.await(new Callable<Object>() {
            @Override
            public Object call() {
                return result[0];
            }
        });
        assertEquals(2, records.size());
        assertEquals("5.6", records.get(0).getValue("GLU"));
        assertEquals("03-15 07:45", records.get(0).getSaveDate());
        assertEquals("7.2", records.get(1).getValue("GLU"));

        // The meter switching off is reported, so that the screen tries again later.
        meter.hangUp();
        // Only the message's fixed prefix is matched, as more text may follow it.
        assertTrue(((String) Screens.await(reported)).startsWith("连接已断开"));
        connector.disconnect();
    }

    @Test
    public void aMeterWithoutRecordsSaysSo() throws Exception {
        BleConnector connector = new BleConnector(context);
        connector.prepare();
        connector.connect(new CmssxtDevice(context, device, listener));

        assertEquals(0x01, meter.read(START)[1]);
        meter.send(frame(START, 0x81, 0x11, 0x87, 2));
        meter.read(START);
        // time set, no records stored
        meter.send(frame(START, 0x82, 0), frame(START, 0x83, 0, 0));
        assertEquals("无数据", Screens.await(reported));
        connector.disconnect();
    }

    @Test
    public void aFailedConnectionIsReported() throws Exception {
        // Set before connect, so the first connection attempt fails and its message follows the
        // fixed prefix.
        meter.refuse("refused");
        BleConnector connector = new BleConnector(context);
        connector.connect(new CmssxtDevice(context, device, listener));
        assertEquals("连接失败: refused", Screens.await(reported));
    }
}
