/*
 * Three two-digit number pickers, built in the order hour, minute, second, split the row equally,
 * and addPicker ranges each from 0 to its given max. A scroll on any picker reports all three
 * current values to the one shared listener field. updateTime reports a change made in code the
 * same way. init sets the start time silently before it stores the listener.
 */
package com.welritor.android.ui.Components;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.Locale;

/**
 * Hour (0-23), minute and second pickers side by side; the listener hears every change of the
 * time.
 */
public class TimePicker extends LinearLayout {

    public interface OnTimeChangedListener {
        void onTimeChanged(TimePicker view, int hourOfDay, int minute, int seconds);
    }

    /**
     * Pads to two digits, so 7 shows as "07"; Locale.US keeps the digits ASCII whatever the device
     * locale.
     */
    static final android.widget.NumberPicker.Formatter TWO_DIGITS = new android.widget.NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return String.format(Locale.US, "%02d", value);
        }
    };

    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final NumberPicker secondPicker;
    private OnTimeChangedListener listener;

    public TimePicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        hourPicker = addPicker(context, 23);
        minutePicker = addPicker(context, 59);
        secondPicker = addPicker(context, 59);
    }

    private NumberPicker addPicker(Context context, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setFormatter(TWO_DIGITS);
        // The listener field is read when the value changes, so a listener stored later by init
        // still hears scrolls.
        picker.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                if (listener != null) {
                    // All three pickers are read, so the callback gets the full time though only
                    // one wheel moved.
                    listener.onTimeChanged(TimePicker.this, hourPicker.getValue(), minutePicker.getValue(), secondPicker.getValue());
                }
            }
        });
        addView(picker, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f));
        return picker;
    }

    /**
     * Sets the time without telling the listener, then keeps the listener for later changes.
     */
    public void init(int hourOfDay, int minute, int seconds, OnTimeChangedListener onTimeChangedListener) {
        // Cleared before updateTime so that its callback finds no listener and stays silent.
        listener = null;
        updateTime(hourOfDay, minute, seconds);
        listener = onTimeChangedListener;
    }

    /**
     * Sets the time; the listener hears it when the time changed.
     */
    public void updateTime(int hourOfDay, int minute, int seconds) {
        // Compared before any setValue: with the pickers at 9:05:00, updateTime(9, 5, 0) gives
        // false and no callback, while updateTime(9, 6, 0) gives true.
        boolean changed = hourPicker.getValue() != hourOfDay || minutePicker.getValue() != minute
                || secondPicker.getValue() != seconds;
        hourPicker.setValue(hourOfDay);
        minutePicker.setValue(minute);
        secondPicker.setValue(seconds);
        if (changed && listener != null) {
            listener.onTimeChanged(this, hourPicker.getValue(), minutePicker.getValue(), secondPicker.getValue());
        }
    }
}
