/*
 * Saves health values through HealthInfoRepository, or straight through DBInterface, into a
 * per-account database opened first. Then it reads them back by member id and by weekday.
 */
package com.welritor.rhealth.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.library.util2.RecentCalendarValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

/** A blood pressure saved by hand is what the day view reads back for that member. */
@RunWith(RobolectricTestRunner.class)
public class HealthInfoRepositoryTest {

    @Test
    public void savedBloodPressureIsTheLatestOfToday() {
        // The repository is used only after a database has been opened for an account.
        DBInterface.instance().initDBHelpForUser(RuntimeEnvironment.getApplication(), "zhang");
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        HealthInfoRepository repository = new HealthInfoRepository();
        repository.saveBloodPressure("121", "79", "66", "me");

        assertEquals("121", repository.getLatestSystolic(today, "me").getValue());
        assertEquals("79", repository.getLatestDiastolic(today, "me").getValue());
        // Values are kept per member id: another member finds nothing for the same day.
        assertNull(repository.getLatestSystolic(today, "m1"));
    }

    @Test
    public void aPulseTakenAtMidnightShowsOnlyOnThatDayOfTheWeek() {
        DBInterface.instance().initDBHelpForUser(RuntimeEnvironment.getApplication(), "zhang");
        long midnight = RecentCalendarValues.getTodayMidnight();
        DBInterface.instance().insertOrUpdateHealthInfo(new HealthInfoEntity.Builder().withAutoGuid().withUserId("me")
                .buildKey("PULSE").buildValue("66").withCreateAndFrilter(midnight).buildUpdate(midnight).build());

        List<HealthInfoEntity> week = new HealthInfoRepository().getWeeklyHealthInfo("PULSE", "me");
        // The weekly list ends with today at index 6, and a day with no reading comes back as "0".
        // The pulse stored at today's midnight therefore lands only at 6, and the day before reads
        // 0.
        assertEquals("0", week.get(5).getValue());
        assertEquals("66", week.get(6).getValue());
    }
}
