package com.evvolor.pronetcut.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * MIUI (Xiaomi) checks: MIUI asks separately for the right to show floating windows, which the
 * boost window needs.
 */
public final class MiuiUtils {

    /** AppOpsManager.OP_SYSTEM_ALERT_WINDOW, a hidden constant. */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    private MiuiUtils() {
    }

    /** Whether the system is MIUI: it sets the system property "ro.miui.ui.version.name". */
    public static boolean isMiui() {
        String version = getSystemProperty("ro.miui.ui.version.name");
        return version != null && version.length() > 0;
    }

    /** Whether this app may show floating windows (the MIUI "display pop-up window" right). */
    public static boolean isMiuiPopupAllowed(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.canDrawOverlays(context);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
                Object mode = checkOp.invoke(appOps, OP_SYSTEM_ALERT_WINDOW, Process.myUid(),
                        context.getPackageName());
                return mode instanceof Integer && (Integer) mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                return true;
            }
        }
        return true;
    }

    /**
     * Opens MIUI's permission screen for this app; where it is missing, the system's app details
     * screen (and on API 23 and up first the overlay permission screen).
     */
    public static void openAppPremissionActivity(Activity activity) {
        String pkg = activity.getPackageName();
        Intent miui = new Intent("miui.intent.action.APP_PERM_EDITOR");
        miui.putExtra("extra_pkgname", pkg);
        String version = getSystemProperty("ro.miui.ui.version.name");
        if ("V5".equals(version)) {
            miui = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", pkg, null));
        } else if ("V6".equals(version) || "V7".equals(version)) {
            miui.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        } else {
            miui.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        }
        if (start(activity, miui)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 23
                && start(activity, new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + pkg)))) {
            return;
        }
        start(activity, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", pkg, null)));
    }

    private static boolean start(Activity activity, Intent intent) {
        try {
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                return false;
            }
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A system property through the hidden android.os.SystemProperties, or null. */
    private static String getSystemProperty(String name) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            return (String) get.invoke(null, name);
        } catch (Exception e) {
            return null;
        }
    }
}
