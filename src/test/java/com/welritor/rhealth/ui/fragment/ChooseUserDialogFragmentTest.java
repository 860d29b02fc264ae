/*
 * Follows a member switch from the home drawer to every place that records it. The test signs in,
 * saves a second member, and opens the chooser dialog from the drawer. Tapping the second member
 * must close the dialog and show a progress dialog. It must also update the drawer header,
 * UserSession and the "lastUserId" preference. Finally the main looper is run on until the
 * progress dialog goes away.
 */
package com.welritor.rhealth.ui.fragment;

import static com.welritor.rhealth.testing.Screens.find;
import static com.welritor.rhealth.testing.Screens.line;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.ListView;

import com.welritor.rhealth.data.UserSession;
import com.welritor.rhealth.testing.ClinicFixture;
import com.welritor.rhealth.testing.Screens;
import com.welritor.rhealth.ui.activity.FamilyScreens;
import com.welritor.rhealth.ui.activity.MainActivity;
import com.welritor.rhealth.ui.cell.UserSwitchCell;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Switching the current member from the drawer's chooser. */
@RunWith(RobolectricTestRunner.class)
public class ChooseUserDialogFragmentTest {

    @Rule
    public ClinicFixture clinic = new ClinicFixture();

    @Test
    public void memberChosenInTheDrawerBecomesCurrentAndShowsInTheHeader() throws Exception {
        clinic.signInWithOwnMember();
        // The saved member's id is kept so it can be compared with the session and the stored
        // preference after the switch.
        String motherId = ClinicFixture.saveMember("wang", "2", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = find(main.getWindow().getDecorView(), NavigationView.class);
        UserSwitchCell header = find(drawer, UserSwitchCell.class);
        // Header lines are texts joined with "|", so before the switch the first field is the
        // signed-in member's name.
        assertTrue(line(header), line(header).startsWith(ClinicFixture.NAME + "|"));

        Screens.text(drawer, "更换用户").performClick();
        // The chooser is shown as a fragment dialog, which is only attached once the main looper
        // has run.
        shadowOf(Looper.getMainLooper()).idle();
        ChooseUserDialogFragment chooser = (ChooseUserDialogFragment) main.getFragmentManager().findFragmentByTag("ChooseUser");
        ListView members = find(chooser.getDialog().getWindow().getDecorView(), ListView.class);
        // Two rows: the signed-in member and the one just saved.
        assertEquals(2, members.getAdapter().getCount());
        FamilyScreens.tapRow(members, "wang");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Choosing a member shows a progress dialog at once, while the chooser itself is removed.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());

        assertFalse(chooser.isAdded());
        assertTrue(line(header), line(header).startsWith("wang|母亲|"));
        assertEquals(motherId, UserSession.getInstance().getUserId());
        // The choice is also written to the "lastUserId" preferences file under the same key.
        assertEquals(motherId, main.getSharedPreferences("lastUserId", Context.MODE_PRIVATE).getString("lastUserId", null));
        // The progress dialog is dismissed on a delay, so the clock is advanced 1600 ms before
        // waiting for it to close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Screens.waitFor(() -> !progress.isShowing());
    }
}
