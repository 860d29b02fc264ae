/*
 * Date helpers that work in epoch seconds in the device's default time zone. They format a date,
 * list the values of a calendar field counted from now, and find midnight of today, six days ago,
 * or a chosen weekday in the current week. The singleton exists only through getInstance's holder
 * class.
 */
package com.welritor.rhealth.library.util2;

import android.util.Log;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.welritor.android.time.FastDateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecentCalendarValues {
    private static BiMap<String, String> weekdayNames;

    /**
     * The constructor fills a static map, so weekdayNames stays null until getInstance first runs.
     */
    private RecentCalendarValues() {
        weekdayNames = HashBiMap.create();
        weekdayNames.put("Mon", "周一");
        weekdayNames.put("Thues", "周二");
        weekdayNames.put("Wed", "周三");
        weekdayNames.put("Thur", "周四");
        weekdayNames.put("Fri", "周五");
        weekdayNames.put("Sat", "周六");
        weekdayNames.put("Sun", "周日");
    }

    /**
     * Takes epoch seconds and converts them to milliseconds before formatting.
     */
    public static String formatDate(long date) {
        FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd");
        return dateFormat.format(date * 1000);
    }

    /**
     * n>0，则获取n个最近的值。
     * <br>
     * 重点是calendar的对应值是连续的，所以n的绝对值不能大于calendar的最大值。
     *
     * @param n     n==0则获取当前值，n>0获取n个最近的值，n<0则往前获取最近的n个值。
     * @param value 需要获取的类型。可以是Calendar的任意属性。
     */
    public static List<Integer> recentValues(int n, int value) {
        List<Integer> vals = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();

        Log.e("calendar", calendar.toString());

        // For n of 0, 1 or -1 the loops run zero times, so only the current value is returned.
        vals.add(calendar.get(value));
        int i = 0;
        if (n > 0) {
            for (i = 0; i < n - 1; i++) {
                calendar.add(value, 1);
                vals.add(calendar.get(value));
            }
        } else {
            for (i = 0; i < -n - 1; i++) {
                calendar.add(value, -1);
                vals.add(calendar.get(value));
            }
        }

        // The list is reversed before returning. For n > 0 the latest value comes first. With
        // DAY_OF_MONTH, n = 3 on the 30th of a 31-day month gives [1, 31, 30]. For n < 0 the
        // earliest value comes first.
        List<Integer> result = new ArrayList<>();
        for (int j = vals.size() - 1; j >= 0; j--) {
            result.add(vals.get(j));
        }

        return result;
    }

    /**
     * Midnight six days back. Together with today, that covers a seven-day window.
     */
    public static Long getSixDaysAgoMidnight() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -6);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime() / 1000;
    }

    public static RecentCalendarValues getInstance() {
        return RecentCalendarValues.InstanceHolder.INSTANCE;
    }

    /**
     * 获取特定星期几的0:00秒数
     */
    public static long getWeekdayStartSeconds(int value) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, value);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime() / 1000;
    }


    public static Long getTodayMidnight() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime() / 1000;
    }

    /**
     * The class holder is loaded on first access, so the instance is built lazily and
     * thread-safely.
     */
    static class InstanceHolder {
        public final static RecentCalendarValues INSTANCE = new RecentCalendarValues();
    }
}
