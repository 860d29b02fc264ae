/*
 * Builds the launcher guide with Robolectric, and AccountScreens.walkGuide pages it through to the
 * consent dialog. Both links in the dialog are followed, then either agree or disagree is tapped.
 * Agreeing starts sign-in for a result with request code 0, and a cancelled result finishes the
 * guide. Disagreeing finishes it with nothing started. With a member already signed in, the guide
 * shows its sync text and starts MainActivity.
 */
package com.welritor.rhealth.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.welritor.rhealth.testing.ClinicFixture;
import com.welritor.rhealth.testing.Screens;
import com.welritor.rhealth.xszk.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 1: the launcher's guide pages, the consent dialog, and on to sign-in; or, signed in, home. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Rule
    public ClinicFixture clinic = new ClinicFixture();

    @Test
    public void guidePagesThenConsentLinksAndAgreeOpensSignIn() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Dialog consent = AccountScreens.walkGuide(guide);
        assertTrue(consent.isShowing());

        View root = consent.getWindow().getDecorView();
        TextView message = (TextView) root.findViewById(R.id.title);
        // The links are clickable spans in the message text; the first opens the service terms and
        // the second the privacy page.
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        Class<?>[] pages = {ServerActivity.class, SecretActivity.class};
        String[] titles = {"服务协议", "隐私政策"};
        for (int i = 0; i < 2; i++) {
            // onClick is called with the message view, as a tap on the link text would call it.
            links[i].onClick(message);
            Intent page = shadowOf(guide).getNextStartedActivity();
            assertEquals(pages[i].getName(), page.getComponent().getClassName());
            // asSubclass turns the array's Class<?> into the Activity type that buildActivity
            // takes.
            Activity shown = Robolectric.buildActivity(pages[i].asSubclass(Activity.class), page).setup().get();
            assertNotNull(Screens.shownText(shown, titles[i]));
        }

        AccountScreens.tap(root, "同意");
        assertFalse(consent.isShowing());
        ShadowActivity.IntentForResult signIn = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(0, signIn.requestCode);

        // Leaving sign-in without signing in closes the guide.
        shadowOf(guide).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        // Only a cancelled sign-in is tried here; the guide must finish on it.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void disagreeingClosesTheGuide() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Dialog consent = AccountScreens.walkGuide(guide);
        AccountScreens.tap(consent.getWindow().getDecorView(), "不同意");
        assertFalse(consent.isShowing());
        assertTrue(guide.isFinishing());
        // Nothing may be started after disagreeing.
        assertEquals(null, shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void aSignedInUserIsSyncedAndTakenHome() throws Exception {
        clinic.signInWithOwnMember();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // The sync text shows while the guide loads the signed-in user's data.
        assertNotNull(Screens.shownText(guide, "正在同步信息..."));
        // awaitStarted waits for the guide to start its next screen, which must be home.
        Intent home = Screens.awaitStarted(guide);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
