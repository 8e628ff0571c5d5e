package com.evvolor.pronetcut.manager;

import android.content.SharedPreferences;

/**
 * The time of the last traffic data load, kept in the caller's preferences so loads can be
 * throttled (the data plan page reloads at most every five minutes).
 */
public final class RefreshTimeHelper {

    private static final String KEY_REFRESH_TIME = "traffic_refresh_time";

    private RefreshTimeHelper() {
    }

    /** Clears the stored time to 0, so the next load is not throttled. */
    public static void initRefreshTime(SharedPreferences prefs) {
        prefs.edit().putLong(KEY_REFRESH_TIME, 0L).apply();
    }

    /** The stored time of the last load in ms, 0 when none. */
    public static long getLastRefreshTime(SharedPreferences prefs) {
        return prefs.getLong(KEY_REFRESH_TIME, 0L);
    }

    /** Stores now as the time of the last load. */
    public static void setCurrentRefreshTime(SharedPreferences prefs) {
        prefs.edit().putLong(KEY_REFRESH_TIME, System.currentTimeMillis()).apply();
    }
}
