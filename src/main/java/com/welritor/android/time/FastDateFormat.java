/*
 * Formats and parses dates with one SimpleDateFormat per pattern, kept in a static map for the
 * life of the process. Each call locks that format, because SimpleDateFormat holds mutable state
 * between calls.
 */
package com.welritor.android.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread-safe date format, one shared instance per pattern.
 */
public class FastDateFormat {

    private static final ConcurrentHashMap<String, FastDateFormat> cache = new ConcurrentHashMap<>();

    private final SimpleDateFormat format;

    private FastDateFormat(String pattern) {
        format = new SimpleDateFormat(pattern);
    }

    public static FastDateFormat getInstance(String pattern) {
        FastDateFormat instance = cache.get(pattern);
        // Two threads can both miss here and each build an instance; putIfAbsent keeps the one
        // stored first, and the other caller returns that one instead of its own.
        if (instance == null) {
            FastDateFormat created = new FastDateFormat(pattern);
            instance = cache.putIfAbsent(pattern, created);
            if (instance == null) {
                instance = created;
            }
        }
        return instance;
    }

    public String format(long millis) {
        synchronized (format) {
            return format.format(new Date(millis));
        }
    }

    /**
     * Only the Calendar's instant is used; its time zone is ignored, and the format's time zone
     * applies.
     */
    public String format(Calendar calendar) {
        return format(calendar.getTimeInMillis());
    }

    public Date parse(String text) throws ParseException {
        synchronized (format) {
            return format.parse(text);
        }
    }
}
