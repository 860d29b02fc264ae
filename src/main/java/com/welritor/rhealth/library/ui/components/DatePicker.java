/*
 * Builds a date input from three NumberPickers of equal width. Each reports a change to one shared
 * listener, with the full date read back from all three wheels. The month wheel holds 1 to 12, and
 * init, setMonth and getMonth each convert by one, so callers pass and get months 0-based. The
 * wheels are independent: the day wheel keeps 1 to 31 whatever the month, unless setDayField
 * narrows it.
 */
package com.welritor.rhealth.library.ui.components;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.welritor.android.ui.Components.LayoutHelper;

/**
 * Year, month and day wheels side by side. Months are 0-based in the getters, setters and the
 * listener, as in Calendar; the month field's bounds are given 1-based, as shown.
 */
public class DatePicker extends LinearLayout {

    public interface OnDateChangedListener {
        void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private OnDateChangedListener listener;

    public DatePicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // Starting bounds; setYearField and the other field setters can change them later.
        yearPicker = addPicker(context, 1900, 2100);
        monthPicker = addPicker(context, 1, 12);
        dayPicker = addPicker(context, 1, 31);
    }

    private NumberPicker addPicker(Context context, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // A change on any wheel reports the year, the 0-based month and the day together, read
        // fresh from all three wheels.
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (listener != null) {
                    listener.onDateChanged(DatePicker.this, getYear(), getMonth(), getDayOfMonth());
                }
            }
        });
        // A width of 0 with weight 1 gives each wheel a third of the row.
        addView(picker, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f));
        return picker;
    }

    public void init(int year, int monthOfYear, int dayOfMonth, OnDateChangedListener onDateChangedListener) {
        yearPicker.setValue(year);
        // Example: monthOfYear 0, January, shows 1 on the wheel.
        monthPicker.setValue(monthOfYear + 1);
        dayPicker.setValue(dayOfMonth);
        listener = onDateChangedListener;
    }

    /**
     * Maximum first, then minimum; the month and day fields take the same order.
     */
    public void setYearField(int maxYear, int minYear) {
        yearPicker.setMinValue(minYear);
        yearPicker.setMaxValue(maxYear);
    }

    /** Bounds of the month field, 1-based. */
    public void setMonthField(int maxMonth, int minMonth) {
        monthPicker.setMinValue(minMonth);
        monthPicker.setMaxValue(maxMonth);
    }

    public void setDayField(int maxDay, int minDay) {
        dayPicker.setMinValue(minDay);
        dayPicker.setMaxValue(maxDay);
    }

    public void setMonth(int monthOfYear) {
        monthPicker.setValue(monthOfYear + 1);
    }

    public void setDay(int dayOfMonth) {
        dayPicker.setValue(dayOfMonth);
    }

    public int getYear() {
        return yearPicker.getValue();
    }

    public int getMonth() {
        // A wheel value of 12 comes back as 11, December in Calendar's numbering.
        return monthPicker.getValue() - 1;
    }

    public int getDayOfMonth() {
        return dayPicker.getValue();
    }
}
