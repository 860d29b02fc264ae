package com.welritor.rhealth.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Finds what a person sees on a screen, waits for what comes back from other threads, opens and closes screens. */
public final class Screens {

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private Screens() {
    }

    /** The views of that type in the tree, root first, depth first. */
    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    public static <T extends View> List<T> all(Activity activity, Class<T> type) {
        return all(activity.getWindow().getDecorView(), type);
    }

    /** Those of them that are shown. */
    public static <T extends View> List<T> shown(View root, Class<T> type) {
        List<T> found = all(root, type);
        found.removeIf(view -> !view.isShown());
        return found;
    }

    public static <T extends View> List<T> shown(Activity activity, Class<T> type) {
        return shown(activity.getWindow().getDecorView(), type);
    }

    /** The first view of that type in the tree, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        List<T> found = all(root, type);
        return found.isEmpty() ? null : found.get(0);
    }

    public static <T extends View> T find(Activity activity, Class<T> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

    /** The text view showing exactly text, or null. */
    public static TextView text(View root, String text) {
        return withText(all(root, TextView.class), text);
    }

    /** The shown text view with exactly this text, or null, as a person finds a button by its word. */
    public static TextView shownText(View root, String text) {
        return withText(shown(root, TextView.class), text);
    }

    public static TextView shownText(Activity activity, String text) {
        return shownText(activity.getWindow().getDecorView(), text);
    }

    private static TextView withText(List<TextView> views, String text) {
        for (TextView view : views) {
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        return null;
    }

    /** The texts of the text views visible in the tree (they and each parent up to root), in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() == View.VISIBLE) {
            if (root instanceof TextView) {
                out.add(((TextView) root).getText().toString());
            }
            for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Those texts, each followed by '|'. */
    public static String line(View root) {
        StringBuilder line = new StringBuilder();
        for (String text : texts(root)) {
            line.append(text).append('|');
        }
        return line.toString();
    }

    /**
     * Idles the main looper, its clock moved on by step each round, until value gives something, and
     * returns it: work on other threads comes back meanwhile.
     */
    public static <T> T await(Duration step, Callable<T> value) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!step.isZero()) {
                shadowOf(Looper.getMainLooper()).idleFor(step);
            }
            T found = value.call();
            if (found != null) {
                return found;
            }
            Thread.sleep(10);
        }
        T found = value.call();
        assertNotNull("timed out", found);
        return found;
    }

    /** The same, the clock standing. */
    public static <T> T await(Callable<T> value) throws Exception {
        return await(Duration.ZERO, value);
    }

    public static void waitFor(Duration step, Callable<Boolean> condition) throws Exception {
        await(step, () -> condition.call() ? Boolean.TRUE : null);
    }

    /** Idles the main looper, its clock standing, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(Duration.ZERO, condition);
    }

    /** Waits, letting time pass, until a shown text matches regex, and returns its view. */
    public static TextView await(Activity activity, String regex) throws Exception {
        return await(Duration.ofMillis(100), () -> {
            for (TextView view : shown(activity, TextView.class)) {
                if (view.getText().toString().matches(regex)) {
                    return view;
                }
            }
            return null;
        });
    }

    /** Waits, letting time pass, until the context starts an activity, and returns its intent. */
    public static Intent awaitStarted(ContextWrapper context) throws Exception {
        return await(Duration.ofMillis(100), () -> shadowOf(context).getNextStartedActivity());
    }

    /** Lets page slides (300 ms) finish. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Lets the screen's timers and animations of the next seconds run. */
    public static void pass(int seconds) {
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
}
