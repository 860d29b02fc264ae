/*
 * Drives the settings screen the way a user reaches it. The test signs in with an own member, taps
 * the settings row in home's drawer, and builds SettingActivity from the intent that tap started.
 * It then checks which screen each row starts. The update check is tried against three servers in
 * turn by repointing the rhealth.server system property between taps: a temporary server whose
 * version list offers this package a newer version, the fixture's own server, and the temporary
 * server once it is stopped.
 */
package com.welritor.rhealth.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tencent.bugly.beta.ui.BetaActivity;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.testing.ClinicFixture;
import com.welritor.rhealth.testing.Screens;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import clinic.server.ClinicServer;

/** Job 6: the settings screen, opened from home's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Rule
    public ClinicFixture clinic = new ClinicFixture();

    @After
    public void closeHome() {
        // Runs after the test, so screens opened through Screens are closed before the next test
        // starts.
        Screens.closeAll();
    }

    /**
     * getNextStartedActivity removes the intent it returns from the shadow's queue. Each call
     * therefore reads only the start caused by the tap just made.
     */
    private static String opened(SettingActivity settings, String row) {
        AccountScreens.tapRow(settings, row);
        return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rowsOpenTheirScreensAndTheUpdateCheckAnswers() throws Exception {
        clinic.signInWithOwnMember();
        MainActivity main = Screens.open(MainActivity.class, null);
        AccountScreens.tapDrawerRow(main, "设置");
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();

        AccountScreens.tapRow(settings, "我的信息");
        Intent info = shadowOf(settings).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), info.getComponent().getClassName());
        // The info row passes the signed-in member's id under key_user_id, so the info screen
        // opens that member and not another.
        assertEquals(DBInterface.instance().loadMy().getId(), info.getStringExtra("key_user_id"));
        assertEquals(SmsChangePwdActivity.class.getName(), opened(settings, "修改密码"));
        assertEquals(SecretActivity.class.getName(), opened(settings, "隐私政策"));
        assertEquals(ServerActivity.class.getName(), opened(settings, "服务协议"));

        // The clinic's server knows a newer version of the app.
        Application app = RuntimeEnvironment.getApplication();
        // The version list goes into a temp file served by a ClinicServer started with port 0. The
        // address actually used is read back through baseUrl.
        File data = File.createTempFile("versions", ".json");
        // The entry carries the package name of the running Application, so it matches the package
        // the update check asks about.
        Files.write(data.toPath(), ("{\"versions\": [{\"PACKAGE\": \"" + app.getPackageName() + "\", \"VERSIONCODE\": 999,"
                + " \"VERSIONNAME\": \"9.9.9\", \"TITLE\": \"新版本\", \"NOTE\": \"\", \"URL\": \"\"}]}").getBytes(StandardCharsets.UTF_8));
        ClinicServer updates = ClinicServer.start(data, 0);
        // The property is changed between taps and each tap gets a different answer, so the check
        // reads the server address at tap time.
        System.setProperty("rhealth.server", updates.baseUrl());
        try {
            AccountScreens.tapRow(settings, "检查更新");
            // The offer arrives after the tap returns, so the test waits for the started activity
            // instead of reading it at once.
            Intent offer = Screens.awaitStarted(app);
            assertEquals(BetaActivity.class.getName(), offer.getComponent().getClassName());

            // The fixture's server knows no newer version; a stopped server can't be asked.
            System.setProperty("rhealth.server", clinic.server.baseUrl());
            AccountScreens.tapRow(settings, "检查更新");
            Screens.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
            // After the stop the property points at an address where nothing answers any more, so
            // the third check must end in the failure toast.
            updates.stop();
            System.setProperty("rhealth.server", updates.baseUrl());
            AccountScreens.tapRow(settings, "检查更新");
            Screens.waitFor(() -> "检查更新失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Runs on every path, including a failed assertion, so neither the server nor the temp
            // file outlives the test. On the normal path the server was already stopped above.
            updates.stop();
            data.delete();
        }
    }
}
