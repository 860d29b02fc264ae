package com.welritor.rhealth.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.device.DeviceCache;
import com.welritor.rhealth.testing.ClinicFixture;
import com.welritor.rhealth.ui.cell.HealthInfoCell;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What a person sees and does on the measuring and device screens, with meters near by. */
public final class MeasureScreens {
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private MeasureScreens() {
    }

    public static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(view, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view)) {
            into.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
    }

    public static <T extends View> List<T> all(Activity activity, Class<T> type) {
        return all(activity.getWindow().getDecorView(), type);
    }

    /** The shown text view with exactly this text, as a person finds a button by its word. */
    public static TextView text(View root, String text) {
        for (TextView view : all(root, TextView.class)) {
            if (view.isShown() && text.equals(view.getText().toString())) {
                return view;
            }
        }
        throw new AssertionError("no \"" + text + "\" shown in " + texts(root));
    }

    public static TextView text(Activity activity, String text) {
        return text(activity.getWindow().getDecorView(), text);
    }

    /** The texts shown inside the view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        for (TextView text : all(view, TextView.class)) {
            if (text.isShown()) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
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

    /** Runs the main looper, its clock moving on (lists lay out on frames), until the condition holds. */
    public static void waitFor(final Callable<Boolean> condition) throws Exception {
        ClinicFixture.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    /** Lets the screen's timers and animations of the next seconds run. */
    public static void pass(int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Starts a screen as the system does, to be closed by {@link #closeAll()}. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Opens the screen that the activity started last, checking which it is. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** Closes the screens of a test; left open they would answer the next test's notifications. */
    public static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        opened.clear();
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
        final HealthInfoCell[] card = new HealthInfoCell[1];
        waitFor(() -> {
            for (HealthInfoCell cell : all(main, HealthInfoCell.class)) {
                if (cell.getType() == type) {
                    card[0] = cell;
                }
            }
            return card[0] != null;
        });
        return card[0];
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
        text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), entry).performClick();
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
        waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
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
        waitFor(() -> list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
    }
}
