/*
 * Drives BleSDK through its callback chain. InitSDK brings up the service, OnInitService calls
 * Connect, the simulated scale accepts, and OnConnectState(true) sends the person's data. The test
 * checks that there is one connect state and that the exact frame was written. It also checks
 * that, of three notified frames, the live and stable ones become measures and the corrupt one is
 * dropped.
 */
package cn.drarebex.ble.sdk.fat;

import static com.welritor.ble.GattPeer.bytes;
import static com.welritor.ble.GattPeer.withChecksum;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.drarebex.ble.sdk.FatMeasure;

import com.welritor.ble.GattPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A body fat scale, driven the way WeightMeasureActivity and TWeightActivity drive it. */
@RunWith(RobolectricTestRunner.class)
public class BleSDKTest {
    private static final String ADDRESS = "00:11:22:33:44:05";
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    @Test
    public void sendsThePersonAndReportsLiveAndStableReadings() {
        final BleSDK sdk = new BleSDK();
        final List<Boolean> states = new ArrayList<>();
        final List<FatMeasure> measures = new ArrayList<>();
        sdk.InitSDK(RuntimeEnvironment.getApplication());
        sdk.setOnInitService(new BleSDK.OnInitService() {
            @Override
            public void OnInitService() {
                // Connecting from this callback makes the connect wait until the service is ready.
                sdk.Connect(ADDRESS);
            }
        });
        sdk.setOnConnectState(new BleSDK.OnConnectState() {
            @Override
            public void OnConnectState(boolean connected) {
                states.add(connected);
                if (connected) {
                    sdk.SendTestFatInfo(172, 34, 1, 1);
                }
            }
        });
        sdk.setOnMeasure(new BleSDK.OnMeasure() {
            @Override
            public void OnMeasure(FatMeasure measure) {
                measures.add(measure);
            }
        });
        GattPeer scale = new GattPeer(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), NOTIFY,
                UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"));
        // The first idle lets the SDK start up and run OnInitService, so Connect is issued before
        // the peer accepts.
        shadowOf(Looper.getMainLooper()).idle();
        scale.accept(ADDRESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, states.size());
        assertTrue(states.get(0));
        // The four values given to SendTestFatInfo appear unchanged after 0xCF, 0x10 and 4. In
        // each frame here the third byte equals the count of values after it: 4, then 3, then 12.
        assertArrayEquals(bytes(withChecksum(0xCF, 0x10, 4, 172, 34, 1, 1)), scale.lastWritten());

        // live 64.8 kg; a corrupt frame; then stable 65.3 kg, fat 21.5 %, water 55.2 %, muscle
        // 48.1 %, bone 2.9 kg, 1523 kcal
        scale.notify(NOTIFY, withChecksum(0xCF, 0xA5, 3, 0x02, 0x88, 0xA0));
        // Same bytes as the live frame, but built without withChecksum and ending in 0. It must
        // yield no measure, which is why three frames give two.
        scale.notify(NOTIFY, 0xCF, 0xA5, 3, 0x02, 0x88, 0xA0, 0);
        scale.notify(NOTIFY, withChecksum(0xCF, 0xA6, 12, 0x02, 0x8D, 0, 215, 0x02, 0x28, 0x01, 0xE1, 0, 29,
                0x05, 0xF3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, measures.size());
        FatMeasure live = measures.get(0);
        // Data type 0 marks a live reading and 1 a stable one, matching isIfStable.
        assertEquals(0, live.getDataType().getValue());
        assertFalse(live.isIfStable());
        assertEquals(648, live.getWeightKg());
        FatMeasure stable = measures.get(1);
        assertEquals(1, stable.getDataType().getValue());
        assertTrue(stable.isIfStable());
        assertEquals(653, stable.getWeightKg());
        // Fractional values are in tenths, as the figures above show: 215 is 21.5 % fat and 29 is
        // 2.9 kg of bone. kcal is a whole number.
        assertEquals(215, stable.getFat());
        assertEquals(552, stable.getHydration());
        assertEquals(481, stable.getMuscle());
        assertEquals(29, stable.getBone());
        assertEquals(1523, stable.getKcal());
    }
}
