package com.welritor.rhealth.ui.activity;

import static com.welritor.rhealth.testing.Screens.all;
import static com.welritor.rhealth.testing.Screens.await;
import static com.welritor.rhealth.testing.Screens.next;
import static com.welritor.rhealth.testing.Screens.open;
import static com.welritor.rhealth.testing.Screens.shownText;
import static com.welritor.rhealth.testing.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.device.DeviceCache;
import com.welritor.rhealth.testing.ClinicFixture;
import com.welritor.rhealth.ui.cell.HealthInfoCell;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What a person sees and does on the measuring and device screens, with meters near by. */
public final class MeasureScreens {
    /** The clock's step while the measuring screens' tests wait: their lists lay out on frames. */
    public static final Duration FRAME = Duration.ofMillis(50);

    private MeasureScreens() {
    }

    /** The texts a view draws itself (value grids, rulers), as a person reads them off the screen. */
    public static List<String> drawn(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            out.add(shadow.getDrawnTextEvent(i).text);
        }
        return out;
    }

    /** The health rows in the database, as KEY=VALUE. */
    public static List<String> saved() {
        List<String> rows = new ArrayList<>();
        for (HealthInfoEntity row : DBInterface.instance().openReadableDb().getHealthInfoDao().loadAll()) {
            rows.add(row.getKey() + "=" + row.getValue());
        }
        return rows;
    }

    /** Whether the device row's switch shows the meter connected. */
    public static boolean connected(Activity activity) {
        return all(activity, Switch.class).get(0).isChecked();
    }

    /**
     * Signs a new user in with their own member and opens the home screen. The device cache lives as
     * long as the process, so the devices that earlier tests chose are dropped first.
     */
    public static MainActivity home(ClinicFixture clinic) throws Exception {
        Field cache = DeviceCache.class.getDeclaredField("instance");
        cache.setAccessible(true);
        cache.set(null, null);
        clinic.signInWithOwnMember();
        return open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Today's card of the type (0 weight, 1 blood pressure, 2 glucose) on the home screen. */
    public static HealthInfoCell card(MainActivity main, final int type) throws Exception {
        return await(FRAME, () -> {
            HealthInfoCell card = null;
            for (HealthInfoCell cell : all(main, HealthInfoCell.class)) {
                if (cell.getType() == type) {
                    card = cell;
                }
            }
            return card;
        });
    }

    /** Taps today's card of the type and opens the screen it starts. */
    public static <T extends Activity> T openCard(MainActivity main, int type, Class<T> screen) throws Exception {
        HealthInfoCell card = card(main, type);
        ListView list = (ListView) card.getParent();
        list.performItemClick(card, list.getPositionForView(card), 0);
        return next(main, screen);
    }

    /** Taps an entry of the home screen's overflow menu. */
    public static void menu(MainActivity main, String entry) {
        all(main, ActionBarMenuItem.class).get(0).performClick();
        shownText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), entry).performClick();
    }

    /** A meter near by, with Bluetooth on. */
    public static BluetoothDevice meter(String address, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** The meters advertise themselves to the scans that a screen started. */
    public static void advertise(byte[] record, BluetoothDevice... meters) throws Exception {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        waitFor(FRAME, () -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            for (BluetoothDevice meter : meters) {
                scan.onLeScan(meter, -50, record);
            }
        }
    }

    /** The search screen's scan finds the meters; a person taps the first row. */
    public static void pick(Activity search, BluetoothDevice... meters) throws Exception {
        advertise(new byte[0], meters);
        final ListView list = all(search, ListView.class).get(0);
        waitFor(FRAME, () -> list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
    }
}
