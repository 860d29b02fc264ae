package com.welritor.rhealth.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welritor.rhealth.db.DBInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** A blood pressure saved by hand is what the day view reads back for that member. */
@RunWith(RobolectricTestRunner.class)
public class HealthInfoRepositoryTest {

    @Test
    public void savedBloodPressureIsTheLatestOfToday() {
        DBInterface.instance().initDBHelpForUser(RuntimeEnvironment.getApplication(), "zhang");
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        HealthInfoRepository repository = new HealthInfoRepository();
        repository.saveBloodPressure("121", "79", "66", "me");

        assertEquals("121", repository.getLatestSystolic(today, "me").getValue());
        assertEquals("79", repository.getLatestDiastolic(today, "me").getValue());
        assertNull(repository.getLatestSystolic(today, "m1"));
    }
}
