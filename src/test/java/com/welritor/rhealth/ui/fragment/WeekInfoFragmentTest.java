/*
 * Checks the home screen's week page: one row per chosen type, each drawing a segmented curve from
 * the week's first day up to the pinned day. The curve's per-line data and marked day index are
 * read from its fields by reflection. The test places readings on days before the pinned Wednesday
 * and then asserts the exact per-day lists and standard values. It then picks Monday in the bottom
 * bar and expects every curve to move its mark to that day.
 */
package com.welritor.rhealth.ui.fragment;

import static com.welritor.rhealth.testing.Screens.find;
import static com.welritor.rhealth.testing.Screens.line;
import static com.welritor.rhealth.ui.activity.HomeScreens.settle;
import static com.welritor.rhealth.ui.activity.HomeScreens.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.welritor.rhealth.avatar.HealthIndicator;
import com.welritor.rhealth.data.HealthInfoStore;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.WeightRecord;
import com.welritor.rhealth.testing.ClinicFixture;
import com.welritor.rhealth.ui.activity.MainActivity;
import com.welritor.rhealth.ui.activity.PinnedWeek;
import com.welritor.rhealth.ui.cell.SegmentalCurve;
import com.welritor.rhealth.ui.components.BottomCell;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The week view, the home screen's second page (a tall screen, so every row is laid out). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class WeekInfoFragmentTest {

    @Rule
    public ClinicFixture clinic = new ClinicFixture();
    @Rule
    public PinnedWeek week = new PinnedWeek();

    /** What a curve draws: per line, per day "title===points===standard[values]"; and the marked day. */
    private static String drawn(ViewGroup cell, int line) {
        // The curve sits in the row's second child.
        SegmentalCurve curve = find(cell.getChildAt(1), SegmentalCurve.class);
        List<List<?>> lines = ReflectionHelpers.getField(curve, "listDatas");
        // Only the requested line is returned, followed by " @" and the marked day index.
        return lines.get(line) + " @" + ReflectionHelpers.getField(curve, "index");
    }

    @Test
    public void eachChosenTypeIsDrawnDayByDayWithItsStandardAndTheSelectedDayMarked() throws Exception {
        clinic.signInWithOwnMember();
        String me = DBInterface.instance().loadMy().getId();
        // Stored three days before the pinned Wednesday, so it lands on Sunday, the first day
        // drawn.
        PinnedWeek.store(me, "DEVICE_WEIGHT", PinnedWeek.at(3, 8), "WEIGHT", "70");
        new HealthInfoStore().saveWeightRecord(new WeightRecord.Builder().buildWeight("68").buildUserId(me).build());
        // Blood pressure is uploaded for Monday, two days before the pinned day.
        PinnedWeek.upload(me, "DEVICE_BLOOD_PRESSURE", PinnedWeek.at(2, 9), "SBP", "130", "DBP", "85", "PULSE", "70");
        MainActivity main = startHome().get();
        ViewGroup list = (ViewGroup) OneDayDataFragmentTest.weekList(main);
        assertEquals("体重|血压|血糖|", line(list));

        // Sunday to the pinned Wednesday; Wednesday starts from Sunday's weighing.
        String weight = "体重===%d===" + HealthIndicator.getStandardValue("WEIGHT");
        // Sunday draws its single reading twice; Monday and Tuesday have no points; Wednesday runs
        // from Sunday's 70 to today's 68; the mark is at index 3, Wednesday.
        assertEquals("[" + String.format(weight, 2) + "[70.0, 70.0], " + String.format(weight, 0) + "[], "
                + String.format(weight, 0) + "[], " + String.format(weight, 2) + "[70.0, 68.0]] @3", drawn((ViewGroup) list.getChildAt(0), 0));
        assertTrue(drawn((ViewGroup) list.getChildAt(1), 0).endsWith(
                ", 收缩压===2===120.0[130.0, 130.0], 收缩压===0===120.0[], 收缩压===0===120.0[]] @3"));

        // Choosing Monday marks it in every curve.
        find(main.findViewById(android.R.id.content), BottomCell.class).getChildAt(1).performClick();
        settle();
        assertTrue(drawn((ViewGroup) list.getChildAt(0), 0).endsWith("] @1"));
        // The mark moves to 1 in every row, not just the first.
        assertTrue(drawn((ViewGroup) list.getChildAt(1), 0).endsWith("] @1"));
    }
}
