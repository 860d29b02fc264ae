/*
 * Checks how DeviceCache keeps saved blood-pressure meters, counting deviceSaved notifications to
 * tell when each asynchronous save has finished. The test waits for the cache's first
 * devicesLoaded before saving anything. It then saves meters by address and checks which one is
 * latest for MEASURE_BP. It also checks that saving a known address again adds no row, and that a
 * meter with group and type 0 is left out.
 */
package com.welritor.rhealth.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welritor.android.core.NotificationCenter;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.library.bluetooth.DeviceNotificationCenter;
import com.welritor.rhealth.library.db.entity.DeviceEntity;
import com.welritor.rhealth.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A chosen meter is stored and becomes the latest of its measurement; choosing it again reuses its row. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCacheTest {

    /**
     * Count of deviceSaved notifications received; save() blocks until it changes.
     */
    private int saved;

    private void save(String address) throws Exception {
        // Group 2 and type 201 give a meter the cache keeps, and one for which useContecBLE
        // returns true below.
        save(address, 2, 201);
    }

    private void save(String address, int group, int type) throws Exception {
        int before = saved;
        // The 2 ms pause keeps consecutive entities from being built in the same millisecond.
        Thread.sleep(2);
        DeviceCache.getInstance().saveDevice(new DeviceEntity.Builder("MEASURE_BP").withName("BP meter")
                .withDeviceName("BP-" + address).withDeviceAddress(address).withGroup(group).withType(type).withUserDate().build());
        Screens.waitFor(() -> saved != before);
        // Exactly one notification per save; a count of two would mean a duplicate.
        assertEquals(before + 1, saved);
    }

    @Test
    public void savedDeviceIsTheLatestOfItsKey() throws Exception {
        DBInterface.instance().initDBHelpForUser(RuntimeEnvironment.getApplication(), "zhang");
        final boolean[] loaded = new boolean[1];
        NotificationCenter.NotificationCenterDelegate observer = new NotificationCenter.NotificationCenterDelegate() {
            @Override
            public void didReceivedNotification(int id, Object... args) {
                // Any other id reaching this observer is devicesLoaded, the only other one it is
                // registered for.
                if (id == DeviceNotificationCenter.deviceSaved) {
                    saved++;
                } else {
                    loaded[0] = true;
                }
            }
        };
        NotificationCenter.getInstance().addObserver(observer, DeviceNotificationCenter.devicesLoaded);
        NotificationCenter.getInstance().addObserver(observer, DeviceNotificationCenter.deviceSaved);
        DeviceCache.getInstance();
        // The first load of the cache ends before any save, so it cannot overwrite one.
        for (int i = 0; i < 100 && !loaded[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        save("AA:01");
        save("AA:02");
        assertEquals("AA:02", DeviceCache.getInstance().getLatestDevice("MEASURE_BP").getDeviceAddress());
        save("AA:01");
        assertEquals("AA:01", DeviceCache.getInstance().getLatestDevice("MEASURE_BP").getDeviceAddress());
        // Saving AA:01 again made it the latest without adding a third row.
        assertEquals(2, DeviceCache.getInstance().getDevices("MEASURE_BP").size());
        assertEquals(true, DeviceCache.getInstance().getLatestDevice("MEASURE_BP").useContecBLE());
        // A meter that isn't supported gets group and type 0, and stays out of the cache.
        save("AA:03", 0, 0);
        // The notification still fired for AA:03, yet the latest and the count are unchanged.
        assertEquals("AA:01", DeviceCache.getInstance().getLatestDevice("MEASURE_BP").getDeviceAddress());
        assertEquals(2, DeviceCache.getInstance().getDevices("MEASURE_BP").size());

        // NotificationCenter.getInstance is shared across tests, so the observer is removed to
        // stop it counting later saves.
        NotificationCenter.getInstance().removeObserver(observer, DeviceNotificationCenter.devicesLoaded);
        NotificationCenter.getInstance().removeObserver(observer, DeviceNotificationCenter.deviceSaved);
    }
}
