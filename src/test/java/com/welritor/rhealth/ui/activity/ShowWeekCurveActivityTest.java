/*
 * Saves one weighing for the signed-in member at the current time, then opens the week-curve
 * screen on today's tab. It checks that the screen's list holds one bar chart per figure of that
 * weighing, in a fixed order. The PinnedWeek rule fixes today to a known weekday.
 * OneDayTrendActivityTest.slots renders a chart's data set as text so each chart can be compared
 * as one string.
 */
package com.welritor.rhealth.ui.activity;

import static com.welritor.rhealth.testing.Screens.find;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.welritor.rhealth.data.HealthInfoStore;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.WeightRecord;
import com.welritor.rhealth.testing.ClinicFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ShowWeekCurveActivityTest {

    @Rule
    public ClinicFixture clinic = new ClinicFixture();
    @Rule
    public PinnedWeek week = new PinnedWeek();

    @Test
    public void showsOneChartPerFigureOfTheChosenDay() throws Exception {
        clinic.signInWithOwnMember();
        String me = DBInterface.instance().loadMy().getId();
        new HealthInfoStore().saveWeightRecord(new WeightRecord.Builder().buildWeight("68").buildFat(20.5f)
                .buildHydration(55f).buildMuscle(30f).buildBone(3f).buildKcal(1500f).buildBmi(23f).buildUserId(me).build());
        // Hours fall into four-hour slots by integer division. At 14:35, 14 / 4 * 4 = 12, so the
        // slot text is "12:00-16:00=".
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 4 * 4;
        String slot = hour + ":00-" + (hour + 4) + ":00=";

        // The day is given as a tab index, Sunday 0: today, the pinned Wednesday, is 3.
        ShowWeekCurveActivity curves = Robolectric.buildActivity(ShowWeekCurveActivity.class,
                new Intent().putExtra("dayofweek", 3)).setup().get();
        ListView list = find(curves.findViewById(android.R.id.content), ListView.class);
        // The expected order is weight, fat, hydration, bone, muscle, kcal, bmi, which differs
        // from the builder's order. Each value prints with one decimal place.
        String[] values = {"68.0", "20.5", "55.0", "3.0", "30.0", "1500.0", "23.0"};
        assertEquals(values.length, list.getAdapter().getCount());
        for (int i = 0; i < values.length; i++) {
            // Each row view is made through the adapter with no view to recycle, so every chart is
            // built fresh from its own position.
            BarData data = find(list.getAdapter().getView(i, null, list), BarChart.class).getData();
            // The whole rendered string is compared, so a figure in the wrong row or in the wrong
            // slot fails the test.
            assertEquals("6: " + slot + values[i], OneDayTrendActivityTest.slots(data, data.getDataSetByIndex(0)));
        }
    }
}
