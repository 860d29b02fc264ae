/*
 * Checks that a PageInputActivity subclass starts on its main page, opens an input page picked by
 * a numeric key, keeps exactly one page visible among the pages sharing one container, and passes
 * each page's result back through the main page's setParams. FormActivity supplies a Summary main
 * page that counts returns and files each returned key and value in a Bundle. visiblePage scans
 * the main page's parent for the one visible child. The single test runs through a date page, an
 * option page and an unmapped key, and ends by closing the form.
 */
package com.welritor.rhealth.library.ui.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.ui.input.pages.InputPage;
import com.welritor.android.ui.input.pages.PageDelegate;
import com.welritor.android.ui.input.template.IPageTemplate;
import com.welritor.rhealth.library.ui.input.pages.DatePage;
import com.welritor.rhealth.library.ui.input.pages.OptionPage;
import com.welritor.rhealth.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

/**
 * A form built on PageInputActivity, as an app screen would build it: its main page opens the
 * input pages by key, one shown at a time, and collects what they hand back.
 */
@RunWith(RobolectricTestRunner.class)
public class PageInputActivityTest {

    /**
     * The only override is createMainPage; everything else, page switching included, comes from
     * PageInputActivity.
     */
    public static class FormActivity extends PageInputActivity<FormActivity.Summary> {
        @Override
        protected Summary createMainPage() {
            // The activity passes itself as both the Context and the PageDelegate, so pages report
            // their returns to it.
            return new Summary(this, this);
        }

        Summary summary() {
            // mainPage is inherited, not declared here, and holds the page createMainPage
            // returned.
            return mainPage;
        }

        static class Summary extends InputPage<IPageTemplate> {
            final Bundle values = new Bundle();
            int returns;

            Summary(Context context, PageDelegate delegate) {
                super(context, delegate);
            }

            @Override
            public void setParams(IPageTemplate template, Bundle result) {
                // Counted before the null check, so a return carrying no result still shows up in
                // returns.
                returns++;
                if (result != null) {
                    // A null result, as after back, stores nothing; the last value returned for a
                    // key overwrites any earlier one.
                    values.putString(result.getString("RESULT_KEY"), result.getString("RESULT_VALUE"));
                }
            }
        }
    }

    /**
     * Assumes every page is a sibling of the main page under one parent; returns null if none is
     * visible.
     */
    private static View visiblePage(FormActivity activity) {
        ViewGroup container = (ViewGroup) activity.summary().getParent();
        View shown = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
                // Fails the test as soon as a second visible child is found.
                assertTrue("one page at a time", shown == null);
                shown = container.getChildAt(i);
            }
        }
        return shown;
    }

    @Test
    public void showsItsPagesOneAtATimeAndHandsTheirResultsBack() {
        // setup runs the create, start and resume steps, so the main page is attached before the
        // first check.
        FormActivity activity = Robolectric.buildActivity(FormActivity.class).setup().get();
        assertSame(activity.summary(), visiblePage(activity));
        ActionBarMenuItem done = Screens.find(activity, ActionBarMenuItem.class);
        // The done action stays hidden while the main page is shown.
        assertEquals(View.GONE, done.getVisibility());

        // Key 104 must open a DatePage, and the Field's extra supplies the starting calendar.
        activity.showInputPage(104, new Templates.Field("birthday", new GregorianCalendar(1990, 4, 6)), null);
        assertTrue(visiblePage(activity) instanceof DatePage);
        assertEquals(View.VISIBLE, done.getVisibility());
        // Done makes the date page return its value and brings the main page back.
        done.performClick();
        assertSame(activity.summary(), visiblePage(activity));
        // GregorianCalendar counts months from zero, so month 4 appears as 05 in the returned
        // text.
        assertEquals("1990-05-06", activity.summary().values.getString("birthday"));

        // Back from an input page returns nothing; back from the main page closes the form.
        activity.showInputPage(105, new Templates.Field("relation", null, "self", "child"), null);
        assertTrue(visiblePage(activity) instanceof OptionPage);
        // Taken now so the check below is relative and does not depend on earlier returns.
        int returns = activity.summary().returns;
        activity.onBackPressed();
        assertSame(activity.summary(), visiblePage(activity));
        // Back still produces exactly one setParams call, with a null result.
        assertEquals(returns + 1, activity.summary().returns);
        assertFalse(activity.summary().values.containsKey("relation"));

        // A key with no page opens nothing.
        activity.showInputPage(200, null, null);
        // Nothing opened, so the main page is still the visible one.
        assertSame(activity.summary(), visiblePage(activity));
        activity.onBackPressed();
        // Back on the main page finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
