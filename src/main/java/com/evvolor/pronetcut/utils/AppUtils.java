package com.evvolor.pronetcut.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Process;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.evvolor.pronetcut.database.AppRecordDao;
import com.evvolor.pronetcut.database.IgnoreRecord;
import com.evvolor.pronetcut.domain.TrafficRankInfo;
import com.evvolor.pronetcut.manager.PreferenceStore;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Package checks (user, system, input method, installed, foreground), the protection switches and
 * the lock page's show records. The switches and records are read by WifiRemoteService's process
 * as well, so they live in PreferenceStore, which every process shares.
 */
public final class AppUtils {

    /** Package of the companion cleaner that promotion type 1 opens. */
    static final String PROMOTE_CLEANER_PACKAGE = "abc.cba.cab";

    /**
     * A boost is recommended again this long after the last one; AppProcessUtils keeps boosted
     * apps out of the running list for the same time.
     */
    static final long BOOST_RECOMMEND_INTERVAL = 5 * 60 * 1000L;

    private static final String KEY_DEVICE_PROTECT = "device_protect_enabled";
    private static final String KEY_NETWORK_PROTECT = "network_protect_enabled";
    private static final String KEY_SCREEN_LOCK_SHOWING = "screen_lock_showing";
    private static final String KEY_SCREEN_LOCK_PRESENT_TIME = "screen_lock_present_time";
    private static final String KEY_SCREEN_OFF_LOCK_SHOW_TIME = "screen_off_lock_show_time";
    private static final String KEY_SCREEN_LOCK_SHOW_DAY = "screen_lock_show_day";
    private static final String KEY_SCREEN_LOCK_SHOW_COUNT = "screen_lock_show_count";
    private static final String KEY_SCREEN_LOCK_FAILED_DAY = "screen_lock_failed_day";
    private static final String KEY_SCREEN_LOCK_FAILED_COUNT = "screen_lock_failed_count";

    /**
     * The package of the app in front, from the usage events of the last hour; null when usage
     * access is not granted or nothing moved to the front in that time. Needs API 21.
     */
    public String getTopPackageName(Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            return null;
        }
        try {
            android.app.usage.UsageStatsManager usageStats =
                    (android.app.usage.UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            if (usageStats == null) {
                return null;
            }
            long now = System.currentTimeMillis();
            android.app.usage.UsageEvents events = usageStats.queryEvents(now - 60 * 60 * 1000L, now);
            if (events == null) {
                return null;
            }
            String top = null;
            android.app.usage.UsageEvents.Event event = new android.app.usage.UsageEvents.Event();
            while (events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == android.app.usage.UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    top = event.getPackageName();
                }
            }
            return top;
        } catch (Exception e) {
            return null;
        }
    }

    /** The package of the top task (before API 21), or "" when it cannot be read. */
    @SuppressWarnings("deprecation")
    public static String getCurrentPkg(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
                return tasks.get(0).topActivity.getPackageName();
            }
        } catch (Exception e) {
        }
        return "";
    }

    /** Whether the package is signed with the platform key, as the "android" package is. */
    public static boolean isThisASystemPackage(PackageManager pm, PackageInfo packageInfo) {
        if (packageInfo == null || packageInfo.signatures == null || packageInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo system = pm.getPackageInfo("android", PackageManager.GET_SIGNATURES);
            return system.signatures != null && system.signatures.length > 0
                    && system.signatures[0].equals(packageInfo.signatures[0]);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Whether the package, or the package of a process name such as "pkg:remote", provides an
     * input method.
     */
    public static boolean isInputMethodApp(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        int colon = packageName.indexOf(':');
        String pkg = colon >= 0 ? packageName.substring(0, colon) : packageName;
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            List<InputMethodInfo> methods = imm != null ? imm.getInputMethodList() : null;
            if (methods != null) {
                for (InputMethodInfo method : methods) {
                    if (pkg.equals(method.getPackageName())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /** An installed app the user put on the device (not a system app), other than this app. */
    public static boolean isUserApp(String packageName, Context context) {
        return isUserApp(packageName, context, false);
    }

    /**
     * As isUserApp(String, Context); with includeUpdatedSystemApps, system apps the user has
     * updated from the store (browsers, video, mail...) count as user apps too.
     */
    public static boolean isUserApp(String packageName, Context context, boolean includeUpdatedSystemApps) {
        if (packageName == null || packageName.equals(context.getPackageName())) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return isUserAppFlags(info.flags, includeUpdatedSystemApps);
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the package is installed. */
    public static boolean checkPackage(String packageName, Context context) {
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens a promoted companion app: launches it when installed, otherwise opens its store page.
     * Type 1 is the cleaner; other types do nothing. fromHome names the page in the store
     * referrer (home or result page).
     */
    public static void switchPreomoteApp(Activity activity, int type, boolean fromHome) {
        if (activity == null || type != 1) {
            return;
        }
        String pkg = PROMOTE_CLEANER_PACKAGE;
        if (checkPackage(pkg, activity)) {
            Intent launch = activity.getPackageManager().getLaunchIntentForPackage(pkg);
            if (launch != null) {
                try {
                    activity.startActivity(launch);
                    return;
                } catch (Exception e) {
                }
            }
        }
        String query = "id=" + pkg + "&referrer=channel%3Dnetwork_master%26sub_ch%3D" + (fromHome ? "home" : "result");
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?" + query)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?" + query)));
            } catch (Exception ignored) {
            }
        }
    }

    /** The boost ignore list (AppRecordDao), as package name to package name. */
    public static HashMap<String, String> getWhiteListAppIgnorePg() {
        HashMap<String, String> map = new HashMap<String, String>();
        List<IgnoreRecord> records = new AppRecordDao().findAllItems();
        if (records != null) {
            for (IgnoreRecord record : records) {
                if (record != null && record.getPackageinfo() != null && record.getPackageinfo().getPackagsname() != null) {
                    String pkg = record.getPackageinfo().getPackagsname();
                    map.put(pkg, pkg);
                }
            }
        }
        return map;
    }

    /**
     * Whether a boost is worth offering: none was done (or run) in the last
     * BOOST_RECOMMEND_INTERVAL.
     */
    public static boolean isRecommendBoost(Context context) {
        long last = Math.max(BoostStats.getLastBoostTime(context), BoostStats.getLastBoostRunTime(context));
        return isBoostDue(last, System.currentTimeMillis());
    }

    /** Device protection (new-device alerts); on by default. */
    public static boolean isDeviceProtectEnabled(Context context) {
        return new PreferenceStore(context).getBoolean(KEY_DEVICE_PROTECT, true);
    }

    public static void setDeviceProtectStatus(Context context, boolean enabled) {
        new PreferenceStore(context).setBoolean(KEY_DEVICE_PROTECT, enabled);
    }

    /** Network protection (needs usage access); off by default. */
    public static boolean isNetworkProtectEnabled(Context context) {
        return new PreferenceStore(context).getBoolean(KEY_NETWORK_PROTECT, false);
    }

    public static void setNetworkProtectStatus(Context context, boolean enabled) {
        new PreferenceStore(context).setBoolean(KEY_NETWORK_PROTECT, enabled);
    }

    /** Whether the lock page is on screen. */
    public static boolean isScreenLockShowing(Context context) {
        return new PreferenceStore(context).getBoolean(KEY_SCREEN_LOCK_SHOWING, false);
    }

    /** Records the lock page as shown or gone; showing it also records the time it was presented. */
    public static void setScreenLockShown(Context context, boolean shown) {
        PreferenceStore prefs = new PreferenceStore(context);
        prefs.setBoolean(KEY_SCREEN_LOCK_SHOWING, shown);
        if (shown) {
            prefs.setLong(KEY_SCREEN_LOCK_PRESENT_TIME, System.currentTimeMillis());
        }
    }

    /** Wall-clock time in ms the lock page was last presented, 0 when never. */
    public static long getLastScreenLockPresentTime(Context context) {
        return new PreferenceStore(context).getLong(KEY_SCREEN_LOCK_PRESENT_TIME, 0L);
    }

    /** Wall-clock time in ms the lock page was last shown with the firewall off, 0 when never. */
    public static long getLastScreenOffLockPresentTime(Context context) {
        return new PreferenceStore(context).getLong(KEY_SCREEN_OFF_LOCK_SHOW_TIME, 0L);
    }

    public static void setLastScreenOffLockShowTime(Context context) {
        new PreferenceStore(context).setLong(KEY_SCREEN_OFF_LOCK_SHOW_TIME, System.currentTimeMillis());
    }

    /** Times the lock page was shown today with the firewall off. */
    public static int getTodayScreenLockShowFrequency(Context context) {
        return readTodayCount(new PreferenceStore(context), KEY_SCREEN_LOCK_SHOW_DAY, KEY_SCREEN_LOCK_SHOW_COUNT);
    }

    /**
     * Counts one lock page show toward today's limit, which applies to shows with the firewall off
     * only; a show with the firewall on is not counted.
     */
    public static void writeScreenLockShowFrequency(Context context, boolean firewallEnabled) {
        if (!firewallEnabled) {
            addTodayCount(new PreferenceStore(context), KEY_SCREEN_LOCK_SHOW_DAY, KEY_SCREEN_LOCK_SHOW_COUNT);
        }
    }

    /** Times today the lock page was held back. */
    public static int getTodayShowFailedFrequency(Context context) {
        return readTodayCount(new PreferenceStore(context), KEY_SCREEN_LOCK_FAILED_DAY, KEY_SCREEN_LOCK_FAILED_COUNT);
    }

    public static void writeTodayShowFailedFrequency(Context context) {
        addTodayCount(new PreferenceStore(context), KEY_SCREEN_LOCK_FAILED_DAY, KEY_SCREEN_LOCK_FAILED_COUNT);
    }

    /** Whether the system has a Usage Access settings screen to send the user to. */
    public static boolean hasUsageAccessSetting(Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }
        try {
            List<?> activities = context.getPackageManager().queryIntentActivities(
                    new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), PackageManager.MATCH_DEFAULT_ONLY);
            return activities != null && !activities.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether this app may read usage stats; always true before API 21, which needs no grant. */
    public static boolean isUsageStatsPermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            return true;
        }
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow("android:get_usage_stats", Process.myUid(), context.getPackageName());
            if (mode == AppOpsManager.MODE_DEFAULT) {
                return context.checkCallingOrSelfPermission("android.permission.PACKAGE_USAGE_STATS")
                        == PackageManager.PERMISSION_GRANTED;
            }
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Fills info.packageSize with the package's storage size: code, data and cache, including
     * external storage, as the system reports them (the hidden getPackageSizeInfo, answered on a
     * binder thread). Where the system refuses that call, the size of the installed APK is used.
     */
    public static void setPacakgeSize(String packageName, final TrafficRankInfo info, PackageManager pm) {
        if (packageName == null || info == null || pm == null) {
            return;
        }
        try {
            Method method = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            method.invoke(pm, packageName, new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                    if (succeeded && stats != null) {
                        info.packageSize = stats.codeSize + stats.dataSize + stats.cacheSize
                                + stats.externalCodeSize + stats.externalDataSize + stats.externalCacheSize
                                + stats.externalMediaSize + stats.externalObbSize;
                    }
                }
            });
        } catch (Exception e) {
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
                if (appInfo.sourceDir != null) {
                    info.packageSize = new File(appInfo.sourceDir).length();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /** The process's memory use (total PSS) in bytes, 0 when unknown. */
    public static long getMemorySizebyPid(Context context, int pid) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[] {pid});
            if (infos != null && infos.length > 0 && infos[0] != null) {
                return infos[0].getTotalPss() * 1024L;
            }
        } catch (Exception e) {
        }
        return 0L;
    }

    /** Application flags of a user app: no system flag, or (when allowed) an updated system app. */
    static boolean isUserAppFlags(int flags, boolean includeUpdatedSystemApps) {
        if ((flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            return true;
        }
        return includeUpdatedSystemApps && (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    /** Whether BOOST_RECOMMEND_INTERVAL has passed since lastBoost. */
    static boolean isBoostDue(long lastBoost, long now) {
        return now - lastBoost >= BOOST_RECOMMEND_INTERVAL;
    }

    /** A number for the local calendar day of the time: year * 1000 + day of the year. */
    static int localDayKey(long timeMillis, TimeZone zone) {
        Calendar calendar = Calendar.getInstance(zone);
        calendar.setTimeInMillis(timeMillis);
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
    }

    /** A daily count: the stored one when it was stored today, otherwise 0. */
    private static int readTodayCount(PreferenceStore prefs, String dayKey, String countKey) {
        int today = localDayKey(System.currentTimeMillis(), TimeZone.getDefault());
        return prefs.getInt(dayKey, 0) == today ? prefs.getInt(countKey, 0) : 0;
    }

    private static void addTodayCount(PreferenceStore prefs, String dayKey, String countKey) {
        int count = readTodayCount(prefs, dayKey, countKey) + 1;
        prefs.setInt(dayKey, localDayKey(System.currentTimeMillis(), TimeZone.getDefault()));
        prefs.setInt(countKey, count);
    }
}
