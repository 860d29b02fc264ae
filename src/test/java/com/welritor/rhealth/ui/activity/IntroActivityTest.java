/*
 * Covers the intro screen. Its banner advances by itself, and its "下一步" button starts sign-in for
 * a result. An OK result with a member signed in leads home and finishes the intro. A user signed
 * in with clinic.signIn() alone is instead sent to UserInfoActivity, flagged as coming from login.
 */
package com.welritor.rhealth.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.welritor.rhealth.testing.ClinicFixture;
import com.welritor.rhealth.testing.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** Job 8: the intro banner as the other entry to sign-in. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Rule
    public ClinicFixture clinic = new ClinicFixture();

    @Test
    public void bannerPlaysNextOpensSignInAndASignedInUserGoesHome() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager banner = Screens.shown(intro, ViewPager.class).get(0);
        int first = banner.getCurrentItem();
        // Two and a half seconds of main-looper time must move the banner forward by exactly one
        // page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(first + 1, banner.getCurrentItem());

        AccountScreens.tap(intro, "下一步");
        ShadowActivity.IntentForResult signIn = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // This drops the same start from the plain started-activity queue, so that awaitStarted
        // later returns the next screen started, not sign-in.
        shadowOf(intro).getNextStartedActivity();

        // Signed in there (as sign-in leaves the session), the intro syncs and goes home.
        clinic.signInWithOwnMember();
        // The result arrives only after the session exists, because the intro's result handling is
        // what checks sign-in and then syncs.
        shadowOf(intro).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        Intent home = Screens.awaitStarted(intro);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void aSignedInUserWithoutTheirInfoIsSentToFillItIn() throws Exception {
        clinic.signIn();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Intent info = Screens.awaitStarted(intro);
        assertEquals(UserInfoActivity.class.getName(), info.getComponent().getClassName());
        // The extra defaults to false here, so the test passes only if the intro really sets
        // key_from_login.
        assertTrue(info.getBooleanExtra("key_from_login", false));
    }
}
