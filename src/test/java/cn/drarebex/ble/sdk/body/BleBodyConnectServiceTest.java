/*
 * Binds the body scale service under Robolectric, records its display states and measures through
 * its two callbacks, and connects it to a simulated GATT peer. The test checks that the first
 * state is the connect result and that notifications were switched on at the peer. It also checks
 * that, of three weight frames, only two become measures: moving first, then stable.
 */
package cn.drarebex.ble.sdk.body;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;
import android.os.Looper;

import cn.drarebex.ble.sdk.BodyMeasure;

import com.welritor.ble.GattPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The body scale service, bound, connected and fed the weight frames a scale sends. */
@RunWith(RobolectricTestRunner.class)
public class BleBodyConnectServiceTest {
    private static final String ADDRESS = "00:11:22:33:44:06";
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    @Test
    public void connectsAndReportsTheWeight() {
        // create().bind() runs the service lifecycle up to a bound state, so initialize and
        // connect act on a started service.
        BleBodyConnectService service = Robolectric.buildService(BleBodyConnectService.class).create().bind().get();
        final List<String> states = new ArrayList<>();
        final List<Integer> weights = new ArrayList<>();
        final List<Boolean> stable = new ArrayList<>();
        service.setOnDisplayDATA(new BleBodyConnectService.OnDisplayDATA() {
            @Override
            public void OnDisplayDATA(String state) {
                states.add(state);
            }
        });
        service.setOnMeasureDATA(new BleBodyConnectService.OnMeasureDATA() {
            @Override
            public void OnMeasureDATA(BodyMeasure measure) {
                weights.add(measure.getWeightKg());
                stable.add(measure.isIfStable());
            }
        });
        GattPeer scale = new GattPeer(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), NOTIFY,
                UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"));
        assertTrue(service.initialize());
        // connect only starts the link; it completes when the peer accepts this address. Idling
        // the main looper then runs whatever the service posted there before the states are read.
        assertTrue(service.connect(ADDRESS));
        scale.accept(ADDRESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("result-status-connect", states.get(0));
        assertTrue(service.ismConnect());
        // Reading the descriptor back on the peer shows the service wrote
        // ENABLE_NOTIFICATION_VALUE to the notify characteristic's GattPeer.CONFIG descriptor.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                scale.characteristic(NOTIFY).getDescriptor(GattPeer.CONFIG).getValue());

        // 70.0 kg / 154.3 lb, first moving (A0), then stable (AA); a frame of another kind is left out
        scale.notify(NOTIFY, 0xFF, 0xA5, 0x02, 0xBC, 0x06, 0x07, 0xA0, 0x00);
        // Only frames with 0xA5 as the second byte become measures. The 0xA6 frame is dropped, so
        // entry 1 comes from the last frame.
        scale.notify(NOTIFY, 0xFF, 0xA6, 0x02, 0xBC, 0x06, 0x07, 0xAA, 0x00);
        scale.notify(NOTIFY, 0xFF, 0xA5, 0x02, 0xBC, 0x06, 0x07, 0xAA, 0x00);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, weights.size());
        // Weight is in tenths of a kilogram: 700 is 70.0 kg.
        assertEquals(700, (int) weights.get(1));
        assertFalse(stable.get(0));
        assertTrue(stable.get(1));
    }
}
