/*
 * Runs the exam report screens under Robolectric against the fixture's server, after a sign-in,
 * with reports added as JSON. The first test follows the main screen's bill row to
 * PhysicalBillsActivity and then to BillInfoActivity. The second checks that the list screen's
 * empty text goes away. The third points the rhealth.server property at a closed port so loading
 * fails, then points it back and taps retry. Each report added after a screen is up is followed by
 * a pull-to-refresh before the list is counted again.
 */
package com.welritor.rhealth.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.welritor.rhealth.testing.Screens.all;
import static com.welritor.rhealth.testing.Screens.find;
import static com.welritor.rhealth.testing.Screens.text;
import static com.welritor.rhealth.testing.Screens.texts;
import static com.welritor.rhealth.ui.activity.ClinicScreens.pullToRefresh;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welritor.rhealth.library.ui.cell.SingleValueChartCell;
import com.welritor.rhealth.testing.ClinicFixture;
import com.welritor.rhealth.testing.Screens;
import com.welritor.rhealth.ui.cell.AdviceAndBillCell;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExamReportsTest {

    /**
     * A fresh fixture for each test; its server holds the reports that addReport adds.
     */
    @Rule
    public ClinicFixture clinic = new ClinicFixture();

    /**
     * Every report belongs to user u1 and its bill number is TJ- plus the guid, so b2 shows as
     * TJ-b2; results is spliced in unquoted and must already be a JSON array.
     */
    private void addReport(String guid, String date, String results) throws Exception {
        clinic.server.addReport(new ObjectMapper().readTree("{\"USERGUID\": \"u1\", \"GUID\": \"" + guid
                + "\", \"BILLNO\": \"TJ-" + guid + "\", \"CREATEDATE\": \"" + date + "\", \"RESULTS\": " + results + "}"));
    }

    @Test
    public void listsReportsRefreshesAndOpensOne() throws Exception {
        clinic.signInWithOwnMember();
        addReport("b1", "2017-05-02 09:30:00", "[{\"KEY\": \"WEIGHT\", \"VALUE\": \"70\"}]");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdviceAndBillCell row = find(main, AdviceAndBillCell.class);
        // The row fills in after loading, so waitFor polls; the date is shown to the minute,
        // without seconds.
        Screens.waitFor(() -> texts(row).contains("2017-05-02 09:30"));
        // Child 1 of the row opens the bills; the shadow only records the intent, so the next
        // screen is built from it by hand.
        row.getChildAt(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PhysicalBillsActivity.class.getName(), intent.getComponent().getClassName());

        PhysicalBillsActivity bills = Robolectric.buildActivity(PhysicalBillsActivity.class, intent).setup().get();
        ListView list = find(bills, ListView.class);
        Screens.waitFor(() -> list.getCount() == 1);

        addReport("b2", "2017-06-01 08:00:00", "[{\"KEY\": \"WEIGHT\", \"VALUE\": \"69.5\"}, {\"KEY\": \"SBP\", \"VALUE\": \"128\"},"
                + " {\"KEY\": \"DBP\", \"VALUE\": \"82\"}, {\"KEY\": \"GLU\", \"VALUE\": \"5.6\"}]");
        // After the refresh, b2 sits at position 0 ahead of b1, as the bill number check shows.
        pullToRefresh(find(bills, SwipeRefreshLayout.class));
        Screens.waitFor(() -> list.getCount() == 2);
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("体检单号：TJ-b2"));

        // Row 0 is b2; its four results give three cards: WEIGHT one chart, SBP and DBP two charts
        // on the blood pressure card, GLU one chart.
        list.performItemClick(list.getChildAt(0), 0, 0);
        intent = shadowOf(bills).getNextStartedActivity();
        BillInfoActivity info = Robolectric.buildActivity(BillInfoActivity.class, intent).setup().get();
        assertEquals("[体重测量 1, 血压测量 2, 血糖测量 1]", shownResults(info));
    }

    @Test
    public void theEmptyTextGoesWhenARefreshBringsAReport() throws Exception {
        clinic.signInWithOwnMember();
        PhysicalBillsActivity bills = Robolectric.buildActivity(PhysicalBillsActivity.class).setup().get();
        TextView empty = text(bills.getWindow().getDecorView(), "您还没有体检报告");
        Screens.waitFor(() -> empty.isShown());

        addReport("b1", "2017-05-02 09:30:00", "[{\"KEY\": \"WEIGHT\", \"VALUE\": \"70\"}]");
        pullToRefresh(find(bills, SwipeRefreshLayout.class));
        ListView list = find(bills, ListView.class);
        Screens.waitFor(() -> list.getCount() == 1);
        // The empty text is looked up once before the refresh and the same view must now be
        // hidden.
        assertFalse(empty.isShown());
    }

    /** Each result card's title with the number of charts in it. */
    private static String shownResults(BillInfoActivity info) throws Exception {
        ListView groups = find(info, ListView.class);
        Screens.waitFor(() -> groups.getCount() > 0);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < groups.getCount(); i++) {
            // Views come straight from the adapter with no convert view, so cards off screen are
            // counted as well; a card's first text is its title.
            View card = groups.getAdapter().getView(i, null, groups);
            cards.add(texts(card).get(0) + " " + all(card, SingleValueChartCell.class).size());
        }
        // List.toString gives the bracketed, comma-separated form the tests compare, such as [血糖测量
        // 1].
        return cards.toString();
    }

    @Test
    public void aReportThatFailsToLoadOffersARetry() throws Exception {
        clinic.signInWithOwnMember();
        addReport("b1", "2017-05-02 09:30:00", "[{\"KEY\": \"GLU\", \"VALUE\": \"6.1\"}]");
        int closedPort;
        // Port 0 binds any free port; closing the socket right away leaves a port that normally
        // refuses connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("rhealth.server", "http://127.0.0.1:" + closedPort + "/");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillInfoActivity.class).putExtra("PHYSICAL_BILL_GUID", "b1");
        BillInfoActivity info = Robolectric.buildActivity(BillInfoActivity.class, intent).setup().get();
        TextView retry = text(info.getWindow().getDecorView(), "点击重试");
        Screens.waitFor(() -> retry.isShown());
        assertTrue(text(info.getWindow().getDecorView(), "获取体检信息失败，请检查网络后重试").isShown());

        // Restoring the fixture's address before the tap lets the retry reach the server;
        // shownResults then waits for the cards.
        System.setProperty("rhealth.server", clinic.server.baseUrl());
        retry.performClick();
        assertEquals("[血糖测量 1]", shownResults(info));
        assertFalse(retry.isShown());
    }
}
