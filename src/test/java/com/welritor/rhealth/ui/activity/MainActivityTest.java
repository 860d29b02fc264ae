/*
 * One long walk through the home screen with PinnedWeek making today a Wednesday. It checks the
 * action bar's date, the week tabs, each drawer row's target screen and curve type, the overflow
 * menu's two items, and leaving by back. Every step uses the same MainActivity, so the order
 * matters: the drawer is opened before its rows are tapped, and back first closes it before the
 * two exit presses.
 */
package com.welritor.rhealth.ui.activity;

import static com.welritor.rhealth.testing.Screens.find;
import static com.welritor.rhealth.testing.Screens.line;
import static com.welritor.rhealth.testing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.rhealth.testing.ClinicFixture;
import com.welritor.rhealth.ui.components.BottomCell;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public ClinicFixture clinic = new ClinicFixture();
    /**
     * PinnedWeek shifts the default time zone before the test and puts the saved one back
     * afterwards.
     */
    @Rule
    public PinnedWeek week = new PinnedWeek();

    @Test
    public void homeShowsTodayAndTheWeekAndOpensEveryScreenAndLeavesOnASecondBack() throws Exception {
        clinic.signInWithOwnMember();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.findViewById(android.R.id.content);
        ActionBar bar = find(root, ActionBar.class);
        // SimpleDateFormat uses the default time zone, which PinnedWeek has shifted, so the
        // expected date matches the pinned day.
        assertTrue(line(bar).contains(new SimpleDateFormat("yyyy年MM月dd日").format(new Date())));

        // Tabs Sunday to Saturday, today (pinned to Wednesday) selected; Thursday is refused.
        BottomCell tabs = find(root, BottomCell.class);
        assertEquals("周日|周一|周二|周三|周四|周五|周六|", line(tabs));
        // A tab's selected state is read as its ColorDrawable background compared with
        // theme_primary_light.
        int selected = main.getResources().getColor(com.welritor.android.R.color.theme_primary_light);
        assertEquals(selected, ((ColorDrawable) tabs.getChildAt(3).getBackground()).getColor());
        // Tab 4 is Thursday, after the pinned Wednesday, so tapping it must leave it unselected.
        // Tab 1, Monday, lies before today and becomes selected.
        tabs.getChildAt(4).performClick();
        assertFalse(selected == ((ColorDrawable) tabs.getChildAt(4).getBackground()).getColor());
        tabs.getChildAt(1).performClick();
        assertEquals(selected, ((ColorDrawable) tabs.getChildAt(1).getBackground()).getColor());

        // The menu button opens the drawer; its rows open their screens.
        DrawerLayout drawer = HomeScreens.openDrawer(main);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        ListView menu = find(find(root, NavigationView.class), ListView.class);
        // Positions holding null are skipped and never tapped. The array index equals the drawer
        // row position.
        Class<?>[] screens = {HistoryActivity.class, FamilyGroupActivity.class, null, CurveActivity.class,
                CurveActivity.class, CurveActivity.class, null, SettingActivity.class};
        // curves is read only at positions 3 to 5, which give curve types 0, 7 and 8.
        int[] curves = {0, 0, 0, 0, 7, 8};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] != null) {
                menu.performItemClick(null, i, i);
                Intent intent = shadowOf(main).getNextStartedActivity();
                assertEquals(screens[i].getName(), intent.getComponent().getClassName());
                if (i >= 3 && i <= 5) {
                    // The default of -1 makes a missing extra fail instead of passing as 0.
                    assertEquals(curves[i], intent.getIntExtra("curveType", -1));
                }
            }
        }

        // The overflow menu's items.
        ActionBarMenuItem other = find(bar, ActionBarMenuItem.class);
        String[] items = {"健康设备", "我的设备"};
        Class<?>[] itemScreens = {supportDeviceActivity.class, MyDeviceActivity.class};
        for (int i = 0; i < items.length; i++) {
            // The overflow is opened again for each item, and the latest popup is the one just
            // shown.
            other.performClick();
            PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
            text(popup.getContentView(), items[i]).performClick();
            assertEquals(itemScreens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // Back closes the drawer first, then needs a second press within 2 s to leave.
        main.onBackPressed();
        // The drawer's closing scroll is stepped by hand before its state is checked.
        HomeScreens.slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        main.onBackPressed();
        // The first back with the drawer closed only shows the toast. The second, at once,
        // finishes home.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
