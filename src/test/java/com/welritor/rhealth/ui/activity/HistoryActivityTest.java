/*
 * Drives the history screen, which groups stored measurements under day headers with the newest
 * first, and its type filter popup. Readings are written straight into the database through
 * PinnedWeek.store at chosen day offsets and hours. The list's texts are then compared as one
 * string joined with "|". The second test checks that a filter chosen while older days are still
 * loading starts the list again from today, with nothing left over from before.
 */
package com.welritor.rhealth.ui.activity;

import static com.welritor.rhealth.testing.Screens.find;
import static com.welritor.rhealth.testing.Screens.line;
import static com.welritor.rhealth.testing.Screens.shownText;
import static com.welritor.rhealth.testing.Screens.text;
import static com.welritor.rhealth.testing.Screens.waitFor;
import static com.welritor.rhealth.ui.activity.HomeScreens.FRAME;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.testing.ClinicFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class HistoryActivityTest {

    @Rule
    public ClinicFixture clinic = new ClinicFixture();
    @Test
    public void listsDayByDayNewestFirstAndFiltersByType() throws Exception {
        clinic.signInWithOwnMember();
        String me = DBInterface.instance().loadMy().getId();
        // PinnedWeek.at always sets the minute to 30, so hour 7 shows as 07:30. Blood pressure is
        // stored as three key rows that share one time.
        PinnedWeek.store(me, "DEVICE_WEIGHT", PinnedWeek.at(0, 7), "WEIGHT", "68");
        PinnedWeek.store(me, "DEVICE_BLOOD_PRESSURE", PinnedWeek.at(0, 9), "SBP", "130", "DBP", "85", "PULSE", "70");
        PinnedWeek.store(me, "DEVICE_BLOOD_GLUCOSE", PinnedWeek.at(1, 8), "GLU", "5.6");
        PinnedWeek.store(me, "DEVICE_WEIGHT", PinnedWeek.at(3, 8), "WEIGHT", "70");

        // Opened from the home screen's drawer.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drawer row 0 is the one that starts HistoryActivity.
        find(find(main.findViewById(android.R.id.content), NavigationView.class), ListView.class).performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        final ListView list = find(history.findViewById(android.R.id.content), ListView.class);
        String yesterday = day(1);
        // Today's header reads "今天" rather than a date, and within a day the 09:30 pressure comes
        // before the 07:30 weight. Older days are headed by their yyyy-MM-dd date, as built by
        // day().
        waitFor(FRAME, () -> line(list).equals("今天|血压|09:30|体重|07:30|" + yesterday + "|血糖|08:30|" + day(3) + "|体重|08:30|"));

        ((View) text(history.findViewById(android.R.id.content), "筛选").getParent()).performClick();
        PopupWindow filter = shadowOf(history.getApplication()).getLatestPopupWindow();
        // Filter position 3 keeps only glucose, so only yesterday's block should remain.
        find(filter.getContentView(), ListView.class).performItemClick(null, 3, 3);
        waitFor(FRAME, () -> line(list).equals(yesterday + "|血糖|08:30|"));
    }

    @Test
    public void aFilterPickedWhileOlderDaysLoadStartsAgainAtToday() throws Exception {
        clinic.signInWithOwnMember();
        String me = DBInterface.instance().loadMy().getId();
        PinnedWeek.store(me, "DEVICE_BLOOD_PRESSURE", PinnedWeek.at(0, 9), "SBP", "130", "DBP", "85", "PULSE", "70");
        PinnedWeek.store(me, "DEVICE_WEIGHT", PinnedWeek.at(0, 7), "WEIGHT", "68");
        // The weight sixty days back leaves older days still to be read after today's rows are in.
        PinnedWeek.store(me, "DEVICE_WEIGHT", PinnedWeek.at(60, 8), "WEIGHT", "70");

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        View content = history.findViewById(android.R.id.content);
        final ListView list = find(content, ListView.class);
        // The screen's work runs one step at a time until today's header and two rows are in and
        // the day before is being read, its reply still waiting.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The loop stops once the adapter reports 4 items, or after 2000 steps. When no
        // main-looper task is queued (zero time), it sleeps 1 ms so a background reply can be
        // posted instead of spinning.
        for (int i = 0; i < 2000 && list.getAdapter().getCount() != 4; i++) {
            if (looper.getNextScheduledTaskTime().isZero()) {
                Thread.sleep(1);
            } else {
                looper.runOneTask();
            }
        }

        ((View) text(content, "筛选").getParent()).performClick();
        PopupWindow filter = shadowOf(history.getApplication()).getLatestPopupWindow();
        // Filter position 2 is the blood-pressure filter, as the expected "血压" row shows.
        find(filter.getContentView(), ListView.class).performItemClick(null, 2, 2);
        // The wait ends on either the pressure row or the empty-data message. The exact assertion
        // after it then tells the two outcomes apart.
        waitFor(FRAME, () -> line(list).contains("血压") || shownText(content, "您还没有血压测量数据") != null);
        assertEquals("今天|血压|09:30|", line(list));
    }

    private static String day(int daysAgo) {
        // at(daysAgo, 0) gives seconds at 00:30 of that day, and multiplying by 1000 gives Date
        // milliseconds. The date is formatted in the default time zone, and no PinnedWeek rule
        // shifts that zone in this class.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(PinnedWeek.at(daysAgo, 0) * 1000));
    }
}
