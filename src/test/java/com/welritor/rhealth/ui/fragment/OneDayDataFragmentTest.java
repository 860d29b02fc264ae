/*
 * Covers the home screen's day view: one card per tracked type plus a checkup report card, with
 * status, latest value, day average and trend icon. PinnedWeek fixes the current day so readings
 * can be placed on days before it. Readings come from the local store (store, saveWeightRecord) or
 * from the fake server (upload), which pull-to-refresh syncs down. The tests also cover a past
 * day's tab, a blood pressure reading with no diastolic value, and edit mode, which hides and
 * reorders types; the weekly view and a restarted activity must both keep that choice.
 */
package com.welritor.rhealth.ui.fragment;

import static com.welritor.rhealth.testing.Screens.find;
import static com.welritor.rhealth.testing.Screens.line;
import static com.welritor.rhealth.testing.Screens.text;
import static com.welritor.rhealth.testing.Screens.waitFor;
import static com.welritor.rhealth.ui.activity.HomeScreens.FRAME;
import static com.welritor.rhealth.ui.activity.HomeScreens.settle;
import static com.welritor.rhealth.ui.activity.HomeScreens.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welritor.rhealth.data.HealthInfoStore;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.WeightRecord;
import com.welritor.rhealth.testing.ClinicFixture;
import com.welritor.rhealth.ui.activity.GluMeasureActivity;
import com.welritor.rhealth.ui.activity.MainActivity;
import com.welritor.rhealth.ui.activity.PhysicalBillsActivity;
import com.welritor.rhealth.ui.activity.PinnedWeek;
import com.welritor.rhealth.ui.components.BottomCell;
import com.welritor.rhealth.util.TimeUtil;
import com.welritor.rhealth.xszk.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The day view on the home screen (a tall screen, so every card is laid out). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class OneDayDataFragmentTest {

    @Rule
    public ClinicFixture clinic = new ClinicFixture();
    @Rule
    public PinnedWeek week = new PinnedWeek();

    private static ListView cards(MainActivity main) {
        return (ListView) main.findViewById(R.id.listView);
    }

    /** The trend icon shown beside a card's latest value. */
    private static int trendOf(View card, String value) {
        // Value views carry a leading space, so the search text is the value prefixed with one.
        TextView view = text(card, " " + value);
        // The trend icon is the view's first compound drawable, identified by the resource it was
        // created from.
        return shadowOf(view.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void cardsShowStatusLatestValueAndTrendWithTheLatestReportAndPullToRefreshSyncs() throws Exception {
        clinic.signInWithOwnMember();
        String me = DBInterface.instance().loadMy().getId();
        // A weight of 70 on the day two before the pinned one, which is also what the Monday tab
        // shows in the next test.
        PinnedWeek.store(me, "DEVICE_WEIGHT", PinnedWeek.at(2, 8), "WEIGHT", "70");
        new HealthInfoStore().saveWeightRecord(new WeightRecord.Builder().buildWeight("68").buildUserId(me).build());
        // Uploaded to the fake server, not stored locally, yet the card shows it once the home
        // screen has loaded.
        PinnedWeek.upload(me, "DEVICE_BLOOD_PRESSURE", PinnedWeek.at(0, 0), "SBP", "150", "DBP", "95", "PULSE", "70");
        clinic.server.addReport(new ObjectMapper().readTree("{\"USERGUID\": \"u1\", \"GUID\": \"b1\", \"BILLNO\": \"TJ1\","
                + " \"CREATEDATE\": \"2017-05-02 09:30:00\"}"));

        MainActivity main = startHome().get();
        ListView cards = cards(main);
        // Four cards: the report first, then weight, blood pressure and glucose in their default
        // order.
        assertEquals(4, cards.getChildCount());
        assertTrue(line(cards.getChildAt(0)).endsWith("体检报告|2017-05-02 09:30|"));
        ((View) text(cards.getChildAt(0), "体检报告").getParent()).performClick();
        assertEquals(PhysicalBillsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Status, latest value and the day's average (70 before the day, 68 today), falling.
        assertTrue(line(cards.getChildAt(1)).startsWith("体重 正常 |点我测量|体重| 68| 69.0|"));
        assertEquals(R.drawable.ic_tend_down_green, trendOf(cards.getChildAt(1), "68"));
        assertTrue(line(cards.getChildAt(2)).startsWith("血压 一级高血压 |点我测量|收缩压| 150|"));
        // 150 systolic is shown as grade-one hypertension with a red upward trend.
        assertEquals(R.drawable.ic_tend_up_red, trendOf(cards.getChildAt(2), "150"));
        // Nothing measured yet: the card offers measuring.
        assertTrue(line(cards.getChildAt(3)).startsWith("血糖 |"));
        // Tapping a card with no reading opens the glucose measuring screen.
        cards.performItemClick(cards.getChildAt(3), 3, 3);
        assertEquals(GluMeasureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A glucose reading taken on another phone just now comes down when the list is pulled.
        PinnedWeek.upload(me, "DEVICE_BLOOD_GLUCOSE", TimeUtil.nowSeconds() + 1, "GLU", "5.2");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.refreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        waitFor(FRAME, () -> line(cards(main).getChildAt(3)).startsWith("血糖 正常 |"));
        // Once the synced card shows, the spinner must have stopped.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void aPastDaysTabShowsThatDaysReadings() throws Exception {
        clinic.signInWithOwnMember();
        String me = DBInterface.instance().loadMy().getId();
        PinnedWeek.store(me, "DEVICE_WEIGHT", PinnedWeek.at(2, 8), "WEIGHT", "70");
        // A 75 on the day before, so that Monday's 70 has an earlier value to compare against.
        PinnedWeek.store(me, "DEVICE_WEIGHT", PinnedWeek.at(3, 8), "WEIGHT", "75");
        new HealthInfoStore().saveWeightRecord(new WeightRecord.Builder().buildWeight("68").buildUserId(me).build());
        MainActivity main = startHome().get();
        assertTrue(line(cards(main).getChildAt(1)).startsWith("体重 正常 |点我测量|体重| 68|"));

        // Monday, two days before the pinned Wednesday.
        find(main.findViewById(android.R.id.content), BottomCell.class).getChildAt(1).performClick();
        settle();
        String monday = line(cards(main).getChildAt(1));
        // On a past day the card no longer offers measuring and shows that day's value.
        assertFalse(monday.contains("点我测量"));
        assertTrue(monday.contains("| 70|"));
        // 70 after the earlier 75 is a fall, so the icon is the green downward one.
        assertEquals(R.drawable.ic_tend_down_green, trendOf(cards(main).getChildAt(1), "70"));
    }

    @Test
    public void aBloodPressureReadingWithoutItsDiastolicValueStillShowsTheCard() throws Exception {
        clinic.signInWithOwnMember();
        PinnedWeek.store(DBInterface.instance().loadMy().getId(), "DEVICE_BLOOD_PRESSURE", PinnedWeek.at(0, 0), "SBP", "150");
        MainActivity main = startHome().get();
        // With only the systolic value the card still renders; its status field is empty, which
        // leaves two spaces after the title.
        assertTrue(line(cards(main).getChildAt(2)), line(cards(main).getChildAt(2)).startsWith("血压  |点我测量|收缩压| 150|"));
    }

    static View weekList(MainActivity main) {
        // The week view is found among the support fragments; null is returned when none is a
        // WeekInfoFragment.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WeekInfoFragment) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static void showsGlucoseThenWeight(MainActivity main) {
        ListView cards = cards(main);
        // Three cards: the report plus the two types left visible, glucose now ahead of weight.
        assertEquals(3, cards.getChildCount());
        assertTrue(line(cards.getChildAt(1)).startsWith("血糖 |"));
        assertTrue(line(cards.getChildAt(2)).startsWith("体重 |"));
        // The week view must list the same types in the same order.
        assertEquals("血糖|体重|", line(weekList(main)));
    }

    private static float middle(View row) {
        // Vertical centre of a row in the list's own coordinates, used as the y of touches sent to
        // the list.
        return (row.getTop() + row.getBottom()) / 2f;
    }

    @Test
    public void editModeHidesAndReordersTypesAndTheDayAndWeekViewsKeepTheChoice() throws Exception {
        clinic.signInWithOwnMember();
        ActivityController<MainActivity> home = startHome();
        MainActivity main = home.get();
        assertEquals("体重|血压|血糖|", line(weekList(main)));
        TextView edit = (TextView) main.findViewById(R.id.complete_text);
        edit.performClick();
        settle();

        // Blood pressure is unticked and glucose is dragged onto the first row.
        ListView types = (ListView) main.findViewById(R.id.dslvList);
        // Row 1 (blood pressure) is clicked to untick it.
        types.performItemClick(types.getChildAt(1), 1, 1);
        long t = SystemClock.uptimeMillis();
        types.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, middle(types.getChildAt(2)), 0));
        // Holding past the long-press timeout, plus 100 ms, is what lifts the glucose row for
        // dragging.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        t = SystemClock.uptimeMillis();
        types.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, middle(types.getChildAt(0)), 0));
        // Move and release over row 0's centre drop glucose into first place.
        types.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, middle(types.getChildAt(0)), 0));
        // The second tap on the same text leaves edit mode and applies the choice to the cards.
        edit.performClick();
        settle();
        showsGlucoseThenWeight(main);
        // The choice outlives the screen, and the edit list keeps the order as dropped.
        home.pause().stop().destroy();
        main = startHome().get();
        showsGlucoseThenWeight(main);
        main.findViewById(R.id.complete_text).performClick();
        settle();
        // The hidden type stays in the edit list, after the two visible ones in their dropped
        // order.
        assertEquals("血糖|体重|血压|", line(main.findViewById(R.id.dslvList)));
    }
}
