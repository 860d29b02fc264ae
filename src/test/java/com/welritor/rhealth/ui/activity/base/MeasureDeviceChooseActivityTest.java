/*
 * Checks the generic saved-device chooser through ScaleChooser, a minimal subclass whose device
 * kind comes from an intent extra. Each activity is built with that key, and rows renders the list
 * adapter's rows as text. The first case saves one device under the key through DeviceCache and
 * expects it above a search row. The second uses a key with no devices and follows the Bluetooth
 * enable request through to an LE scan that stops after 20 seconds.
 */
package com.welritor.rhealth.ui.activity.base;

import static com.welritor.rhealth.testing.Screens.all;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.rhealth.device.DeviceCache;
import com.welritor.rhealth.library.db.entity.DeviceEntity;
import com.welritor.rhealth.testing.ClinicFixture;
import com.welritor.rhealth.testing.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Nothing in the app extends this screen yet; a measuring screen would, naming the kind of device it
 * lists and setting Bluetooth up as the other device screens do.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureDeviceChooseActivityTest {

    @Rule
    public ClinicFixture clinic = new ClinicFixture();

    /**
     * The smallest concrete chooser: it sets Bluetooth up right after the base onCreate, and the
     * device kind it queries is whatever "key" the intent carries.
     */
    public static class ScaleChooser extends MeasureDeviceChooseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Called after super.onCreate so the base screen exists before Bluetooth setup can ask
            // to turn the adapter on.
            initBluetooth();
        }

        @Override
        protected String getQueryKey() {
            // Reading the key from the intent lets one subclass stand for any device kind; a
            // missing extra yields null.
            return getIntent().getStringExtra("key");
        }
    }

    /** The rows the device list shows, each as its texts. */
    private static List<String> rows(Activity activity) throws Exception {
        final ListView list = all(activity.findViewById(android.R.id.content), ListView.class).get(0);
        // The adapter is set asynchronously, so reading rows before it exists would fail on a null
        // adapter.
        Screens.waitFor(() -> list.getAdapter() != null);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder();
            // Each row is inflated fresh with a null convert view, and its texts are joined with
            // single spaces, e.g. "体脂秤 00:11:22:33:44:55".
            for (TextView text : all(list.getAdapter().getView(i, null, list), TextView.class)) {
                row.append(text.getText()).append(' ');
            }
            out.add(row.toString().trim());
        }
        return out;
    }

    private ActivityController<ScaleChooser> open(String key) {
        Intent intent = new Intent().putExtra("key", key);
        // setup() runs the activity through create, start and resume, so the list and the
        // Bluetooth request exist when this returns.
        return Robolectric.buildActivity(ScaleChooser.class, intent).setup();
    }

    @Test
    public void listsTheSavedDevicesOrSearchesOnceBluetoothIsOn() throws Exception {
        clinic.signInWithOwnMember();
        DeviceCache.getInstance().saveDevice(new DeviceEntity.Builder("TEST_SCALE").withName("体脂秤").withDeviceName("SCALE-1")
                .withDeviceAddress("00:11:22:33:44:55").withGroup(3).withType(301).withUserDate().build());
        // Saving goes through the cache asynchronously, so the chooser is opened only once the
        // device can be read back under the key.
        Screens.waitFor(() -> !DeviceCache.getInstance().getDevices("TEST_SCALE").isEmpty());
        // A known device is listed by its name and address, followed by the row that offers a new
        // search.
        assertEquals("[体脂秤 00:11:22:33:44:55, 点击搜索新设备...]", rows(open("TEST_SCALE").get()).toString());

        // Nothing saved: the search row, and a request to turn Bluetooth on before scanning.
        ActivityController<ScaleChooser> controller = open("TEST_NONE");
        ScaleChooser chooser = controller.get();
        assertEquals("[重新搜索新设备...]", rows(chooser).toString());
        // With no saved devices and Bluetooth off, the chooser asks the system to enable it for a
        // result instead of scanning straight away.
        Intent request = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The adapter is switched on before the result is delivered, since the scan that follows
        // an OK result needs an enabled adapter.
        shadowOf(chooser).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        // The scan runs for 20 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // After 20 seconds the scan callback has been removed, so the scan is not left running.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // Destroying the controller ends the activity this test started.
        controller.destroy();
    }
}
