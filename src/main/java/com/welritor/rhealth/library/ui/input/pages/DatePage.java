/*
 * Date entry page built from a DatePicker, a centred label kept in the yyyy-MM-dd form, and a
 * description line. setParams fills the description and moves the picker to the Calendar held in
 * the template extra, or to the current date when the extra is null. onNextPressed reads the
 * picker back, formats it and hands the string to onGoBack as the result.
 */
package com.welritor.rhealth.library.ui.input.pages;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.DatePicker;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.input.pages.PageDelegate;
import com.welritor.android.ui.input.template.IPageTemplate;
import com.welritor.rhealth.library.ui.input.page.SimpleInputPage;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePage extends BaseInputPage<SimpleInputPage> {

    /**
     * Shared by the label and the result so both use the same text; picker months are zero-based
     * Calendar months, so month index 0 prints as 01 under the MM pattern.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private DatePicker datePicker;
    private TextView dateText;
    private TextView descriptionText;

    public DatePage(Context context, PageDelegate delegate) {
        super(context, delegate);
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(0xffffffff);
        // White block that holds the picker and the label.
        addView(contentLayout, LayoutHelper.createLinear(-1, -2, 8, 8, 8, 8));

        datePicker = new DatePicker(context);
        contentLayout.addView(datePicker, LayoutHelper.createLinear(-1,
                -2, 16, 16, 16, 16));

        // Starts the picker at the current device date; the listener keeps dateText in step with
        // each later change.
        Calendar calendar = Calendar.getInstance();
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                updateDateText(year, monthOfYear, dayOfMonth);
            }
        });

        dateText = new TextView(context);
        dateText.setTextColor(0xff212121);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        dateText.setLines(1);
        dateText.setMaxLines(1);
        dateText.setSingleLine(true);
        dateText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        contentLayout.addView(dateText, LayoutHelper.createLinear(-1, -2, 24, 0, 24, 16));
        // Fills the label once for the starting values so it is not blank before the first change.
        updateDateText(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        descriptionText = new TextView(context);
        descriptionText.setTextColor(0xff757575);
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        descriptionText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Added to the page itself rather than contentLayout, so the description sits below the
        // white block.
        addView(descriptionText, LayoutHelper.createLinear(-1, -2, 24, 8, 24, 16));
    }

    @Override
    protected void onLeavePage() {
    }

    @Override
    public void onNextPressed() {
        int year = datePicker.getYear();
        int month = datePicker.getMonth();
        int dayOfMonth = datePicker.getDayOfMonth();
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field first, so only the picked year, month and day are set before
        // formatting.
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        onGoBack(createResultBundle(dateFormat.format(calendar.getTime())));
    }

    @Override
    public void onShow() {

    }

    @Override
    public void setParams(IPageTemplate pageTemplate, int index, Bundle bundle) {
        super.setParams(pageTemplate, index, bundle);
        // The description is shown when the field is mandatory or has text; a mandatory field gets
        // the marker text and a space before any description, and with neither the view is GONE
        // and takes no space.
        CharSequence description = this.pageTemplate.getDescription();
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        boolean required = this.pageTemplate.isMandatory();
        if (required) {
            stringBuilder.append("*此项为必录项");
            stringBuilder.append(" ");
        }
        boolean visible = required || !TextUtils.isEmpty(description);
        if (visible) {
            stringBuilder.append(TextUtils.isEmpty(description) ? "" : description);
        }
        descriptionText.setText(stringBuilder);
        descriptionText.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The template extra is read as a Calendar; null falls back to now.
        Calendar calendar = (Calendar) this.pageTemplate.getExtra();
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        setDate(calendar);
    }

    @Override
    public void setParams(IPageTemplate pageTemplate, Bundle bundle) {
        // Delegates with index 0.
        setParams(pageTemplate, 0, bundle);
    }

    /**
     * Moves only the picker; dateText is not written here.
     */
    private void setDate(Calendar calendar) {
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Starts from now and overwrites year, month and day; the leftover time of day never reaches
     * the yyyy-MM-dd output.
     */
    private void updateDateText(int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);
        String dateString = dateFormat.format(calendar.getTime());
        dateText.setText(dateString);
    }
}
