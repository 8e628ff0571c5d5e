package com.evvolor.pronetcut.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.Calendar;

/**
 * Status bar styling for the full-screen pages, and two small state checks: whether a VPN is up
 * and whether the clock is in the night hours when background checks slow down.
 */
public final class StatusBarUtils {

    private StatusBarUtils() {
    }

    /**
     * Lets the page draw under a see-through status bar (API 19 and up; nothing before).
     */
    public static void translucentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Paints the status bar in the given colour (API 21 and up); before that, the bar is made
     * see-through where the system allows it.
     */
    public static void setTranslucentStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** Whether a VPN connection is up or being set up. */
    @SuppressWarnings("deprecation")
    public static boolean isVpnConnecting(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo vpn = cm.getNetworkInfo(ConnectivityManager.TYPE_VPN);
            return vpn != null && vpn.isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Whether the current local hour is from startHour up to (not including) endHour, the night
     * window in which high-rate background checks stop; (1, 6) is 01:00 to 05:59.
     */
    public static boolean isStopHighStat(int startHour, int endHour) {
        return isHourInRange(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), startHour, endHour);
    }

    /** Whether hour lies in [startHour, endHour); a range past midnight (22, 6) wraps. */
    static boolean isHourInRange(int hour, int startHour, int endHour) {
        if (startHour <= endHour) {
            return hour >= startHour && hour < endHour;
        }
        return hour >= startHour || hour < endHour;
    }
}
