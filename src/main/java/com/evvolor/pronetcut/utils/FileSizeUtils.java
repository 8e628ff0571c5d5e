package com.evvolor.pronetcut.utils;

import android.content.Context;
import android.net.TrafficStats;

import com.evvolor.pronetcut.manager.PreferenceStore;
import com.internet.security.evvolor.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Byte counts as text, and per-app and mobile traffic counters.
 *
 * Size rule used by every formatter here: the unit is the largest of B, KB, MB, GB, TB, PB (steps
 * of 1024) in which the value is at least 1; bytes are whole numbers; in the larger units a value
 * below 100 keeps two decimals (one in the shorter form) and from 100 on none. Digits follow the
 * context's locale. Negative values are scaled like their absolute value.
 */
public final class FileSizeUtils {

    /** Unit names for callers without a Context, in unit order. */
    static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    private static final int[] UNIT_RES = {R.string.byteShort, R.string.kilobyteShort, R.string.megabyteShort,
            R.string.gigabyteShort, R.string.terabyteShort, R.string.petabyteShort};

    private FileSizeUtils() {
    }

    /** The locale of the context's resources, or the default locale without a context. */
    static Locale locale(Context context) {
        if (context != null && context.getResources() != null) {
            Locale locale = context.getResources().getConfiguration().locale;
            if (locale != null) {
                return locale;
            }
        }
        return Locale.getDefault();
    }

    /** Index in UNITS of the largest unit in which the value is at least 1 (0 for bytes). */
    static int unitIndex(long bytes) {
        double value = Math.abs((double) bytes);
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit;
    }

    private static double scaled(long bytes, int unit) {
        return bytes / Math.pow(1024, unit);
    }

    /** The number part of the size rule, in the given unit. */
    static String formatValue(Locale locale, long bytes, int unit, boolean shorter) {
        if (unit == 0) {
            return String.format(locale, "%d", bytes);
        }
        double value = scaled(bytes, unit);
        String pattern;
        if (Math.abs(value) >= 100) {
            pattern = "%.0f";
        } else {
            pattern = shorter ? "%.1f" : "%.2f";
        }
        return String.format(locale, pattern, value);
    }

    private static String unitName(Context context, int unit) {
        return context.getString(UNIT_RES[unit]);
    }

    /** Number and unit, e.g. "1.50 MB", "512 B", "150 MB"; "" without a context. */
    public static String formatFileSize(Context context, long bytes) {
        if (context == null) {
            return "";
        }
        int unit = unitIndex(bytes);
        return context.getString(R.string.fileSizeSuffix, formatValue(locale(context), bytes, unit, false),
                unitName(context, unit));
    }

    /**
     * With withUnit true the same as formatFileSize(context, bytes); with false the number alone,
     * whose unit getFileSizeUnit gives.
     */
    public static String formatFileSize(Context context, long bytes, boolean withUnit) {
        if (withUnit) {
            return formatFileSize(context, bytes);
        }
        return formatValue(locale(context), bytes, unitIndex(bytes), false);
    }

    /**
     * formatFileSize, except that a value of 0 or below (an idle or reset counter) gives zeroText,
     * the caller's ready-made zero such as "0 B".
     */
    public static String formatFileSize(Context context, long bytes, String zeroText) {
        if (bytes <= 0) {
            return zeroText;
        }
        return formatFileSize(context, bytes);
    }

    /** The unit name that goes with formatFileSize(context, bytes, false), e.g. "MB". */
    public static String getFileSizeUnit(Context context, long bytes) {
        if (context == null) {
            return "";
        }
        return unitName(context, unitIndex(bytes));
    }

    /**
     * {number, unit} for the size, in the shorter form when asked (one decimal below 100): for
     * 1572864 bytes {"1.5", "MB"}. Null without a context or for 0 bytes or less, where callers
     * show their own zero.
     */
    public static String[] formatFileSizeValueSuffix(Context context, long bytes, boolean shorter) {
        if (context == null || bytes <= 0) {
            return null;
        }
        int unit = unitIndex(bytes);
        return new String[]{formatValue(locale(context), bytes, unit, shorter), unitName(context, unit)};
    }

    /**
     * Whole number and unit, e.g. "3 GB" or "500 MB": the value in its unit (the size rule's unit)
     * with the fraction dropped, as the plan screens do (1.5 GB gives "1 GB"). For plan totals,
     * which are whole MB or GB.
     */
    public static String formatFileSizeInteger(Context context, long bytes) {
        if (context == null) {
            return "";
        }
        return context.getString(R.string.fileSizeSuffix, formatFileSizeInteger(context, bytes, true),
                formatFileSizeInteger(context, bytes, false));
    }

    /** The whole number of formatFileSizeInteger when value is true, its unit when false. */
    public static String formatFileSizeInteger(Context context, long bytes, boolean value) {
        int unit = unitIndex(bytes);
        if (!value) {
            return context == null ? "" : unitName(context, unit);
        }
        return String.format(locale(context), "%d", (long) scaled(bytes, unit));
    }

    /**
     * Whether the system counts mobile traffic separately, so data usage can be split into mobile
     * and total.
     */
    public static boolean isSupport() {
        return TrafficStats.getMobileRxBytes() != TrafficStats.UNSUPPORTED;
    }

    /**
     * Bytes received by the uid since boot. With support on, TrafficStats is asked first; when it
     * is off or has no count, the kernel's /proc/uid_stat/UID/tcp_rcv is read. 0 when neither has
     * one.
     */
    public static long getRxBytesManual(int uid, boolean support) {
        if (support) {
            long bytes = TrafficStats.getUidRxBytes(uid);
            if (bytes >= 0) {
                return bytes;
            }
        }
        return readUidStat(uid, "tcp_rcv");
    }

    /** Bytes sent by the uid since boot, as getRxBytesManual but from tcp_snd. */
    public static long getTxBytesManual(int uid, boolean support) {
        if (support) {
            long bytes = TrafficStats.getUidTxBytes(uid);
            if (bytes >= 0) {
                return bytes;
            }
        }
        return readUidStat(uid, "tcp_snd");
    }

    private static long readUidStat(int uid, String name) {
        File file = new File("/proc/uid_stat/" + uid + "/" + name);
        if (!file.canRead()) {
            return 0;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            return line == null ? 0 : Long.parseLong(line.trim());
        } catch (IOException e) {
            return 0;
        } catch (NumberFormatException e) {
            return 0;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Names of the device's current mobile-data interfaces (rmnet*, ccmni*, pdp*, ppp*, wwan*,
     * seth_* ...), read fresh from the network interface list. Empty when there are none.
     */
    public static Set<String> getMobileIfacesNoCache() {
        Set<String> ifaces = new HashSet<String>();
        try {
            for (NetworkInterface iface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = iface.getName();
                if (name != null && (name.startsWith("rmnet") || name.startsWith("rev_rmnet")
                        || name.startsWith("ccmni") || name.startsWith("pdp") || name.startsWith("ppp")
                        || name.startsWith("wwan") || name.startsWith("seth_") || name.startsWith("usb_rmnet"))) {
                    ifaces.add(name);
                }
            }
        } catch (Exception e) {
        }
        return ifaces;
    }

    /**
     * {plan total, used} in bytes for the widgets, by the data plan screen's accounting: the stored
     * used amount (use_data_flow, unset counts as 0) plus the month traffic since the stored month
     * reading (monthFlow - last_total_data_flow), never below 0. Without a plan (total_data_flow
     * unset or 0) both are -1. todayFlow is not added: the month reading already holds today.
     */
    public static Long[] getDataPlanFlow(PreferenceStore prefs, long todayFlow, long monthFlow) {
        long total = prefs.getLong("total_data_flow", -1L);
        if (total <= 0) {
            return new Long[]{-1L, -1L};
        }
        long used = prefs.getLong("use_data_flow", -1L);
        if (used < 0) {
            used = 0;
        }
        used += monthFlow - prefs.getLong("last_total_data_flow", 0L);
        return new Long[]{total, used < 0 ? 0 : used};
    }
}
