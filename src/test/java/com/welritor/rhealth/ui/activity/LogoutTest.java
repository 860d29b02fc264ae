/*
 * Logs out from home's drawer. It then checks that the session has ended, home is finishing, and
 * the guide is started, and that the guide's path leads to a sign-in screen whose first field is
 * empty.
 */
package com.welritor.rhealth.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.welritor.rhealth.library.util.UserSession;
import com.welritor.rhealth.testing.ClinicFixture;
import com.welritor.rhealth.testing.Screens;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 7: logging out from home's drawer. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Rule
    public ClinicFixture clinic = new ClinicFixture();

    @After
    public void closeHome() {
        // Home was opened through Screens.open rather than a local controller, so it is closed
        // here after each test.
        Screens.closeAll();
    }

    @Test
    public void logOutForgetsTheAccountAndOpensTheGuide() throws Exception {
        clinic.signInWithOwnMember();
        MainActivity main = Screens.open(MainActivity.class, null);
        AccountScreens.tapDrawerRow(main, "退出登录");
        assertFalse(UserSession.isLoggedIn());
        assertTrue(main.isFinishing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());

        // The guide asks to sign in again, and sign-in no longer knows the number.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        assertNotNull(Screens.shownText(guide, "下一步"));
        SignInActivity signIn = AccountScreens.openSignIn(guide);
        // get(0) is the first EditText shown on the sign-in screen.
        assertEquals("", Screens.shown(signIn, EditText.class).get(0).getText().toString());
    }
}
