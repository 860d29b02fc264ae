/*
 * Turns the select cell into a date field whose value is a Calendar shown as year-month-day text.
 * Tapping the row opens a dialog with a fresh date picker. Before the first draw and after each
 * change, formatDate narrows the picker's year, month and day ranges so no date after today can be
 * chosen, and the dialog title tracks the picked date. The positive button writes the picker's
 * date into the stored Calendar and refreshes the text, while the negative button only closes the
 * dialog. A value must be set through setValue before the first tap, because the dialog reads the
 * stored Calendar.
 */
package com.welritor.rhealth.library.ui.cell;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import com.welritor.android.time.FastDateFormat;
import com.welritor.rhealth.library.LibraryDrawables;
import com.welritor.rhealth.library.ui.components.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class InputDateCell extends InputSelectCell {

    private Calendar calendar;
    private AlertDialog dialog;
    private DatePicker datePicker;

    public InputDateCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InputDateCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Only the trailing icon changes; the row's click wiring is inherited and reaches the
        // overridden showSelector.
        setAction(LibraryDrawables.ic_date_range_black_24dp);
    }

    // Limits the picker to dates up to today and returns the picked date as a title string
    private String formatDate(int year, int month, int dayOfMonth) {
        Calendar selectCalendar;
        Calendar today = Calendar.getInstance();
        int dtYear = today.get(Calendar.YEAR);
        int dtMonth = today.get(Calendar.MONTH);
        int dtDay = today.get(Calendar.DATE);
        // Years run from 120 years ago up to the current year.
        datePicker.setYearField(dtYear, dtYear - 120);
        // Worked case: today is day 10 of month index 5, and the user scrolls to month index 7 of
        // this year. The picker is reset to month 5 and the month field is capped at the current
        // month. Because the month now equals today's, days are capped at 10 and any later day is
        // pulled back to 10.
        if (year == dtYear) {
            if (month > dtMonth) {
                datePicker.setMonth(dtMonth);
                month = dtMonth;
            }
            datePicker.setMonthField(dtMonth + 1, 1);
            if (month == dtMonth) {
                if (dayOfMonth > dtDay) {
                    datePicker.setDay(dtDay);
                }
                datePicker.setDayField(dtDay, 1);
            } else {
                selectCalendar = Calendar.getInstance();
                selectCalendar.set(year, month, 1);
                // For an earlier month of this year, days run to that month's real length, e.g. 29
                // for February in a leap year.
                int day = selectCalendar.getActualMaximum(Calendar.DATE);
                datePicker.setDayField(day, 1);
            }
        } else {
            // Any earlier year allows all 12 months and that month's full length of days.
            datePicker.setMonthField(12, 1);
            selectCalendar = Calendar.getInstance();
            selectCalendar.set(year, month, 1);
            int day = selectCalendar.getActualMaximum(Calendar.DATE);
            datePicker.setDayField(day, 1);
        }
        String monthString;
        String dayString;
        // Reads back from the picker after clamping, so the title shows the corrected month and
        // day. getMonth is 0-based, hence the +1, and both parts are zero-padded, e.g. 3 becomes
        // 03.
        int resultMonth = datePicker.getMonth() + 1;
        monthString = String.valueOf(resultMonth);
        if (resultMonth < 10) {
            monthString = "0" + monthString;
        }
        int resultDay = datePicker.getDayOfMonth();
        dayString = String.valueOf(resultDay);
        if (resultDay < 10) {
            dayString = "0" + dayString;
        }
        // The year comes from the argument rather than the picker, and the pattern matches the one
        // showSelector uses for the first title.
        return year + "年" + monthString + "月" + dayString + "日";
    }

    @Override
    protected void showSelector() {
        SimpleDateFormat formater = new SimpleDateFormat("yyyy年MM月dd日");
        // The first title comes from the stored value, so calendar must already be set.
        String initDateStr = formater.format(getDateValue());
        datePicker = new DatePicker(getContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(initDateStr);
        builder.setView(datePicker);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Called here to set the field ranges before init; its text is not needed because the
        // title was already set from the stored value.
        formatDate(year, month, day);
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String dateStr = formatDate(year, monthOfYear, dayOfMonth);
                // dialog is assigned below before the dialog is shown, so it is set by the time a
                // user change fires this.
                dialog.setTitle(dateStr);
            }
        });
        builder.setPositiveButton("完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                // Changes the stored Calendar in place, then passes it back through setValue to
                // refresh the shown text.
                calendar.set(year, month, day);
                setValue(calendar);
            }
        });
        builder.setNegativeButton("取消", null);
        dialog = builder.create();
        dialog.show();
    }

    public Date getDateValue() {
        return calendar.getTime();
    }

    public String getValue() {
        return FastDateFormat.getInstance("yyyy-MM-dd").format(calendar);
    }

    @Override
    public void onDetachedFromWindow() {
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Keeps the given Calendar object itself, so a later positive-button press changes the
     * caller's instance too.
     */
    public void setValue(Calendar time) {
        calendar = time;
        // Resolves to the inherited CharSequence setter, showing the date as four-digit year,
        // two-digit month and two-digit day joined by hyphens.
        setValue(FastDateFormat.getInstance("yyyy-MM-dd").format(time));
    }

    public void setValue(Date time) {
        Calendar dateValue = Calendar.getInstance();
        dateValue.setTime(time);
        setValue(dateValue);
    }

}
