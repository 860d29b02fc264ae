/*
 * Tests both ways to change a password, by SMS code or with the old password, and the inputs each
 * way refuses, against ClinicFixture's server. openFromSettings goes from home's drawer to
 * settings and then to the SMS screen. Robolectric does not launch the started activities, so each
 * one is built from the intent taken off the shadow. fill types into the enabled fields in order,
 * and AccountScreens.done presses the action bar's item. A change that works must sign the user
 * out and send home to the guide screen, and the new password must then sign in at the server.
 */
package com.welritor.rhealth.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.rhealth.library.util.UserSession;
import com.welritor.rhealth.testing.ClinicFixture;
import com.welritor.rhealth.testing.Screens;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 4 and 5: changing the password by SMS code or with the old one, from settings. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    /**
     * Long enough to pass where the five-letter "short" is refused.
     */
    private static final String NEW_PASSWORD = "changed1";

    @Rule
    public ClinicFixture clinic = new ClinicFixture();

    @After
    public void closeHome() {
        Screens.closeAll();
    }

    /**
     * Set only by openFromSettings and read by assertChangedAndLoggedOut. The tests that build
     * ChangePasswordActivity directly leave it null and never call that check.
     */
    private MainActivity main;

    /** Home, its drawer's settings, and the change-password row there. */
    private SmsChangePwdActivity openFromSettings() throws Exception {
        // Signs in before home is built, so home opens for a signed-in user.
        clinic.signInWithOwnMember();
        main = Screens.open(MainActivity.class, null);
        AccountScreens.tapDrawerRow(main, "设置");
        // The tap on the drawer row only starts settings; the intent is taken here and the screen
        // is built from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        AccountScreens.tapRow(settings, "修改密码");
        intent = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(SmsChangePwdActivity.class, intent).setup().get();
    }

    /** The new password is the account's at the server, and the app is back at the guide. */
    private void assertChangedAndLoggedOut() throws Exception {
        assertFalse(UserSession.isLoggedIn());
        // Waits until home starts the next screen, which must be the guide.
        Intent guide = Screens.awaitStarted(main);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Signs in at the server with the new password, so the change must have reached the
        // server.
        ClinicFixture.signIn(ClinicFixture.NAME, ClinicFixture.PHONE, NEW_PASSWORD, "u1");
    }

    private void fill(Activity activity, String... texts) {
        // Text i goes to the i-th enabled field: first the code or old password, then the new
        // password, then its repeat. Calling fill again overwrites the same fields.
        for (int i = 0; i < texts.length; i++) {
            AccountScreens.type(activity, i, texts[i]);
        }
    }

    @Test
    public void changesThePasswordWithAnSmsCodeAndLogsOut() throws Exception {
        SmsChangePwdActivity sms = openFromSettings();
        AccountScreens.tap(sms, "发送短信");
        // Sending the SMS first asks for confirmation; the positive button agrees.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A countdown matching "[01]:\d\d" shows that the code went out.
        Screens.await(sms, "[01]:\\d\\d");
        // The code is the one the fixture's server last sent to the phone.
        fill(sms, clinic.server.lastSmsCode(ClinicFixture.PHONE), NEW_PASSWORD, NEW_PASSWORD);
        AccountScreens.done(sms);
        Screens.waitFor(sms::isFinishing);
        assertEquals("修改密码成功，请重新登录", AccountScreens.toast());
        assertChangedAndLoggedOut();
    }

    @Test
    public void smsChangeRefusesShortOrUnequalPasswordsAndAWrongCode() throws Exception {
        SmsChangePwdActivity sms = openFromSettings();
        // The three checks run in turn: length, then whether the two new passwords match, then the
        // code.
        fill(sms, "123456", "short", "short");
        AccountScreens.done(sms);
        assertEquals("新密码最少六个字符", AccountScreens.toast());
        fill(sms, "123456", NEW_PASSWORD, NEW_PASSWORD + "x");
        AccountScreens.done(sms);
        assertEquals("两次输入的新密码不一致", AccountScreens.toast());
        // No code was sent, so none is right.
        fill(sms, "123456", NEW_PASSWORD, NEW_PASSWORD);
        AccountScreens.done(sms);
        // A wrong code is only known once the server answers, so this toast is awaited, not read
        // at once.
        Screens.waitFor(() -> "验证码错误".equals(AccountScreens.toast()));
        assertFalse(sms.isFinishing());
        assertTrue(UserSession.isLoggedIn());
    }

    @Test
    public void changesThePasswordWithTheOldOneAndLogsOut() throws Exception {
        SmsChangePwdActivity sms = openFromSettings();
        AccountScreens.tap(sms, "使用原密码改密");
        // Choosing the old-password way closes the SMS screen and starts ChangePasswordActivity.
        assertTrue(sms.isFinishing());
        Intent intent = shadowOf(sms).getNextStartedActivity();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        fill(change, ClinicFixture.PASSWORD, NEW_PASSWORD, NEW_PASSWORD);
        AccountScreens.done(change);
        Screens.waitFor(change::isFinishing);
        assertEquals("修改密码成功，请重新登录", AccountScreens.toast());
        assertChangedAndLoggedOut();
    }

    @Test
    public void oldPasswordChangeRefusesAWrongOldOneAndShortOrUnequalNewOnes() throws Exception {
        clinic.signIn();
        // Built directly, without home or settings.
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        fill(change, ClinicFixture.PASSWORD, "short", "short");
        AccountScreens.done(change);
        assertEquals("新密码最少六个字符", AccountScreens.toast());
        fill(change, ClinicFixture.PASSWORD, NEW_PASSWORD, NEW_PASSWORD + "x");
        AccountScreens.done(change);
        assertEquals("两次输入的新密码不一致", AccountScreens.toast());
        fill(change, "wrong-old", NEW_PASSWORD, NEW_PASSWORD);
        AccountScreens.done(change);
        assertEquals("原密码不正确", AccountScreens.toast());
        assertFalse(change.isFinishing());
        assertTrue(UserSession.isLoggedIn());
    }

    @Test
    public void leavingBeforeTheServerAnswersStillChangesThePassword() throws Exception {
        clinic.signIn();
        ActivityController<ChangePasswordActivity> controller = Robolectric.buildActivity(ChangePasswordActivity.class).setup();
        fill(controller.get(), ClinicFixture.PASSWORD, NEW_PASSWORD, NEW_PASSWORD);
        // Taps done without settling, so the request is still running when the screen is destroyed
        // next.
        Screens.shown(controller.get(), ActionBarMenuItem.class).get(0).performClick();
        controller.pause().stop().destroy();
        // The change still goes through and signs the user out after the screen is gone.
        Screens.waitFor(() -> !UserSession.isLoggedIn());
        assertEquals("修改密码成功，请重新登录", AccountScreens.toast());
        ClinicFixture.signIn(ClinicFixture.NAME, ClinicFixture.PHONE, NEW_PASSWORD, "u1");
    }
}
