/*
 * Starts the app as the manifest does, with ClinicFixture as a rule supplying sign-in and
 * stored-member helpers. One test checks that Robolectric's application is AppApplication and is
 * held by ApplicationLoader, and that the launcher intent opens GuideActivity on its intro text.
 * The other signs in and follows where GuideActivity sends the account: first with no own member
 * stored, then with one.
 */
package com.welritor.rhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welritor.android.ApplicationLoader;
import com.welritor.rhealth.testing.ClinicFixture;
import com.welritor.rhealth.testing.Screens;
import com.welritor.rhealth.ui.activity.GuideActivity;
import com.welritor.rhealth.ui.activity.MainActivity;
import com.welritor.rhealth.ui.activity.UserInfoActivity;
import com.welritor.rhealth.xszk.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The program's start: the manifest's application and launcher, showing the intro page. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * A JUnit rule, so it wraps each test; the tests call its signIn and saveOwnMember.
     */
    @Rule
    public ClinicFixture clinic = new ClinicFixture();

    @Test
    public void launcherOpensOnTheIntroPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof AppApplication);
        // The static context must already hold this same application object by the time
        // Robolectric has created it.
        assertEquals(context, ApplicationLoader.applicationContext);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();

        List<String> shown = Screens.texts(activity);
        assertTrue(shown.toString(), shown.contains(context.getString(R.string.intro_text_1)));
        assertTrue(shown.toString(), shown.contains("下一步"));
    }

    /** A signed-in account skips the guide: it syncs, then goes home, or to its info first. */
    @Test
    public void signedInAccountGoesToItsOwnMemberOrHome() throws Exception {
        clinic.signIn();
        ShadowActivity guide = shadowOf(Robolectric.buildActivity(GuideActivity.class).setup().get());
        Screens.waitFor(() -> guide.peekNextStartedActivity() != null);
        // Signed in but with no own member stored, the guide starts UserInfoActivity; waitFor
        // polls until a start has been recorded, because it comes only after the sync.
        assertEquals(UserInfoActivity.class.getName(), guide.getNextStartedActivity().getComponent().getClassName());

        ClinicFixture.saveOwnMember(ClinicFixture.NAME);
        ShadowActivity again = shadowOf(Robolectric.buildActivity(GuideActivity.class).setup().get());
        // Home opens 2 s after the sync.
        Screens.waitFor(() -> {
            // Each poll advances the main looper by 500 ms, so a start posted 2 s ahead is reached
            // within a few polls; plain idling would run only messages that are already due.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return again.peekNextStartedActivity() != null;
        });
        assertEquals(MainActivity.class.getName(), again.getNextStartedActivity().getComponent().getClassName());
    }
}
