package com.welritor.android.ui.Components;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Locale;

/**
 * Year, month and day pickers side by side. Months are zero-based as in Calendar; the day's range
 * follows the chosen month, and the listener hears every change of the date.
 */
public class DatePicker extends LinearLayout {

    public interface OnDateChangedListener {
        void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private OnDateChangedListener listener;
    /**
     * The date last set, to tell whether a pick changed it.
     */
    private final int[] date = new int[3];

    public DatePicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        yearPicker = addPicker(context, 1900, 2100);
        monthPicker = addPicker(context, 0, 11);
        dayPicker = addPicker(context, 1, 31);
        monthPicker.setFormatter(new android.widget.NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.US, "%02d", value + 1);
            }
        });
    }

    private NumberPicker addPicker(Context context, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setFormatter(TimePicker.TWO_DIGITS);
        picker.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                setDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue(), true);
            }
        });
        addView(picker, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f));
        return picker;
    }

    /**
     * Sets the date without telling the listener, then keeps the listener for later changes.
     */
    public void init(int year, int monthOfYear, int dayOfMonth, OnDateChangedListener onDateChangedListener) {
        setDate(year, monthOfYear, dayOfMonth, false);
        listener = onDateChangedListener;
    }

    /**
     * Sets the date; the listener hears it when the date changed.
     */
    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        setDate(year, monthOfYear, dayOfMonth, true);
    }

    public int getYear() {
        return yearPicker.getValue();
    }

    public int getMonth() {
        return monthPicker.getValue();
    }

    public int getDayOfMonth() {
        return dayPicker.getValue();
    }

    private void setDate(int year, int month, int day, boolean notify) {
        yearPicker.setValue(year);
        monthPicker.setValue(month);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(getYear(), getMonth(), 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayPicker.setMaxValue(days);
        // The picker would wrap a day past the month's end around; keep the last day instead.
        dayPicker.setValue(Math.min(day, days));
        boolean changed = date[0] != getYear() || date[1] != getMonth() || date[2] != getDayOfMonth();
        date[0] = getYear();
        date[1] = getMonth();
        date[2] = getDayOfMonth();
        if (notify && changed && listener != null) {
            listener.onDateChanged(this, getYear(), getMonth(), getDayOfMonth());
        }
    }
}
