/*
 * Walks the sign-in flow from the launcher's guide screen against the fixture's clinic server. It
 * covers password sign-in for a known account, SMS activation for a new number, the
 * forgotten-password SMS path with a wrong code and then the right one, the phone page's input
 * checks, the password page's activation link, and the 60-second resend countdown. The server
 * prints each SMS it sends to standard output. Each test therefore swaps System.out for an
 * in-memory stream before it runs and restores it afterwards, and assertions search the captured
 * text. Codes to type are read back from the server with lastSmsCode.
 */
package com.welritor.rhealth.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.library.util.UserSession;
import com.welritor.rhealth.testing.ClinicFixture;
import com.welritor.rhealth.testing.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;

/** Jobs 2 and 3: signing in from the launcher with a password or an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    /**
     * A regex for the countdown text. "[01]:\d\d" matches both "1:00" right after sending and
     * "0:59" once a tick has passed.
     */
    private static final String COUNTDOWN = "在 [01]:\\d\\d 之后可以重新发送";

    @Rule
    public ClinicFixture clinic = new ClinicFixture();

    /** What the server prints: each SMS with its purpose, which tells the FLAG sent. */
    private final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    /**
     * Holds the real standard output while the server log is captured, so it can be put back
     * afterwards.
     */
    private PrintStream stdout;

    @Before
    public void captureServerLog() {
        stdout = System.out;
        // Autoflush is on, so each line the server prints reaches serverLog as soon as it is
        // written and is visible to the assertions.
        System.setOut(new PrintStream(serverLog, true));
    }

    @After
    public void restoreStdout() {
        System.setOut(stdout);
        // After restoring, the captured log is written to the real output, so it still appears in
        // the test output.
        stdout.print(serverLog);
    }

    @Test
    public void passwordSignInSyncsTheAccountAndOpensHome() throws Exception {
        // The account already has its own member on the server; this device has never seen it.
        Application app = RuntimeEnvironment.getApplication();
        clinic.signInWithOwnMember();
        // The database helper is set up for an empty user before the account's database file is
        // deleted and the session ended. The next sign-in then finds no local data for the
        // account.
        DBInterface.instance().initDBHelpForUser(app, "");
        app.deleteDatabase("rhealth_" + ClinicFixture.NAME + ".db");
        UserSession.logout(app);

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        SignInActivity signIn = AccountScreens.openSignIn(guide);
        // Field 0 is the page's only input: the phone number here, and later the password or the
        // SMS code.
        AccountScreens.type(signIn, 0, ClinicFixture.PHONE);
        AccountScreens.done(signIn);
        // A known phone leads to the password page, recognised by its forgot-password link. The
        // "?" is escaped because await takes a regex.
        Screens.await(signIn, "忘记密码\\?");
        AccountScreens.type(signIn, 0, ClinicFixture.PASSWORD);
        AccountScreens.done(signIn);
        Screens.waitFor(signIn::isFinishing);
        // RESULT_OK is what the guide receives once returnTo hands it the sign-in result.
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertTrue(UserSession.isLoggedIn());
        assertEquals(ClinicFixture.NAME, UserSession.getInstance().getUserName());

        // Given the result, the guide shows the sync text, then starts home. By then the account's
        // info is in the database again.
        AccountScreens.returnTo(guide, signIn);
        assertNotNull(Screens.shownText(guide, "正在同步信息..."));
        Intent home = Screens.awaitStarted(guide);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(DBInterface.instance().hasMyInfo());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void newUserActivatesWithAnSmsCodeAndFillsInTheirInfo() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        SignInActivity signIn = AccountScreens.openSignIn(guide);
        AccountScreens.type(signIn, 0, ClinicFixture.NEW_PHONE);
        AccountScreens.done(signIn);
        // For a number the server does not know, done sends an activation SMS at once and shows
        // the countdown.
        Screens.await(signIn, COUNTDOWN);
        assertTrue(serverLog.toString().contains("SMS to " + ClinicFixture.NEW_PHONE + " (activation)"));
        AccountScreens.type(signIn, 0, clinic.server.lastSmsCode(ClinicFixture.NEW_PHONE));
        AccountScreens.done(signIn);
        Screens.waitFor(signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals(ClinicFixture.NEW_NAME, UserSession.getInstance().getUserName());

        AccountScreens.returnTo(guide, signIn);
        Intent info = Screens.awaitStarted(guide);
        assertEquals(UserInfoActivity.class.getName(), info.getComponent().getClassName());
        // A new account goes to the info screen with key_from_login set, not to home.
        assertTrue(info.getBooleanExtra("key_from_login", false));
    }

    @Test
    public void forgotPasswordRefusesAWrongCodeThenSignsInWithTheSentOne() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        SignInActivity signIn = AccountScreens.openSignIn(guide);
        AccountScreens.type(signIn, 0, ClinicFixture.PHONE);
        AccountScreens.done(signIn);
        Screens.await(signIn, "忘记密码\\?").performClick();
        // The positive button of the dialog that follows the forgot-password link sends the code.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await(signIn, COUNTDOWN);
        assertTrue(serverLog.toString().contains("SMS to " + ClinicFixture.PHONE + " (forgotten password)"));
        String code = clinic.server.lastSmsCode(ClinicFixture.PHONE);

        // Picks a six-digit code that surely differs from the sent one: if the sent code is
        // 000000, 111111 is typed instead.
        AccountScreens.type(signIn, 0, code.equals("000000") ? "111111" : "000000");
        AccountScreens.done(signIn);
        Screens.waitFor(() -> "登录失败!".equals(AccountScreens.toast()));
        // A wrong code leaves the page open and the session logged out.
        assertFalse(signIn.isFinishing());
        assertFalse(UserSession.isLoggedIn());

        AccountScreens.type(signIn, 0, code);
        AccountScreens.done(signIn);
        Screens.waitFor(signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertTrue(UserSession.isLoggedIn());
    }

    @Test
    public void phonePageRefusesEmptyMalformedAndUnknownNumbersWithTheirMessages() throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // With the field empty, the first check refuses at once with a dialog.
        AccountScreens.done(signIn);
        assertEquals("请输入手机号码", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Ten digits are refused as malformed, again without waiting.
        AccountScreens.type(signIn, 0, "1380000000");
        AccountScreens.done(signIn);
        assertEquals("手机号码格式错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // This number is well formed, but the refusal comes after the server is asked, so the test
        // waits for the dialog. The phone page stays shown afterwards.
        AccountScreens.type(signIn, 0, "13900000009");
        AccountScreens.done(signIn);
        Screens.waitFor(() -> "手机号码异常".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertNotNull(Screens.shownText(signIn, "手机号码"));
    }

    @Test
    public void activationLinkOfThePasswordPageSendsAnActivationCode() throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // The password page given an account the phone check did not mark valid: only the link works.
        Bundle params = new Bundle();
        // The bundle carries what the phone check would hand the password page. setPage(1, ...)
        // opens that page with it directly.
        params.putString("OrganizationCode", UserSession.getInstance().getCompanyCode());
        params.putString("PhoneNumber", ClinicFixture.NEW_PHONE);
        params.putString("UserName", ClinicFixture.NEW_NAME);
        params.putString("UserGuid", "u2");
        signIn.setPage(1, true, params, false);
        // Lets the page switch finish before the link is tapped.
        Screens.settle();
        AccountScreens.tap(signIn, "点击激活账户");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await(signIn, COUNTDOWN);
        assertTrue(serverLog.toString().contains("SMS to " + ClinicFixture.NEW_PHONE + " (activation)"));
    }

    /** Lets seconds pass on the looper's clock, then waits for the page's timer (1 s, real) to tick. */
    private static void passSeconds(int seconds) throws InterruptedException {
        // Advances the looper's clock, which the instrumented page reads as its time.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        // The page's timer ticks in real time, so the test sleeps longer than one tick before
        // running what that tick posted.
        Thread.sleep(1200);
        ShadowLooper.idleMainLooper();
    }

    /** Instrumented, the page's clock (System.currentTimeMillis) is the looper's, so time can pass. */
    @Test
    @Config(instrumentedPackages = "com.welritor.rhealth.ui.activity")
    public void smsPageOffersAResendOnlyAfterSixtySeconds() throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        AccountScreens.type(signIn, 0, ClinicFixture.NEW_PHONE);
        AccountScreens.done(signIn);
        Screens.await(signIn, COUNTDOWN);
        String resend = "没有收到短信,重新发送?";
        // While the countdown runs, the resend link is not shown.
        assertEquals(null, Screens.shownText(signIn, resend));
        passSeconds(30);
        // After 30 seconds the countdown reads 0:2x or 0:3x, depending on when the tick lands.
        Screens.await(signIn, "在 0:[23]\\d 之后可以重新发送");
        assertEquals(null, Screens.shownText(signIn, resend));
        // With 31 more seconds, 61 in all, the 60-second wait is over and the link appears.
        passSeconds(31);
        AccountScreens.tap(signIn, resend);
        Screens.await(signIn, COUNTDOWN);
        // Splitting on the phrase gives one piece more than it occurs, so length - 1 counts the
        // SMS sent to the number: the first one and the resend make 2.
        assertEquals(2, serverLog.toString().split("SMS to " + ClinicFixture.NEW_PHONE).length - 1);
    }
}
