/*
 * Saves one weight, one blood-pressure and one glucose reading for the member, starts home and
 * opens each day card's trend screen. Every chart set must hold six four-hour entries, with the
 * reading in the slot that contains the current hour. The second test saves a pressure reading
 * with an empty pulse and checks that the pressures are charted while every pulse bar stays zero.
 */
package com.welritor.rhealth.ui.activity;

import static com.welritor.rhealth.testing.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.welritor.rhealth.data.HealthInfoRepository;
import com.welritor.rhealth.data.HealthInfoStore;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.WeightRecord;
import com.welritor.rhealth.testing.ClinicFixture;
import com.welritor.rhealth.xszk.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** The trend screens that a day card opens once the day has readings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class OneDayTrendActivityTest {

    @Rule
    public ClinicFixture clinic = new ClinicFixture();

    /** The six four-hour slots of a data set, as "label=value" of the non-empty ones. */
    static String slots(ChartData<?> labels, DataSet<?> set) {
        // Gives "count: label=value …". Count covers every entry, zeros included, while only
        // non-zero entries are listed, each labelled by the x value at its index. Example: six
        // entries with 68 at the index labelled "8:00-12:00" give "6: 8:00-12:00=68.0".
        StringBuilder s = new StringBuilder();
        for (Entry entry : set.getEntries()) {
            // A zero value is read as an empty slot.
            if (entry.getVal() != 0) {
                s.append(labels.getXVals().get(entry.getXIndex())).append('=').append(entry.getVal()).append(' ');
            }
        }
        return set.getEntries().size() + ": " + s.toString().trim();
    }

    private static Activity openCard(MainActivity main, int position, Class<? extends Activity> screen) {
        // Card positions 1, 2 and 3 are the weight, pressure and glucose cards.
        // getChildAt(position) matches the adapter position only while the list's first shown
        // child is position 0.
        ListView cards = (ListView) main.findViewById(R.id.listView);
        cards.performItemClick(cards.getChildAt(position), position, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void eachCardOpensItsTypesTrendOverTheDaysFourHourSlots() throws Exception {
        clinic.signInWithOwnMember();
        String me = DBInterface.instance().loadMy().getId();
        new HealthInfoStore().saveWeightRecord(new WeightRecord.Builder().buildWeight("68").buildFat(20.5f)
                .buildHydration(55f).buildMuscle(30f).buildBone(3f).buildKcal(1500f).buildBmi(23f).buildUserId(me).build());
        new HealthInfoRepository().saveBloodPressure("120", "80", "70", me);
        new HealthInfoRepository().saveGlucose("5.6", me);
        // Integer division floors the hour to the start of its slot. For example, 14 / 4 * 4 = 12,
        // giving "12:00-16:00=".
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 4 * 4;
        String slot = hour + ":00-" + (hour + 4) + ":00=";
        MainActivity main = HomeScreens.startHome().get();

        Activity weight = openCard(main, 1, OneDayTrendActivity.class);
        int[] charts = {R.id.weightChart, R.id.fatChart, R.id.kcalChart};
        // Chart values are floats, so they print with a decimal point, as in "68.0" and "1500.0".
        String[] values = {"68.0", "20.5", "1500.0"};
        for (int i = 0; i < charts.length; i++) {
            BarData data = ((BarLineChartBase<BarData>) weight.findViewById(charts[i])).getData();
            assertEquals("6: " + slot + values[i], slots(data, data.getDataSetByIndex(0)));
        }

        Activity pressure = openCard(main, 2, OneDayBpTrendActivity.class);
        CombinedData combined = (CombinedData) find(pressure.findViewById(android.R.id.content), BarLineChartBase.class).getData();
        // Line sets 0 and 1 hold systolic and diastolic, and bar set 0 holds the pulse.
        assertEquals("6: " + slot + "120.0", slots(combined, combined.getLineData().getDataSetByIndex(0)));
        assertEquals("6: " + slot + "80.0", slots(combined, combined.getLineData().getDataSetByIndex(1)));
        assertEquals("6: " + slot + "70.0", slots(combined, combined.getBarData().getDataSetByIndex(0)));

        Activity glucose = openCard(main, 3, OneDayGluTendActivity.class);
        BarData bars = (BarData) find(glucose.findViewById(android.R.id.content), BarLineChartBase.class).getData();
        assertEquals("6: " + slot + "5.6", slots(bars, bars.getDataSetByIndex(0)));
    }

    @Test
    public void aPressureReadingWithoutPulseDrawsItsPressures() throws Exception {
        clinic.signInWithOwnMember();
        // The pulse is passed as an empty string.
        new HealthInfoRepository().saveBloodPressure("120", "80", "", DBInterface.instance().loadMy().getId());
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 4 * 4;
        Activity pressure = openCard(HomeScreens.startHome().get(), 2, OneDayBpTrendActivity.class);
        CombinedData combined = (CombinedData) find(pressure.findViewById(android.R.id.content), BarLineChartBase.class).getData();
        assertEquals("6: " + hour + ":00-" + (hour + 4) + ":00=80.0", slots(combined, combined.getLineData().getDataSetByIndex(1)));
        // "6: " with nothing after it means all six pulse entries are zero.
        assertEquals("6: ", slots(combined, combined.getBarData().getDataSetByIndex(0)));
    }
}
