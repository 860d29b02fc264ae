/*
 * Registers a receiver for the service's measure broadcast, then binds and connects the service to
 * a simulated scale. It checks the date frame the service writes once connected and the one
 * measure it broadcasts after a stable reading.
 */
package cn.drarebex.ble.sdk.grow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import cn.drarebex.ble.sdk.GrowMeasure;

import com.welritor.ble.GattPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The height-and-weight scale service: bound, it sets the scale's date and broadcasts readings. */
@RunWith(RobolectricTestRunner.class)
public class BleGrowConnectServiceTest {
    private static final String ADDRESS = "00:11:22:33:44:07";
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    @Test
    public void setsTheDateAndBroadcastsTheReading() {
        final List<GrowMeasure> measures = new ArrayList<>();
        Context context = RuntimeEnvironment.getApplication();
        // Registered before the service starts so no broadcast can be missed;
        // RECEIVER_NOT_EXPORTED limits it to this app's own broadcasts.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The measure travels as a Serializable extra and is cast back to GrowMeasure.
                measures.add((GrowMeasure) intent.getSerializableExtra("cn.drarebex.ble.sdk.Measure_DATA"));
            }
        }, new IntentFilter("cn.drarebex.ble.sdk.ACTION_Measure_DATA"), Context.RECEIVER_NOT_EXPORTED);
        BleGrowConnectService service = Robolectric.buildService(BleGrowConnectService.class).create().bind().get();
        GattPeer scale = new GattPeer(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), NOTIFY,
                UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"));
        assertTrue(service.initialize());
        assertTrue(service.connect(ADDRESS));
        scale.accept(ADDRESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.ismConnect());

        // Only the date frame's layout is checked, not the date it carries.
        byte[] date = scale.lastWritten();
        assertEquals(9, date.length);
        assertEquals(0x60, date[1]);
        int sum = 0;
        // The last byte is the low 8 bits of the sum of bytes 1 to 7, with the first byte left
        // out. & 0xFF counts each byte as unsigned, so bytes summing to 300 give (byte) 300 = 44.
        for (int i = 1; i < 8; i++) {
            sum += date[i] & 0xFF;
        }
        assertEquals((byte) sum, date[8]);

        // date acknowledged; then 70.0 kg, 175 cm, kg shown, stable
        scale.notify(NOTIFY, 0xFF, 0x60, 0, 0, 0, 0, 0, 0);
        scale.notify(NOTIFY, 0xFF, 0xA5, 0x02, 0xBC, 0x06, 0x07, 0x00, 0xAF, 0x01, 0x00, 0xAA);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, measures.size());
        // Weight is in tenths of a kilogram, 700 for 70.0 kg; height is in whole centimetres.
        assertEquals(700, measures.get(0).getWeightKg());
        assertEquals(175, measures.get(0).getHeightCm());
        assertTrue(measures.get(0).isIfStable());
    }
}
