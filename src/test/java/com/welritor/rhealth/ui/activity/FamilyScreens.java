package com.welritor.rhealth.ui.activity;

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
import android.widget.TextView;

import com.welritor.rhealth.xszk.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Finds and taps views as a person does, for the family member screens' tests. */
public final class FamilyScreens {

    private FamilyScreens() {
    }

    /** The first view of that type under root, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every text shown under root, joined by "|". */
    public static String text(View root) {
        if (root instanceof TextView) {
            return ((TextView) root).getText() + "|";
        }
        StringBuilder text = new StringBuilder();
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(text(group.getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** The text view under root that shows exactly this text. */
    public static TextView withText(View root, String shown) {
        if (root instanceof TextView && shown.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = withText(group.getChildAt(i), shown);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of each row of a list, as its adapter shows it. */
    public static String row(ListView list, int position) {
        return text(list.getAdapter().getView(position, null, list));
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
