/*
 * Seeds a local ClinicServer with one newer-version entry for this app's package, points the app
 * at it through rhealth.server, and runs the update check, which should start BetaActivity. The
 * test builds that activity from the captured intent and checks its title and version text. It
 * then clicks each button in turn: accepting opens the entry's URL and closes the screen, while
 * declining a second offer only closes it.
 */
package com.tencent.bugly.beta.ui;

import static com.welritor.rhealth.testing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.welritor.rhealth.testing.Screens;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import clinic.server.ClinicServer;
import sdk.update.core.AnalyticsHelper;

/** The update check's offer: Bugly's upgrade dialog in BetaActivity, when the clinic knows a newer version. */
@RunWith(RobolectricTestRunner.class)
public class BetaActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ClinicServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the clinic's server knowing version 180 of this app and runs the settings screen's update check. */
    private Intent checkForUpdate() throws Exception {
        File data = folder.newFile();
        // The entry uses this app's own package name so the check matches it. TITLE shows as the
        // heading, and VERSIONNAME and NOTE form the body line.
        Files.write(data.toPath(), ("{\"versions\": [{\"PACKAGE\": \"" + app.getPackageName() + "\", \"VERSIONCODE\": 180,"
                + " \"VERSIONNAME\": \"1.8.0\", \"TITLE\": \"发现新版本\", \"NOTE\": \"修复问题\", \"URL\": \"http://health.example/app.apk\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        server = ClinicServer.start(data, 0);
        System.setProperty("rhealth.server", server.baseUrl());
        AnalyticsHelper.checkUpdate();
        // Waits until the update check has started an activity and hands back its intent.
        return Screens.await(() -> shadowOf(app).getNextStartedActivity());
    }

    @After
    public void stop() {
        // Clearing the property keeps later tests from reaching a stopped server.
        System.clearProperty("rhealth.server");
        server.stop();
    }

    @Test
    public void aNewerVersionIsOfferedAndItsButtonsAct() throws Exception {
        Intent offer = checkForUpdate();
        assertEquals(BetaActivity.class.getName(), offer.getComponent().getClassName());
        BetaActivity beta = Robolectric.buildActivity(BetaActivity.class, offer).setup().get();
        View root = beta.findViewById(android.R.id.content);
        assertTrue(text(root, "发现新版本").isShown());
        assertTrue(text(root, "版本：1.8.0\n修复问题").isShown());

        // The accept button opens the URL with ACTION_VIEW, and the screen closes within 300 ms of
        // main-looper time after the click.
        text(root, "立即更新").performClick();
        Intent download = shadowOf(beta).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://health.example/app.apk", download.getDataString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(beta.isFinishing());

        // A second offer turned down closes without opening anything.
        server.stop();
        beta = Robolectric.buildActivity(BetaActivity.class, checkForUpdate()).setup().get();
        text(beta.findViewById(android.R.id.content), "以后再说").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(beta.isFinishing());
        assertNull(shadowOf(beta).getNextStartedActivity());
    }
}
