package com.welritor.android.common;

import java.util.Locale;

/**
 * Times of day as "HH:mm:ss" text.
 */
public class FormatUtils {

    public static String toTimeText(int hour, int minute, int second) {
        return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
    }

    /** One part of such a text as a number; 0 when it is not one. */
    public static int toTimeValue(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
