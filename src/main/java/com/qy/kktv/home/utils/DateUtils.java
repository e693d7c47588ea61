/*
 * Static date helpers built on SimpleDateFormat and Calendar, using the device's default time zone
 * and locale. Each formatting call creates its own SimpleDateFormat, so no formatter is shared
 * between threads. Day tests reduce a time to a year-and-day number with getDay and compare those
 * numbers. getGivingTimeWeekStr combines the tests to label a time as today, yesterday or a
 * weekday.
 */
package com.qy.kktv.home.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time helpers: formatting, day boundaries and day-of-week names.
 */
public class DateUtils {
    /**
     * Used only by isYesterday, to step back from today's midnight into the previous day.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1; Calendar counts Sunday as 1, so Sunday is index 0.
     */
    private static final String[] WEEK_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static SimpleDateFormat getSdf(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    public static String getCurrentTime(String pattern) {
        return getSdf(pattern).format(new Date());
    }

    /** The clock text shown on the minute tick. */
    public static String getOnTime(String pattern) {
        return getCurrentTime(pattern);
    }

    public static String getNowDate(String pattern) {
        return getCurrentTime(pattern);
    }

    public static long getNowTime(Context context) {
        return System.currentTimeMillis();
    }

    /** Today as yyyyMMdd. */
    public static String getTodayDateStr() {
        return getCurrentTime("yyyyMMdd");
    }

    public static String getDateStr(long time, String pattern) {
        return getSdf(pattern).format(new Date(time));
    }

    /** Time of day with seconds, HH:mm:ss. */
    public static String formatDateSecond(long time) {
        return getDateStr(time, "HH:mm:ss");
    }

    /** Parses a yyyyMMdd date to the millis of its start; 0 when it cannot be read. */
    public static long getLongDate(String date) {
        if (date == null) {
            return 0;
        }
        try {
            Date d = getSdf("yyyyMMdd").parse(date);
            // Parsing uses the default time zone, so the result is local midnight at the start of
            // that day.
            return d == null ? 0 : d.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Millis at 00:00:00.000 of the day that holds the given time. */
    public static long getStartMillsByTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Example: 14:35:10.250 on some day becomes 00:00:00.000 of the same day.
        clearCalendar(calendar, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        return calendar.getTimeInMillis();
    }

    /** Start of tomorrow. */
    public static long getTomorrowTime() {
        Calendar calendar = Calendar.getInstance();
        // The day is added before the time is cleared, so month and year ends roll over: the last
        // day of December gives midnight on the first of January.
        calendar.add(Calendar.DATE, 1);
        clearCalendar(calendar, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        return calendar.getTimeInMillis();
    }

    public static void clearCalendar(Calendar calendar, int... fields) {
        for (int field : fields) {
            calendar.set(field, 0);
        }
    }

    /** A number that is equal for two times on the same calendar day (year * 1000 + day of year). */
    public static int getDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Example: day 45 of year Y gives Y*1000+45. DAY_OF_YEAR is at most 366, so two different
        // days never give the same number.
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
    }

    public static int getHour(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.MINUTE);
    }

    public static boolean isSameDay(long time) {
        return getDay(time) == getDay(System.currentTimeMillis());
    }

    public static boolean isToday(long time) {
        return isSameDay(time);
    }

    public static boolean isYesterday(long time) {
        // Subtracting 24 hours from today's midnight gives a moment on the previous day, whose day
        // number is compared. Because the number includes the year, the first day of a year finds
        // the last day of the previous year as yesterday.
        return getDay(time) == getDay(getStartMillsByTime(System.currentTimeMillis()) - DAY_MILLIS);
    }

    public static String getDayOfWeek(Calendar calendar) {
        return WEEK_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static String getDayOfWeek(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return getDayOfWeek(calendar);
    }

    /** "今天" for today, "昨天" for yesterday, otherwise the day of the week. */
    public static String getGivingTimeWeekStr(long time) {
        // Today is tested before yesterday; any other time, future days included, gets the weekday
        // name.
        if (isToday(time)) {
            return "今天";
        }
        if (isYesterday(time)) {
            return "昨天";
        }
        return getDayOfWeek(time);
    }
}
