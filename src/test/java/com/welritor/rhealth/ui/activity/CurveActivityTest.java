/*
 * Checks what the curve screen's charts plot for stored readings, for each period page, member and
 * metric. chart() takes a page's fragment out of the ViewPager and finds its chart. plotted and
 * byLabel turn the chart's data into short strings, and the tests poll these with waitFor until
 * they match. Readings are stored with PinnedWeek; PinnedWeek.at(0, …) lands on today and at(1, …)
 * on yesterday, as the expected day labels show.
 */
package com.welritor.rhealth.ui.activity;

import static com.welritor.rhealth.testing.Screens.find;
import static com.welritor.rhealth.testing.Screens.line;
import static com.welritor.rhealth.testing.Screens.waitFor;
import static com.welritor.rhealth.ui.activity.FamilyScreens.choose;
import static com.welritor.rhealth.ui.activity.HomeScreens.FRAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.welritor.android.ui.Components.PagerTextSlidingTabStrip;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.sync.SyncManager;
import com.welritor.rhealth.testing.ClinicFixture;
import com.welritor.rhealth.testing.Screens;
import com.welritor.rhealth.ui.cell.TwoDragDownCell;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;


@RunWith(RobolectricTestRunner.class)
public class CurveActivityTest {

    @Rule
    public ClinicFixture clinic = new ClinicFixture();

    /** A page's chart. */
    private static BarLineChartBase<?> chart(CurveActivity curves, int page) {
        // The pager's adapter is cast to FragmentPagerAdapter, so getItem returns the page's
        // fragment, whose view holds the chart.
        ViewPager pager = find(curves.findViewById(android.R.id.content), ViewPager.class);
        View view = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
        return find(view, BarLineChartBase.class);
    }

    /** The values of a page's chart: bars, or the first line of a combined chart. */
    private static String plotted(CurveActivity curves, int page) {
        BarLineChartBase<?> chart = chart(curves, page);
        ChartData<?> data = chart.getData();
        // Gives an empty string until the data has loaded, so waitFor keeps polling.
        if (data == null) {
            return "";
        }
        // Starts with the number of x labels (7, 30 or 12) and a colon, then each entry's value.
        StringBuilder s = new StringBuilder(data.getXVals().size() + ":");
        if (chart instanceof CombinedChart) {
            // A combined chart's top-level data is not a line data set, so the line data is used
            // instead.
            data = ((CombinedData) data).getLineData();
        }
        for (Entry entry : ((DataSet<?>) data.getDataSetByIndex(0)).getEntries()) {
            s.append(' ').append(entry.getVal());
        }
        return s.toString();
    }

    /** "label=value" for each non-zero value of a page's first line (systolic) of a combined chart. */
    private static String byLabel(CurveActivity curves, int page) {
        CombinedData data = (CombinedData) chart(curves, page).getData();
        StringBuilder s = new StringBuilder();
        // Without data, the loop runs over an empty list and gives "".
        for (Entry entry : data == null ? new ArrayList<Entry>() : data.getLineData().getDataSetByIndex(0).getEntries()) {
            // Days without a reading plot 0 and are skipped. Each other entry is named by the x
            // label at its index: " day=value".
            if (entry.getVal() != 0) {
                s.append(' ').append(data.getXVals().get(entry.getXIndex())).append('=').append(entry.getVal());
            }
        }
        return s.toString();
    }

    @Test
    public void bloodPressureOverThirtyDaysStandsUnderEachReadingsDay() throws Exception {
        clinic.signInWithOwnMember();
        String me = DBInterface.instance().loadMy().getId();
        // A systolic reading of 125 yesterday and 138 today.
        PinnedWeek.store(me, "DEVICE_BLOOD_PRESSURE", PinnedWeek.at(1, 8), "SBP", "125", "DBP", "80", "PULSE", "66");
        PinnedWeek.store(me, "DEVICE_BLOOD_PRESSURE", PinnedWeek.at(0, 8), "SBP", "138", "DBP", "88", "PULSE", "76");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.openCurve(7, "血压曲线");
        final CurveActivity curves = Robolectric.buildActivity(CurveActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Calendar day = Calendar.getInstance();
        // The x labels are days of the month, so the expected string is built from today's date
        // and yesterday's.
        String today = "" + day.get(Calendar.DAY_OF_MONTH);
        day.add(Calendar.DAY_OF_YEAR, -1);
        String expected = " " + day.get(Calendar.DAY_OF_MONTH) + "=125.0 " + today + "=138.0";
        // Page 1 is the 30-day page.
        waitFor(FRAME, () -> byLabel(curves, 1).equals(expected));
    }

    @Test
    public void weightCurvesOverSevenThirtyDaysAndTwelveMonthsFollowTheMemberAndMetricChosen() throws Exception {
        clinic.signInWithOwnMember();
        String me = DBInterface.instance().loadMy().getId();
        PinnedWeek.store(me, "DEVICE_WEIGHT", PinnedWeek.at(0, 5), "WEIGHT", "72");
        // A second weight, 68, on the same day as 72.
        PinnedWeek.store(me, "DEVICE_WEIGHT", PinnedWeek.at(0, 7), "WEIGHT", "68");
        final boolean[] added = {false};
        // Adds a family member through the sync, whose callback sets the flag that the wait below
        // polls.
        SyncManager.getInstance().syncFamilyUsers(RuntimeEnvironment.getApplication(), new FamilyMember.NewBuilder()
                .withUserName("wang").withRelationShip("2").withOnlySelf(false).build(), new SyncManager.SyncCallback() {
                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onCompleted() {
                        added[0] = true;
                    }
                });
        Screens.waitFor(() -> added[0]);
        // The first home user who is not the signed-in member is the one just added.
        String wang = DBInterface.instance().loadHomeUserNotMe().get(0).getId();
        PinnedWeek.store(wang, "DEVICE_WEIGHT", PinnedWeek.at(0, 7), "WEIGHT", "20");
        PinnedWeek.store(wang, "DEVICE_BLOOD_PRESSURE", PinnedWeek.at(0, 7), "SBP", "110", "DBP", "70", "PULSE", "80");

        // The drawer's weight curve row.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Position 3 of the drawer's list is the weight curve row.
        find(find(main.findViewById(android.R.id.content), NavigationView.class), ListView.class).performItemClick(null, 3, 3);
        Intent intent = shadowOf(main).getNextStartedActivity();
        final CurveActivity curves = Robolectric.buildActivity(CurveActivity.class, intent).setup().get();
        View root = curves.findViewById(android.R.id.content);
        // Page 0 covers 7 days, page 1 covers 30 days and page 2 covers 12 months.
        assertEquals("7天|30天|12个月|", line(find(root, PagerTextSlidingTabStrip.class)));
        // Today's point is 68, the reading stored at(0, 7) and not at(0, 5). The six earlier days
        // are 0.
        waitFor(FRAME, () -> plotted(curves, 0).equals("7: 0.0 0.0 0.0 0.0 0.0 0.0 68.0"));
        waitFor(FRAME, () -> plotted(curves, 1).endsWith(" 0.0 68.0") && plotted(curves, 1).startsWith("30:"));
        // This month's point is 70, the mean of 72 and 68.
        waitFor(FRAME, () -> plotted(curves, 2).endsWith(" 70.0") && plotted(curves, 2).startsWith("12:"));

        // Another member, then the blood pressure metric.
        TwoDragDownCell choosers = find(root, TwoDragDownCell.class);
        // Member 1 in the chooser is the added member.
        choose(choosers.getImgDragView(), 1);
        assertTrue(line(choosers).endsWith("wang|体重曲线|"));
        waitFor(FRAME, () -> plotted(curves, 0).endsWith(" 20.0"));
        // Metric 7 in the chooser is the blood pressure curve, as the line checked next shows.
        choose(choosers.getDragView(), 7);
        assertTrue(line(choosers).endsWith("wang|血压曲线|"));
        // The blood pressure page plots the added member's systolic value, 110.
        waitFor(FRAME, () -> plotted(curves, 0).equals("7: 0.0 0.0 0.0 0.0 0.0 0.0 110.0"));
    }
}
