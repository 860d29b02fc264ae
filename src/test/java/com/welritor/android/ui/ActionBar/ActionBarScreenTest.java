/*
 * Builds SecretActivity under Robolectric, finds the ActionBar in its content view, and checks how
 * the bar shows itself and routes taps. One test looks for the expected title text and a back
 * image whose tap finishes the activity. The other registers an item-click listener, adds a plain
 * item and an item with one sub item, and follows each tap either to the listener or to the popup
 * that lists the sub items.
 */
package com.welritor.android.ui.ActionBar;

import static com.welritor.rhealth.testing.Screens.find;
import static com.welritor.rhealth.testing.Screens.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welritor.rhealth.ui.activity.SecretActivity;
import com.welritor.rhealth.xszk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A screen built on the framework's bar shows its title, reports its items and closes on back. */
@RunWith(RobolectricTestRunner.class)
public class ActionBarScreenTest {

    /**
     * Looks up the ActionBar among the views under the activity's content view with the shared
     * find helper.
     */
    private static ActionBar barOf(SecretActivity activity) {
        return find(activity.findViewById(android.R.id.content), ActionBar.class);
    }

    @Test
    public void secretScreenShowsItsTitleAndTheBackItemClosesIt() {
        SecretActivity activity = Robolectric.buildActivity(SecretActivity.class).setup().get();
        ActionBar bar = barOf(activity);
        assertNotNull(bar);
        assertNotNull(shownText(bar, "隐私政策"));

        ImageView back = null;
        // The loop overwrites on each match, so the last ImageView among the bar's direct children
        // is taken as the back button.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageView) {
                back = (ImageView) bar.getChildAt(i);
            }
        }
        assertNotNull("the base activity gives every bar a back button", back);
        assertFalse(activity.isFinishing());
        // isFinishing is checked before and after, so the tap itself is shown to start finishing.
        back.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void itemsReportTheirIdsAndAnItemWithSubItemsOpensThemInstead() {
        SecretActivity activity = Robolectric.buildActivity(SecretActivity.class).setup().get();
        ActionBar bar = barOf(activity);
        final List<Integer> clicked = new ArrayList<>();
        bar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                clicked.add(id);
            }
        });
        ActionBarMenu menu = bar.createMenu();
        ActionBarMenuItem done = menu.addItem(1, R.drawable.ic_done);
        ActionBarMenuItem other = menu.addItem(2, R.drawable.ic_ab_other);
        TextView entry = other.addSubItem(7, "entry", 0);

        done.performClick();
        other.performClick();
        assertEquals("an item with sub items reports nothing itself", 1, clicked.size());
        // Robolectric records the latest PopupWindow shown for the application, which gives the
        // test the sub item list without a handle from the menu.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        entry.performClick();
        // Index 1 holds the sub item's id because the plain item's id 1 was recorded first;
        // tapping the entry also closes the popup.
        assertEquals(7, (int) clicked.get(1));
        assertFalse(popup.isShowing());
    }
}
