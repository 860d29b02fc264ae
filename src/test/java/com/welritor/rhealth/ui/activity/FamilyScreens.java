package com.welritor.rhealth.ui.activity;

import static com.welritor.rhealth.testing.Screens.find;
import static com.welritor.rhealth.testing.Screens.line;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welritor.rhealth.xszk.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Taps the family member screens' lists and drop-downs as a person does. */
public final class FamilyScreens {

    private FamilyScreens() {
    }

    /** The text of each row of a list, as its adapter shows it. */
    public static String row(ListView list, int position) {
        return line(list.getAdapter().getView(position, null, list));
    }

    /** Taps the row of a list that shows the given text. */
    public static void tapRow(ListView list, String shown) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (row(list, i).contains(shown + "|")) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + shown);
    }

    /** Taps opener, then the row of the drop-down list that it shows. */
    public static void choose(View opener, int position) {
        opener.performClick();
        ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        list.performItemClick(null, position, position);
    }

    /** Swipes a row of the family list to the left and taps the delete item it reveals. */
    public static void swipeAndDelete(ListView list, int position) {
        ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_MOVE, x - 100, y);
        touch(list, MotionEvent.ACTION_MOVE, x - 300, y);
        touch(list, MotionEvent.ACTION_UP, x - 300, y);
        View menu = row.getChildAt(0);
        assertEquals(View.VISIBLE, menu.getVisibility());
        find(menu, ImageView.class).performClick();
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps the drawer's family row on the main screen and opens the screen it starts. */
    public static FamilyGroupActivity openFamily(MainActivity main) {
        NavigationView drawer = find(main.getWindow().getDecorView(), NavigationView.class);
        tapRow(find(drawer, ListView.class), main.getString(R.string.add_member));
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(FamilyGroupActivity.class, started).setup().get();
    }
}
