package com.evvolor.pronetcut.utils;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boost counters behind the rating prompt, kept in the SharedPreferences file "boost_stats".
 *
 * <ul>
 * <li>"clean_times": boosts and checks done since the counting window began;</li>
 * <li>"today_boost_times": boosts done today; it belongs to the day of "last_boost_time", a
 * wall-clock time in ms, and days are whole days since the epoch in UTC
 * (time / AlarmManager.INTERVAL_DAY), the same rule HomeFragment applies;</li>
 * <li>"install_date": start of the counting window (ms); first set to the app's install
 * time;</li>
 * <li>"agree_show_dialog": whether the rating prompt may still show;</li>
 * <li>"boost_run_count" and "last_boost_run_time": finished boost runs, counted even when nothing
 * was cleaned.</li>
 * </ul>
 */
public final class BoostStats {

    /** Days the counting window must last before a boost alone can bring up the prompt. */
    static final int RATING_WAIT_DAYS = 3;

    private static final String PREFS_NAME = "boost_stats";
    private static final String KEY_AGREE_SHOW_DIALOG = "agree_show_dialog";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_CLEAN_TIMES = "clean_times";
    private static final String KEY_TODAY_BOOST_TIMES = "today_boost_times";
    private static final String KEY_LAST_BOOST_TIME = "last_boost_time";
    private static final String KEY_BOOST_RUN_COUNT = "boost_run_count";
    private static final String KEY_LAST_BOOST_RUN_TIME = "last_boost_run_time";

    private BoostStats() {
    }

    /** False once the user has rated, so the prompt stops; true by default. */
    public static boolean getIsAgreeShowDialog(Context context) {
        return prefs(context).getBoolean(KEY_AGREE_SHOW_DIALOG, true);
    }

    public static void setAgreeShowDialog(Context context, boolean agree) {
        prefs(context).edit().putBoolean(KEY_AGREE_SHOW_DIALOG, agree).apply();
    }

    /** Starts the counting window now. */
    public static void setInstallDate(Context context) {
        prefs(context).edit().putLong(KEY_INSTALL_DATE, System.currentTimeMillis()).apply();
    }

    /** Whether the counting window has lasted RATING_WAIT_DAYS or more. */
    public static boolean isOverData(Context context) {
        return isOverDays(getInstallDate(context), System.currentTimeMillis(), RATING_WAIT_DAYS);
    }

    public static int getCleanTimes(Context context) {
        return prefs(context).getInt(KEY_CLEAN_TIMES, 0);
    }

    public static void setCleanTimes(Context context, int times) {
        prefs(context).edit().putInt(KEY_CLEAN_TIMES, times).apply();
    }

    /** Boosts done today: the stored count while the last boost was today, otherwise 0. */
    public static int getTodayBoostTimes(Context context) {
        SharedPreferences prefs = prefs(context);
        return todayCount(prefs.getInt(KEY_TODAY_BOOST_TIMES, 0), prefs.getLong(KEY_LAST_BOOST_TIME, 0L),
                System.currentTimeMillis());
    }

    public static void setTodayBoostTimes(Context context, int times) {
        prefs(context).edit().putInt(KEY_TODAY_BOOST_TIMES, times).apply();
    }

    /** Wall-clock time in ms of the last boost, 0 when none. */
    public static long getLastBoostTime(Context context) {
        return prefs(context).getLong(KEY_LAST_BOOST_TIME, 0L);
    }

    public static void setLastBoostTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAST_BOOST_TIME, time).apply();
    }

    /** Counts one finished boost run and stores its time. */
    public static void countBoostFrequency(Context context) {
        SharedPreferences prefs = prefs(context);
        int runs = prefs.getInt(KEY_BOOST_RUN_COUNT, 0) + 1;
        prefs.edit().putInt(KEY_BOOST_RUN_COUNT, runs)
                .putLong(KEY_LAST_BOOST_RUN_TIME, System.currentTimeMillis()).apply();
        LogUtils.d("BoostStats", "boost runs: " + runs);
    }

    /** Wall-clock time in ms of the last finished boost run, 0 when none. */
    static long getLastBoostRunTime(Context context) {
        return prefs(context).getLong(KEY_LAST_BOOST_RUN_TIME, 0L);
    }

    /** Whole days since the epoch in UTC. */
    static long dayIndex(long timeMillis) {
        return timeMillis / AlarmManager.INTERVAL_DAY;
    }

    /** The stored daily count when lastTime is on now's day, otherwise 0. */
    static int todayCount(int storedCount, long lastTime, long now) {
        return dayIndex(lastTime) == dayIndex(now) ? storedCount : 0;
    }

    /** Whether at least days whole days have passed from start to now. */
    static boolean isOverDays(long start, long now, int days) {
        return now - start >= days * AlarmManager.INTERVAL_DAY;
    }

    /**
     * The start of the counting window. When none is stored, the app's first install time (or now,
     * if the system does not report it) is stored and used.
     */
    private static long getInstallDate(Context context) {
        SharedPreferences prefs = prefs(context);
        long date = prefs.getLong(KEY_INSTALL_DATE, 0L);
        if (date != 0L) {
            return date;
        }
        try {
            date = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            date = 0L;
        }
        if (date <= 0L) {
            date = System.currentTimeMillis();
        }
        prefs.edit().putLong(KEY_INSTALL_DATE, date).apply();
        return date;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
