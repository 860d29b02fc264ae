/*
 * Drives four input pages directly on a bare Activity, each reporting through a Templates.Recorder
 * that keeps the last template, result bundle and call count. setParams gives a page its template,
 * and onNextPressed hands the current value back under the template's key as RESULT_KEY. Pickers
 * found in the page's view tree change the value between calls. The text page tests check that an
 * invalid entry sends nothing and shows a toast. They also check that a page reused with a new
 * template takes on that template's rules.
 */
package com.welritor.rhealth.library.ui.input;

import static com.welritor.rhealth.testing.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welritor.android.ui.Components.DatePicker;
import com.welritor.android.ui.Components.TimePicker;
import com.welritor.rhealth.library.ui.input.pages.DatePage;
import com.welritor.rhealth.library.ui.input.pages.OptionPage;
import com.welritor.rhealth.library.ui.input.pages.TextInputPage2;
import com.welritor.rhealth.library.ui.input.pages.TimePage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The date, time, option and text pages hand back the value picked, under the template's key;
 * the text page refuses what its template refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class InputPagesTest {

    private Activity activity;
    /**
     * One recorder per test, shared by the page under test; each check reads its most recent call.
     */
    private final Templates.Recorder delegate = new Templates.Recorder();

    @Before
    public void setUp() {
        // A plain Activity is all the pages need as their context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void datePageReturnsTheTemplatesDateThenThePickedOne() {
        DatePage page = new DatePage(activity, delegate);
        // A leap day, so the first answer shows that the template's date is passed through
        // unchanged.
        Templates.Field field = new Templates.Field("birthday", new GregorianCalendar(2020, Calendar.FEBRUARY, 29));
        page.setParams(field, null);
        page.onNextPressed();
        assertSame(field, delegate.template);
        assertEquals("birthday", delegate.result.getString("RESULT_KEY"));
        assertEquals("2020-02-29", delegate.value());

        // Moving to a shorter month keeps the day within it.
        find(page, DatePicker.class).updateDate(2021, Calendar.FEBRUARY, 31);
        page.onNextPressed();
        assertEquals("2021-02-28", delegate.value());

        // Back reports with a null template and a null result, which the recorder keeps.
        page.onBackPressed();
        assertNull(delegate.template);
        assertNull(delegate.result);
    }

    @Test
    public void timePageReturnsTheTemplatesTimeOrMidnightThenThePickedOne() {
        TimePage page = new TimePage(activity, delegate);
        page.setParams(new Templates.Field("at", "08:30:15"), null);
        page.onNextPressed();
        assertEquals("08:30:15", delegate.value());

        // A time without seconds is not taken from the template, and the page falls back to
        // midnight.
        page.setParams(new Templates.Field("at", "08:30"), null);
        page.onNextPressed();
        assertEquals("00:00:00", delegate.value());

        // Setting the picker to 23:05:09 makes that the returned time, seconds included.
        find(page, TimePicker.class).updateTime(23, 5, 9);
        page.onNextPressed();
        assertEquals("23:05:09", delegate.value());
    }

    @Test
    public void optionPageReturnsTheOptionChosenAndStartsAgainAtTheFirst() {
        OptionPage page = new OptionPage(activity, delegate);
        // The options follow the key and a null value, in order, giving three rows.
        page.setParams(new Templates.Field("relation", null, "self", "father", "mother"), null);
        ListView list = find(page, ListView.class);
        assertEquals(3, list.getAdapter().getCount());
        // Picks the third option by position 2.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        page.onNextPressed();
        assertEquals("mother", delegate.value());

        // onShow moves the selection back to the first option.
        page.onShow();
        page.onNextPressed();
        assertEquals("self", delegate.value());
    }

    @Test
    public void textPageRefusesWhatItsTemplateRefusesAndKeepsNumbersInRange() {
        TextInputPage2 page = new TextInputPage2(activity, delegate);
        EditText input = find(page, EditText.class);
        page.setParams(new Templates.Text("phone", false), null);
        input.setText("1380000");
        page.onNextPressed();
        // Seven digits fail the phone check: no call is made, and a toast shows the format message
        // instead.
        assertEquals(0, delegate.calls);
        assertEquals("格式不正确", find(ShadowToast.getLatestToast().getView(), TextView.class).getText().toString());
        input.setText("13800000000");
        page.onNextPressed();
        assertEquals("13800000000", delegate.value());

        // A number with one decimal between 10 and 100: extra decimals are cut while typing.
        page.setParams(new Templates.Text("weight", true), null);
        input.setText("150");
        page.onNextPressed();
        // 150 is above 100, so no call is made and the count stays at 1 from the phone entry.
        assertEquals(1, delegate.calls);
        input.setText("55.25");
        page.onNextPressed();
        // 55.25 is cut to one decimal while typing, so 55.2 is in range and returned.
        assertEquals("55.2", delegate.value());
    }

    @Test
    public void textPageTakesADecimalFromItsKeysAndStaysPlainWhenReused() {
        TextInputPage2 page = new TextInputPage2(activity, delegate);
        EditText input = find(page, EditText.class);
        // A form reuses the page for each of its number fields.
        page.setParams(new Templates.Text("height", true), null);
        // The second setParams on the same page, whose weight rules must fully take the place of
        // the height ones.
        page.setParams(new Templates.Text("weight", true), null);
        for (int key : new int[]{KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_5}) {
            // Each key goes in as a down/up pair through the field's key handling, so the decimal
            // point must be accepted from keys, not just from setText.
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        page.onNextPressed();
        assertEquals(1, delegate.calls);
        // One call with 55.5, built from the typed keys.
        assertEquals("55.5", delegate.value());

        page.setParams(new Templates.Text("phone", false), null);
        // Back on the phone template, the field no longer filters decimals, so 138.00 stays
        // exactly as set.
        input.setText("138.00");
        assertEquals("138.00", input.getText().toString());
    }
}
