/*
 * Drives the family member list with the fixture's own member signed in, plus a saved member named
 * wang in most tests. The list is reached from the main screen's drawer through
 * FamilyScreens.openFamily, or as a picker that the weight screen starts for a result. In picker
 * mode, tapping a row finishes with the member's id under key_user_id. Deletion goes through a
 * swipe and a dialog, and its effect is checked in the session's current user, the home header
 * line and the database.
 */
package com.welritor.rhealth.ui.activity;

import static com.welritor.rhealth.ui.activity.FamilyScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welritor.rhealth.data.UserSession;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.testing.ClinicFixture;
import com.welritor.rhealth.testing.Screens;
import com.welritor.rhealth.ui.cell.BPUserSwitchCell;
import com.welritor.rhealth.ui.cell.UserSwitchCell;
import com.welritor.rhealth.xszk.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The family list from the drawer: members in order, picking one for a measurement, deleting. */
@RunWith(RobolectricTestRunner.class)
public class FamilyGroupActivityTest {

    /**
     * A fresh fixture for each test, signed in by the first call of each test.
     */
    @Rule
    public ClinicFixture clinic = new ClinicFixture();

    @Test
    public void drawerListsOwnMemberFirstAndOpensAMember() throws Exception {
        clinic.signInWithOwnMember();
        // The returned id is what the screens must pass on when wang is chosen.
        String motherId = ClinicFixture.saveMember("wang", "2", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        FamilyGroupActivity family = FamilyScreens.openFamily(main);
        ListView list = (ListView) family.findViewById(R.id.family_list);
        // Two rows, own member first; each row's line has name then relation, which the startsWith
        // checks pin down.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(row(list, 0), row(list, 0).startsWith(ClinicFixture.NAME + "|本人|"));
        assertTrue(row(list, 1), row(list, 1).startsWith("wang|母亲|"));

        FamilyScreens.tapRow(list, "wang");
        Intent opened = shadowOf(family).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), opened.getComponent().getClassName());
        // Outside picker mode a tap opens the member's details and passes her id as key_user_id.
        assertEquals(motherId, opened.getStringExtra("key_user_id"));
    }

    @Test
    public void measuringScreenTakesTheMemberPickedFromTheList() throws Exception {
        clinic.signInWithOwnMember();
        String motherId = ClinicFixture.saveMember("wang", "2", false);
        WeightMeasureActivity measure = Robolectric.buildActivity(WeightMeasureActivity.class).setup().get();
        BPUserSwitchCell who = Screens.find(measure.getWindow().getDecorView(), BPUserSwitchCell.class);
        // The header cell fills in after loading, so the test waits for the own member's name
        // before tapping.
        Screens.waitFor(() -> Screens.line(who).contains(ClinicFixture.NAME + "|"));

        who.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(measure).getNextStartedActivityForResult();
        // Built from the recorded for-result intent, the list runs as a picker and hides its add
        // button.
        FamilyGroupActivity family = Robolectric.buildActivity(FamilyGroupActivity.class, pick.intent).setup().get();
        assertEquals(View.GONE, family.findViewById(R.id.fab_add).getVisibility());
        FamilyScreens.tapRow((ListView) family.findViewById(R.id.family_list), "wang");
        // In this mode a tap finishes the list with RESULT_OK instead of opening the member.
        assertTrue(family.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(family).getResultCode());
        assertEquals(motherId, shadowOf(family).getResultIntent().getStringExtra("key_user_id"));

        // The result is delivered to the weight screen by hand through its shadow; the cell then
        // shows wang.
        shadowOf(measure).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(family).getResultIntent());
        Screens.waitFor(() -> Screens.line(who).contains("wang|"));
    }

    @Test
    public void deletingTheCurrentMemberRemovesItAndSwitchesBackToTheOwnMember() throws Exception {
        clinic.signInWithOwnMember();
        String motherId = ClinicFixture.saveMember("wang", "2", false);
        // She was chosen in the drawer earlier, so the home screen opens on her.
        UserSession.getInstance().switchUser(motherId);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserSwitchCell header = Screens.find(main.getWindow().getDecorView(), UserSwitchCell.class);
        assertTrue(Screens.line(header).startsWith("wang|"));
        FamilyGroupActivity family = FamilyScreens.openFamily(main);
        ListView list = (ListView) family.findViewById(R.id.family_list);

        // Position 1 is wang, the current member, so the dialog names her.
        FamilyScreens.swipeAndDelete(list, 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("wang"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String me = DBInterface.instance().loadMy().getId();
        // Removing the current member switches the session back to the own member from loadMy;
        // this happens later, so the test polls.
        Screens.waitFor(() -> me.equals(UserSession.getInstance().getUserId()));
        assertTrue(Screens.line(header).startsWith(ClinicFixture.NAME + "|"));
        assertNull(DBInterface.instance().loadHomeUser(motherId));
        // The header, the database and the list, now one row long, all reflect the removal.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void theOwnMemberCannotBeDeleted() throws Exception {
        clinic.signInWithOwnMember();
        FamilyGroupActivity family = Robolectric.buildActivity(FamilyGroupActivity.class).setup().get();

        // Position 0 is the own member.
        FamilyScreens.swipeAndDelete((ListView) family.findViewById(R.id.family_list), 0);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(family.getString(R.string.remove_self_warning), shadowOf(notice).getMessage().toString());
        // Only a notice shows: its positive button is gone and the own member's record stays.
        assertEquals(View.GONE, notice.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertTrue(DBInterface.instance().hasMyInfo());
    }
}
