package com.evvolor.pronetcut.utils;

import android.util.Log;

/**
 * Logging through android.util.Log. d and debug write at debug level, e and error at error level;
 * js writes the statistics lines under the tag "js". A null message is written as "null".
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void js(String msg) {
        Log.d("js", String.valueOf(msg));
    }
}
