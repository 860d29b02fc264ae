/*
 * Time-of-day entry page built from a TimePicker, a centred label of the formatted time, and a
 * description line. setTime keeps timeValues, the picker and the label in step; it handles the
 * picker's change callback, the initial 00:00:00 and the template's stored text. onNextPressed
 * formats timeValues with FormatUtils and returns the string through onGoBack.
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

import com.welritor.android.common.FormatUtils;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.TimePicker;
import com.welritor.android.ui.input.pages.PageDelegate;
import com.welritor.android.ui.input.template.IPageTemplate;
import com.welritor.rhealth.library.ui.input.templates.TimeInputPage;

public class TimePage extends BaseInputPage<TimeInputPage> {

    private TimePicker timePicker;
    private TextView valueText;
    /**
     * Hour, minute and second in that order; onNextPressed reads these values, not the picker.
     */
    private int[] timeValues = new int[3];
    private TextView descriptionText;

    public TimePage(Context context, PageDelegate delegate) {
        super(context, delegate);
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(0xffffffff);
        addView(contentLayout, LayoutHelper.createLinear(-1, -2, 8, 8, 8, 8));

        timePicker = new TimePicker(context);
        contentLayout.addView(timePicker, LayoutHelper.createLinear(-1,
                -2, 16, 16, 16, 16));

        // The picker starts at zero, and each change goes back through setTime.
        timePicker.init(0, 0, 0, new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute, int seconds) {
                setTime(hourOfDay, minute, seconds);
            }
        });

        valueText = new TextView(context);
        valueText.setTextColor(0xff212121);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        valueText.setLines(1);
        valueText.setMaxLines(1);
        valueText.setSingleLine(true);
        valueText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        contentLayout.addView(valueText, LayoutHelper.createLinear(-1, -2, 24, 0, 24, 16));
        // Fills timeValues and the label for the zero start, so next works without any change.
        setTime(0, 0, 0);

        descriptionText = new TextView(context);
        descriptionText.setTextColor(0xff757575);
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        descriptionText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(descriptionText, LayoutHelper.createLinear(-1, -2, 24, 8, 24, 16));
    }

    @Override
    protected void onLeavePage() {
    }

    @Override
    public void onNextPressed() {
        // The result is built from the stored values, not read back from the picker.
        int hour = timeValues[0];
        int minute = timeValues[1];
        int second = timeValues[2];
        String value = FormatUtils.toTimeText(hour, minute, second);
        onGoBack(createResultBundle(value));
    }

    @Override
    public void onShow() {

    }

    @Override
    public void setParams(IPageTemplate pageTemplate, int index, Bundle bundle) {
        super.setParams(pageTemplate, index, bundle);
        CharSequence description = this.pageTemplate.getDescription();
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        boolean required = this.pageTemplate.isMandatory();
        if (required) {
            stringBuilder.append("*此项为必录项");
            stringBuilder.append(" ");
        }
        // Shown when mandatory or described; a mandatory field gets the marker text and a space
        // first, and with neither the view is GONE.
        boolean visible = required || !TextUtils.isEmpty(description);
        if (visible) {
            stringBuilder.append(TextUtils.isEmpty(description) ? "" : description);
        }
        descriptionText.setText(stringBuilder);
        descriptionText.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The template extra is cast to String and parsed as the stored time.
        setTimeFromText((String) this.pageTemplate.getExtra());
    }

    @Override
    public void setParams(IPageTemplate pageTemplate, Bundle bundle) {
        setParams(pageTemplate, 0, bundle);
    }

    // Parses "hh:mm:ss"; anything else resets the time to 00:00:00
    private void setTimeFromText(String value) {
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (!TextUtils.isEmpty(value)) {
            // Splits on the colon, so 08:30:15 yields three parts, each converted by
            // FormatUtils.toTimeValue.
            String[] arr = value.split("\\:");
            // Any other part count, such as 08:30, keeps all three values at 0.
            if (arr != null && arr.length == 3) {
                hour = FormatUtils.toTimeValue(arr[0]);
                minute = FormatUtils.toTimeValue(arr[1]);
                second = FormatUtils.toTimeValue(arr[2]);
            }
        }
        setTime(hour, minute, second);
    }

    private void storeTime(int hour, int minute, int second) {
        timeValues[0] = hour;
        timeValues[1] = minute;
        timeValues[2] = second;
    }

    /**
     * All three targets take the same arguments, so the returned value, the picker and the label
     * agree.
     */
    private void setTime(int hour, int minute, int second) {
        storeTime(hour, minute, second);
        timePicker.updateTime(hour, minute, second);
        showTimeText(hour, minute, second);
    }

    private void showTimeText(int hourOfDay, int minute, int seconds) {
        // Shares FormatUtils.toTimeText with onNextPressed, so the label shows exactly the text
        // that will be returned.
        String timeString = FormatUtils.toTimeText(hourOfDay, minute, seconds);
        valueText.setText(timeString);
    }
}
