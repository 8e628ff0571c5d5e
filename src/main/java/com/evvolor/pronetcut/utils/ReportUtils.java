package com.evvolor.pronetcut.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.evvolor.pronetcut.ApplicationEx;
import com.evvolor.pronetcut.manager.PreferenceStore;

import java.util.Locale;

/**
 * Usage records kept on the device only; nothing is sent anywhere. Events are counted in
 * PreferenceStore under "report_count_" plus the event name (shared by the app's processes) and
 * logged under the tag "Report".
 */
public final class ReportUtils {

    private static final String TAG = "Report";
    private static final String COUNT_PREFIX = "report_count_";

    private ReportUtils() {
    }

    /**
     * Records the daily base report (app version, system, locale) and stores today's day of the
     * year in the global setting "used_day_base", so it is made once a day.
     */
    public static void sendBaseData(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        LogUtils.d(TAG, "base data: version=" + version + ", sdk=" + Build.VERSION.SDK_INT
                + ", model=" + Build.MODEL + ", locale=" + Locale.getDefault());
        recordEvent(context, "base_data");
        ApplicationEx app = ApplicationEx.getInstance();
        if (app == null && context.getApplicationContext() instanceof ApplicationEx) {
            app = (ApplicationEx) context.getApplicationContext();
        }
        if (app != null) {
            SharedPreferences prefs = app.getGlobalSettingPreference();
            prefs.edit().putInt("used_day_base", DateUtils.getTodayDayInYear()).apply();
        }
    }

    /**
     * Records a click on a notification or widget, named by its NOTIFICATION_FLAG. An empty flag
     * (one already reported) is not counted again.
     */
    public static void statisticsNotificationClick(String flag, Context context) {
        if (flag == null || flag.length() == 0) {
            return;
        }
        recordEvent(context, flag);
    }

    /** Records that a notification was shown, named by its event ("show_notification_..."). */
    public static void postShowNotifyCation(Context context, String event) {
        if (event == null || event.length() == 0) {
            return;
        }
        recordEvent(context, event);
    }

    /** Adds one to the event's count and logs it. */
    private static void recordEvent(Context context, String event) {
        String key = COUNT_PREFIX + event.trim();
        PreferenceStore prefs = new PreferenceStore(context);
        int count = prefs.getInt(key, 0) + 1;
        prefs.setInt(key, count);
        LogUtils.d(TAG, event + " #" + count);
    }
}
