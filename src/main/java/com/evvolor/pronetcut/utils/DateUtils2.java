package com.evvolor.pronetcut.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Calendar-day arithmetic for the traffic reports and the data plan. Days are local dates in the
 * default time zone; "n days ago" keeps the time of day.
 */
public final class DateUtils2 {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private DateUtils2() {
    }

    /** Local date of a wall-clock time as a day count since 1970-01-01. */
    private static long localDay(long time) {
        long local = time + TimeZone.getDefault().getOffset(time);
        long day = local / DAY_MS;
        return (local % DAY_MS < 0) ? day - 1 : day;
    }

    /**
     * Whole calendar days between the dates of two times, in either order: 0 on the same date, 1
     * from any time yesterday to any time today.
     */
    public static int diffDays(long time1, long time2) {
        long days = localDay(time1) - localDay(time2);
        return (int) (days < 0 ? -days : days);
    }

    /** Calendar days from the install date to today; 0 on the install day or for a future time. */
    public static int getDistanceInstallTime(long installTime) {
        long days = localDay(System.currentTimeMillis()) - localDay(installTime);
        return days < 0 ? 0 : (int) days;
    }

    /** Whether the time falls on today's date. */
    public static boolean isSameToady(long time) {
        return localDay(time) == localDay(System.currentTimeMillis());
    }

    /** Now moved back by the given number of calendar days, same time of day. */
    public static long getCalculateTimeInMillis(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return calendar.getTimeInMillis();
    }

    /** The date the given number of days ago, through a SimpleDateFormat pattern. */
    public static String getCalculateTime(int daysAgo, String pattern, Locale locale) {
        return formatDate(getCalculateTimeInMillis(daysAgo), pattern, locale);
    }

    /** The time through a SimpleDateFormat pattern in the locale, e.g. "yyyy/MM/dd E". */
    public static String formatDate(long time, String pattern, Locale locale) {
        return new SimpleDateFormat(pattern, locale == null ? Locale.getDefault() : locale).format(new Date(time));
    }

    /**
     * A date range label from the first time to the second: "2015/03/01 - 03/07", with the year
     * repeated only when the two years differ ("2014/12/28 - 2015/01/03").
     */
    public static String getTimeBucket(long start, long end, Locale locale) {
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(start);
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(end);
        String endPattern = first.get(Calendar.YEAR) == last.get(Calendar.YEAR) ? "MM/dd" : "yyyy/MM/dd";
        return formatDate(start, "yyyy/MM/dd", locale) + " - " + formatDate(end, endPattern, locale);
    }

    /** Whether today is a Saturday. */
    public static boolean isSaturday() {
        return isSaturday(System.currentTimeMillis());
    }

    /** Whether the time falls on a Saturday. */
    public static boolean isSaturday(long time) {
        return dayOfWeek(time) == Calendar.SATURDAY;
    }

    /** Whether the time falls on a Sunday. */
    public static boolean isSunday(long time) {
        return dayOfWeek(time) == Calendar.SUNDAY;
    }

    private static int dayOfWeek(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /** Today's day of the month, 1 to 31. */
    public static int getCurrentDayOfMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /** Number of days in the current month, 28 to 31. */
    public static int getDayOfMonth() {
        return Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Midnight of the next plan renewal date after today. The renewal falls on renewDay of each
     * month, or on the month's last day when the month is shorter; when that day is today or
     * already past this month, the renewal is next month's. So diffDays from now to it is at least
     * 1: with renewDay 1 on 30 April it is 1 May, one day away.
     */
    public static long getAssignTime(int renewDay) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar renew = (Calendar) today.clone();
        setDayClamped(renew, renewDay);
        if (!renew.after(today)) {
            renew.set(Calendar.DAY_OF_MONTH, 1);
            renew.add(Calendar.MONTH, 1);
            setDayClamped(renew, renewDay);
        }
        return renew.getTimeInMillis();
    }

    private static void setDayClamped(Calendar calendar, int day) {
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, day < 1 ? 1 : (day > max ? max : day));
    }
}
