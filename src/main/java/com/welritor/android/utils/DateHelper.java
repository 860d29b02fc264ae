/*
 * Formats a date as hour:minute when it falls on the current day and as month-day plus hour:minute
 * otherwise, returning an empty string for null.
 */
package com.welritor.android.utils;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {

    public static String formatTime(Date date) {
        if (date == null) {
            return "";
        }
        String format = "MM-dd HH:mm";
        SimpleDateFormat fmt = new SimpleDateFormat();
        if (DateUtils.isToday(date.getTime())) {
            format = "HH:mm";
        }
        fmt.applyPattern(format);
        return fmt.format(date);
    }
}
