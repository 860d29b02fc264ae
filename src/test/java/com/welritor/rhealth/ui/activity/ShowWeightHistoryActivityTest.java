/*
 * Checks the weighing history screen in two cases. In the first, one weighing is stored through
 * PinnedWeek for yesterday at 8 and a newer one is saved through HealthInfoStore. The history is
 * opened from the scale's info screen, its order is checked, and the older row's figures screen is
 * opened and checked with each rating. In the second, with no weighings, the empty hint must stay
 * shown after a weighing for another member is saved and the device-updated notification is
 * posted.
 */
package com.welritor.rhealth.ui.activity;

import static com.welritor.rhealth.testing.Screens.line;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welritor.android.core.NotificationCenter;
import com.welritor.rhealth.data.HealthInfoStore;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.WeightRecord;
import com.welritor.rhealth.device.NotificationIds;
import com.welritor.rhealth.testing.ClinicFixture;
import com.welritor.rhealth.xszk.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ShowWeightHistoryActivityTest {

    @Rule
    public ClinicFixture clinic = new ClinicFixture();

    @Test
    public void weighingsAreListedNewestFirstAndARowShowsThatWeighingsFiguresRated() throws Exception {
        clinic.signInWithOwnMember();
        String me = DBInterface.instance().loadMy().getId();
        // The value is in seconds, as the multiplication by 1000 when it is formatted below shows.
        long yesterday = PinnedWeek.at(1, 8);
        PinnedWeek.store(me, "DEVICE_WEIGHT", yesterday, "WEIGHT", "70", "BMI", "26", "FAT", "25", "WATER", "47",
                "MUSCLE", "24", "BONES", "3", "CALORIE", "1500");
        new HealthInfoStore().saveWeightRecord(new WeightRecord.Builder().buildWeight("68").buildFat(20.5f)
                .buildHydration(50f).buildMuscle(26f).buildBone(3f).buildKcal(1400f).buildBmi(23f).buildUserId(me).build());

        // The scale's info screen opens the weighings.
        DeviceInfoActivity device = Robolectric.buildActivity(DeviceInfoActivity.class,
                new Intent().putExtra("name", "scale").putExtra("address", "00:11:22:33:44:55")).setup().get();
        ListView rows = (ListView) device.findViewById(R.id.device_info);
        // Position and id 2 pick the info row that opens the weighings. No row view is passed,
        // only the position and id.
        rows.performItemClick(null, 2, 2);
        ShowWeightHistoryActivity history = Robolectric.buildActivity(ShowWeightHistoryActivity.class,
                shadowOf(device).getNextStartedActivity()).setup().get();
        ListView list = (ListView) history.findViewById(R.id.device_list);
        // Yesterday's seconds are scaled to milliseconds and formatted the way the row prints a
        // weighing's time.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(yesterday * 1000));
        String shown = line(list);
        // Read as one line, the list begins with the newer 68 and ends with the older 70 and its
        // date, which shows the newest-first order.
        assertTrue(shown, shown.startsWith("68|") && shown.endsWith("|70|" + date + "|"));

        // Row 1 is yesterday's weighing. Its figures screen is built from the intent the tap
        // started.
        list.performItemClick(list.getChildAt(1), 1, 1);
        OneTimeDataActivity figures = Robolectric.buildActivity(OneTimeDataActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        // Each figure label is followed by a rating text and the value stored yesterday. Bone and
        // basal metabolism carry an empty rating.
        assertEquals("其他身体指标|体脂率|标准|25|水分|-1.10偏低|47|骨骼||3|肌肉|-1.00偏低|24|基础代谢||1500|BMI|+1.10偏胖|26|",
                line(figures.findViewById(android.R.id.content)));
    }

    @Test
    public void withoutWeighingsTheHintStaysWhenAnotherMembersWeighingIsSaved() throws Exception {
        clinic.signInWithOwnMember();
        ShowWeightHistoryActivity history = Robolectric.buildActivity(ShowWeightHistoryActivity.class).setup().get();
        View hint = history.findViewById(R.id.empty);
        assertTrue(hint.isShown());

        // The measuring screen saves a weighing for the member picked there and tells the list.
        new HealthInfoStore().saveWeightRecord(new WeightRecord.Builder().buildWeight("55").buildUserId("another").build());
        // This is the notification the measuring screen posts after saving. The hint still shows
        // afterwards, so the other member's weighing is not listed here.
        NotificationCenter.getInstance().postNotificationName(NotificationIds.deviceUpdated, 0);
        assertTrue(hint.isShown());
    }
}
