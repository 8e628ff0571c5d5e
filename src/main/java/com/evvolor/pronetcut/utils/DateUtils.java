package com.evvolor.pronetcut.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.internet.security.evvolor.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Shared helpers for numbers shown on screen (locale digits, speeds, signal percentages), today's
 * day number, running-app checks and MD5.
 */
public final class DateUtils {

    /** Broadcast sent to the companion cleaner apps instead of showing the lock page. */
    private static final String ACTION_SCREEN_BOOST = "com.evvolor.pronetcut.ACTION_SCREEN_BOOST";

    private DateUtils() {
    }

    /** Day of the year of today, 1 to 366, in the default time zone. */
    public static int getTodayDayInYear() {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    /** Whether the given wall-clock time falls on today's date. A null time is never today. */
    public static boolean thisTimeIsToday(Long time) {
        return time != null && DateUtils2.isSameToady(time);
    }

    /**
     * The number in the context's locale (its digits and decimal sign), without grouping, with at
     * most two decimals and no trailing zeros: 0f gives "0", 1.5f gives "1.5", 2.345f gives "2.35".
     */
    public static String formatNumber(Context context, float value) {
        NumberFormat format = NumberFormat.getInstance(FileSizeUtils.locale(context));
        format.setGroupingUsed(false);
        format.setMaximumFractionDigits(2);
        return format.format(value);
    }

    /** The number through a printf pattern such as "%.1f", in the context's locale. */
    public static String formatNumber(Context context, String pattern, float value) {
        return String.format(FileSizeUtils.locale(context), pattern, value);
    }

    /**
     * A byte count with its unit, without a Context: "0 B", "512 B", "1.5 KB", "12.3 MB", "150 MB".
     * Units step by 1024 (B, KB, MB, GB, TB, PB); below 100 one decimal is kept, from 100 on none.
     * Bytes are always whole. Digits follow the default locale.
     */
    public static String formatDataUseSize(long bytes) {
        int unit = FileSizeUtils.unitIndex(bytes);
        return FileSizeUtils.formatValue(Locale.getDefault(), bytes, unit, true) + " " + FileSizeUtils.UNITS[unit];
    }

    /** A speed in bytes per second, as formatDataUseSize followed by "/s": "1.5 MB/s". */
    public static String formatSpeed(long bytesPerSecond) {
        return formatDataUseSize(bytesPerSecond) + "/s";
    }

    /**
     * Wi-Fi signal as a percentage from the RSSI in dBm, on the same scale as Android's
     * WifiManager.calculateSignalLevel with 101 levels: -100 dBm or weaker is 0, -55 dBm or
     * stronger is 100, linear in between (-80 dBm gives 44).
     */
    public static int levelPercent(int rssi) {
        if (rssi <= -100) {
            return 0;
        }
        if (rssi >= -55) {
            return 100;
        }
        return (rssi + 100) * 100 / 45;
    }

    /**
     * levelPercent plus the improvement saved by the last Wi-Fi acceleration, when it was run on
     * this access point: prefs "wifiAcceleration" hold KEY_BSSID and improve. The sum is capped at
     * 100.
     */
    public static int levelPercentAndSingleImprove(Context context, int rssi, String bssid) {
        int percent = levelPercent(rssi);
        if (context != null && bssid != null) {
            SharedPreferences prefs = context.getSharedPreferences("wifiAcceleration", 0);
            if (bssid.equals(prefs.getString("KEY_BSSID", ""))) {
                percent += prefs.getInt("improve", 0);
            }
        }
        return percent > 100 ? 100 : percent;
    }

    /** The signal percentage of an RSSI followed by the percent sign: "44%". */
    public static String formatLelel(Context context, int rssi) {
        return formatNumber(context, levelPercent(rssi)) + context.getString(R.string.percent);
    }

    /**
     * Speed gain shown after a boost, from the bytes freed: the share of 1000 MB, kept between 2
     * and 30 (the same rule as the boost result page). 300 MB gives 30, 100 MB gives 10.
     */
    public static int computeSpeedimprove(long freedBytes) {
        int percent = (int) (freedBytes * 100L / 1048576000L);
        if (percent > 30) {
            return 30;
        }
        return percent < 2 ? 2 : percent;
    }

    /**
     * Time elapsed since a wall-clock time in ms, as the system's relative text ("5 minutes ago",
     * "2 days ago").
     */
    public static String getDuringTime(Context context, long time) {
        long now = System.currentTimeMillis();
        return android.text.format.DateUtils.getRelativeTimeSpanString(time < now ? time : now, now,
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /** Whether the package has a running process or a running service. */
    public static boolean isAppRunning(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (packageName.equals(process.processName)) {
                    return true;
                }
                if (process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        if (packageName.equals(pkg)) {
                            return true;
                        }
                    }
                }
            }
        }
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                if (service.service != null && packageName.equals(service.service.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether a companion cleaner app (one that receives the screen-boost broadcast, other than
     * this app) is installed and running.
     */
    public static boolean isPCorPBRunning(Context context) {
        if (context == null) {
            return false;
        }
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(new Intent(ACTION_SCREEN_BOOST), 0);
        if (receivers == null) {
            return false;
        }
        for (ResolveInfo info : receivers) {
            if (info.activityInfo == null) {
                continue;
            }
            String pkg = info.activityInfo.packageName;
            if (!context.getPackageName().equals(pkg) && isAppRunning(context, pkg)) {
                return true;
            }
        }
        return false;
    }

    /** dp to pixels with the context's display density, rounded. */
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Lower-case hex MD5 of the UTF-8 bytes of the text, 32 characters; "" for null. */
    public static String MD5Encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
