/*
 * Returns the current clock time, divided by 1000 into seconds when it exceeds the millisecond
 * threshold.
 */
package com.welritor.rhealth.util;

import java.util.Calendar;

public class TimeUtil {
    public static long nowSeconds() {
        // values above this are treated as milliseconds
        Long timestamp = 1000000000000L;
        Long time = Calendar.getInstance().getTimeInMillis();
        if (time > timestamp) {
            return time / 1000;
        }
        return time;
    }
}
