/*
 * Checks HealthInfoStore's weight queries over three weighings for one member. One is saved
 * through saveWeightRecord with a fat value, and two are inserted directly: one a second earlier
 * and one forty days earlier. Before each test the account's database is opened and these rows are
 * written. The tests read them back as seven-day, this-week, thirty-day, per-weekday and per-month
 * yearly lists.
 */
package com.welritor.rhealth.data;

import static org.junit.Assert.assertEquals;

import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.WeightRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

/** A weighing saved from the scale screen, as the week, month and history views read it. */
@RunWith(RobolectricTestRunner.class)
public class HealthInfoStoreTest {

    private final HealthInfoStore store = new HealthInfoStore();
    private long savedAt;

    /**
     * Inserts a WEIGHT row of type DEVICE_WEIGHT for member me, with creation and update times
     * both set to createdate. The offsets used below treat these times as seconds, so 40 * 86400
     * is forty days back.
     */
    private static void storeWeight(String value, long createdate) {
        DBInterface.instance().insertOrUpdateHealthInfo(new HealthInfoEntity.Builder().withAutoGuid().withUserId("me")
                .buildKey("WEIGHT").buildHealthtype("DEVICE_WEIGHT").buildValue(value)
                .withCreateAndFrilter(createdate).buildUpdate(createdate).build());
    }

    @Before
    public void weigh() {
        DBInterface.instance().initDBHelpForUser(RuntimeEnvironment.getApplication(), "zhang");
        store.saveWeightRecord(new WeightRecord.Builder().buildWeight("60.00").buildFat(20.5f).buildUserId("me").build());
        savedAt = store.getLatestWeight("me").getCreatedate();
        // One weighing lies just before the saved one, and another lies forty days back, which the
        // yearly test shows falls in an earlier month.
        storeWeight("62", savedAt - 1);
        storeWeight("50", savedAt - 40 * 86400L);
    }

    @Test
    public void weekAndDayQueriesFindTodaysWeighing() {
        List<HealthInfoEntity> lastSevenDays = store.queryWeekRecords("WEIGHT", "me");
        assertEquals(7, lastSevenDays.size());
        // Seven slots end with today: the day's latest value, 60.00, fills the last slot, and a
        // day with no weighing reads "0".
        assertEquals("60.00", lastSevenDays.get(6).getValue());
        assertEquals("0", lastSevenDays.get(0).getValue());

        List<HealthInfoEntity> thisWeek = store.queryThisWeek("WEIGHT", "me");
        // This week's query returns the rows themselves, oldest first, so 62 precedes 60.00 and
        // the forty-day-old row is left out.
        assertEquals(2, thisWeek.size());
        assertEquals("62", thisWeek.get(0).getValue());

        List<HealthInfoEntity> lastThirtyDays = store.getLast30DayRecords("WEIGHT", "me");
        assertEquals(30, lastThirtyDays.size());
        assertEquals("60.00", lastThirtyDays.get(29).getValue());

        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        assertEquals("60.00", store.getWeightRecordBefore(today, "me").getValue());
        // The fat value saved with the weighing is stored as its own FAT row at the same time and
        // reads back as 20.5.
        assertEquals("20.5", store.getRecordAtTime("me", savedAt, "FAT").getValue());
    }

    @Test
    public void yearlyAveragesGiveOneValuePerMonthEndingWithThisOne() {
        List<Float> averages = store.getYearlyAverages("WEIGHT", "me");
        assertEquals(12, averages.size());
        // This month averages its two weighings, (60 + 62) / 2 = 61, and only one earlier month
        // has data, 50.
        assertEquals(61f, averages.get(11), 0.001f);
        float earlier = 0;
        for (int i = 0; i < 11; i++) {
            earlier += averages.get(i);
        }
        assertEquals(50f, earlier, 0.001f);
    }

    @Test
    public void aMonthWithOnlyAnUnreadableValueAveragesZero() {
        // An empty value 100 days back lies in yet another month; it averages to zero rather than
        // failing, so the earlier months still sum to 50.
        storeWeight("", savedAt - 100 * 86400L);
        float earlier = 0;
        for (float average : store.getYearlyAverages("WEIGHT", "me").subList(0, 11)) {
            earlier += average;
        }
        assertEquals(50f, earlier, 0.001f);
    }
}
