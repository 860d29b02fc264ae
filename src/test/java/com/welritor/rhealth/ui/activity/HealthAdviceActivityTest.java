/*
 * Tests the health advice list against advice items added to the fixture's server. In one test the
 * screen opens from child 0 of the main screen's advice-and-bill row, and the test checks the
 * layout of an item's three sections and that a refresh brings a newer item to the top. In the
 * other it checks the empty text, then builds the screen with the server property pointed at a
 * closed port and expects an error toast.
 */
package com.welritor.rhealth.ui.activity;

import static com.welritor.rhealth.testing.Screens.find;
import static com.welritor.rhealth.testing.Screens.texts;
import static com.welritor.rhealth.ui.activity.ClinicScreens.pullToRefresh;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welritor.rhealth.testing.ClinicFixture;
import com.welritor.rhealth.testing.Screens;
import com.welritor.rhealth.ui.cell.AdviceAndBillCell;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HealthAdviceActivityTest {

    @Rule
    public ClinicFixture clinic = new ClinicFixture();

    /**
     * Every item belongs to user u1 and bill b1; updated is a millisecond timestamp.
     */
    private void addAdvice(String guid, String date, long updated, String suggest, String diet, String nutrition) throws Exception {
        clinic.server.addAdvice(new ObjectMapper().createObjectNode().put("USERGUID", "u1").put("GUID", guid)
                .put("PHYSICALGUID", "b1").put("SUGGEST", suggest).put("DIET", diet).put("NUTRITION", nutrition)
                .put("CREATEDATE", date).put("UPDATED", updated).put("NOTE", ""));
    }

    private HealthAdviceActivity openFromDayView() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        find(main, AdviceAndBillCell.class).getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HealthAdviceActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HealthAdviceActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheClinicsAdviceAndFetchesNewOnRefresh() throws Exception {
        clinic.signInWithOwnMember();
        addAdvice("a1", "2017-05-03", 1493800000000L, "多运动", "少盐", "补充维生素");
        HealthAdviceActivity advice = openFromDayView();
        ListView list = find(advice, ListView.class);
        Screens.waitFor(() -> list.getCount() == 1);
        // A row shows the date, then one text with labelled sections separated by a blank line.
        assertEquals(Arrays.asList("2017-05-03", "健康建议：\n多运动\n\n饮食建议：\n少盐\n\n营养建议：\n补充维生素"),
                texts(list.getAdapter().getView(0, null, list)));

        // Sections the clinic left empty are left out.
        addAdvice("a2", "2017-06-10", 1497100000000L, "按时复查", "", "null");
        pullToRefresh(find(advice, SwipeRefreshLayout.class));
        Screens.waitFor(() -> list.getCount() == 2);
        // The newer item a2 comes first.
        assertEquals(Arrays.asList("2017-06-10", "健康建议：\n按时复查"), texts(list.getAdapter().getView(0, null, list)));
    }

    @Test
    public void withoutAdviceShowsItsEmptyTextAndWithoutServerSaysSo() throws Exception {
        clinic.signInWithOwnMember();
        HealthAdviceActivity advice = openFromDayView();
        Screens.waitFor(() -> texts(advice.getWindow().getDecorView()).contains("您还没有收到健康建议"));

        // The free port is closed as soon as its number is read, so requests to it normally fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("rhealth.server", "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
        // Built without an intent, straight after the server property changes.
        HealthAdviceActivity offline = Robolectric.buildActivity(HealthAdviceActivity.class).setup().get();
        Screens.waitFor(() -> "获取健康建议发生异常".equals(ShadowToast.getTextOfLatestToast()));
        // A failed load shows the toast but not the empty text.
        assertFalse(texts(offline.getWindow().getDecorView()).contains("您还没有收到健康建议"));
    }
}
