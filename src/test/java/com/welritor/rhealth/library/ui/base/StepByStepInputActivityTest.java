/*
 * Drives the debug input test end to end, with a signed-in account and its own member.
 * MainActivity's first action-bar item opens a popup, and its input-test entry starts
 * TestInputActivity. That screen lists steps; tapping the first shows its edit page with a text
 * field. The done item checks the entry's length, and a valid entry returns to the list showing
 * the new value. Each step depends on the screen the previous one left, so the order matters.
 */
package com.welritor.rhealth.library.ui.base;

import static com.welritor.rhealth.testing.Screens.all;
import static com.welritor.rhealth.testing.Screens.settle;
import static com.welritor.rhealth.testing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.rhealth.library.LibApplication;
import com.welritor.rhealth.library.ui.test.TestInputActivity;
import com.welritor.rhealth.testing.ClinicFixture;
import com.welritor.rhealth.ui.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StepByStepInputActivityTest {

    @Rule
    public ClinicFixture clinic = new ClinicFixture();

    @Test
    public void theDebugMenusInputTestEditsAStepOnItsOwnPage() throws Exception {
        // The overflow menu offers the input test only in a debug build.
        LibApplication.debug = true;
        clinic.signInWithOwnMember();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first ActionBarMenuItem in the content opens a popup window, which is reached
        // through the application's shadow.
        all(main.findViewById(android.R.id.content), ActionBarMenuItem.class).get(0).performClick();
        text(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView(), "测试动态录入").performClick();
        // The click only records the intent, so the test builds TestInputActivity from it itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TestInputActivity.class.getName(), intent.getComponent().getClassName());

        TestInputActivity input = Robolectric.buildActivity(TestInputActivity.class, intent).setup().get();
        View root = input.findViewById(android.R.id.content);
        ListView steps = all(root, ListView.class).get(0);
        // Clicks the first row, then settles pending work before looking for the edit page's
        // field.
        steps.performItemClick(steps.getChildAt(0), 0, 0);
        settle();
        EditText field = all(root, EditText.class).get(0);
        assertTrue(field.isShown());
        assertTrue(text(root, "用户姓名").isShown());
        ActionBarMenuItem done = all(root, ActionBarMenuItem.class).get(0);

        // The step takes 1 to 10 characters.
        field.setText("12345678901");
        done.performClick();
        // Eleven characters is one over the limit, so done shows an alert with the length message
        // and the edit page stays.
        assertEquals("请输入规定范围内的内容长度", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        field.setText("张三");
        done.performClick();
        settle();
        assertTrue(steps.isShown());
        // The second TextView in the first row holds the entered value.
        assertEquals("张三", ((TextView) all(steps.getChildAt(0), TextView.class).get(1)).getText().toString());

        // Back from the main page closes the screen.
        input.onBackPressed();
        assertTrue(input.isFinishing());
    }
}
