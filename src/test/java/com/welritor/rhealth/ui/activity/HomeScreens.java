package com.welritor.rhealth.ui.activity;

import static com.welritor.rhealth.testing.Screens.shown;
import static com.welritor.rhealth.testing.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.rhealth.xszk.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Starts the home screen and opens its drawer as a person does. */
public final class HomeScreens {

    /** The clock's step while the home screens' tests wait: their lists lay out their rows on the next frame. */
    public static final Duration FRAME = Duration.ofMillis(20);

    private HomeScreens() {
    }

    /** Starts the home screen and waits for the day view's sync and every card's readings. */
    public static ActivityController<MainActivity> startHome() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) controller.get().findViewById(R.id.refreshLayout);
        waitFor(FRAME, () -> !refresh.isRefreshing());
        settle();
        return controller;
    }

    /** Runs the main looper, frames included, for a while. */
    public static void settle() throws Exception {
        final int[] frames = {0};
        waitFor(FRAME, () -> ++frames[0] >= 20);
    }

    /** Taps the action bar's menu button, which slides the drawer open, and returns the drawer. */
    public static DrawerLayout openDrawer(MainActivity main) {
        ActionBar bar = shown(main, ActionBar.class).get(0);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageView) {
                bar.getChildAt(i).performClick();
            }
        }
        DrawerLayout drawer = shown(main, DrawerLayout.class).get(0);
        slide(drawer);
        return drawer;
    }

    /** The drawer slides as it is drawn; nothing draws here, so its scroll is stepped by hand. */
    public static void slide(DrawerLayout drawer) {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            drawer.computeScroll();
        }
    }
}
