package com.evvolor.pronetcut.service;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.evvolor.pronetcut.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Accessibility service behind the strong speed boost. While armed with setCando(true), it
 * presses "Force stop" on the system app-details page that PowerBoostWindow opens, confirms the
 * dialog with OK, and then tells the receivers added with addCallback (a local broadcast). It
 * acts only on the Settings app's windows and only once per arming.
 */
public class PowerAccessibilityService extends AccessibilityService {
    private static final String TAG = "PowerAccessibility";

    /**
     * Local broadcast sent after a force stop was confirmed.
     */
    public static final String ACTION_FORCE_STOPPED = "com.evvolor.pronetcut.action.FORCE_STOPPED";

    /**
     * SpeedBoostActivity re-checks isEnabled when the accessibility settings return this code.
     */
    public static final int REQUEST_ACCESSIBILITY_SETTINGS = 1586;

    /**
     * NetworkSpeedActivity re-checks usage access when the usage settings return this code.
     */
    public static final int REQUEST_USAGE_ACCESS_SETTINGS = 4436;

    private static final String SETTINGS_PACKAGE = "com.android.settings";

    private static final int STEP_FIND_FORCE_STOP = 0;
    private static final int STEP_CONFIRM = 1;
    private static final int STEP_DONE = 2;

    private static volatile boolean cando = false;
    private static volatile int step = STEP_DONE;

    /**
     * Arms (true) or disarms (false) the service. Arming starts over at the Force stop button.
     */
    public static void setCando(Context context, boolean enable) {
        step = enable ? STEP_FIND_FORCE_STOP : STEP_DONE;
        cando = enable;
    }

    public static void addCallback(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .registerReceiver(receiver, new IntentFilter(ACTION_FORCE_STOPPED));
    }

    public static void removeCallback(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(receiver);
    }

    /**
     * Whether the user has turned this service on in the accessibility settings.
     */
    public static boolean isEnabled(Context context) {
        try {
            if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 1) {
                return false;
            }
            String services = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (TextUtils.isEmpty(services)) {
                return false;
            }
            ComponentName self = new ComponentName(context, PowerAccessibilityService.class);
            for (String service : services.split(":")) {
                ComponentName name = ComponentName.unflattenFromString(service);
                if (self.equals(name)) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "isEnabled: " + e.getMessage());
        }
        return false;
    }

    /**
     * Opens the system accessibility settings for a result; false when they cannot be opened.
     */
    public static boolean showAccessibilitySettings(Activity activity) {
        return startSettings(activity, Settings.ACTION_ACCESSIBILITY_SETTINGS, REQUEST_ACCESSIBILITY_SETTINGS);
    }

    /**
     * Opens the system usage-access settings for a result; false when they cannot be opened.
     */
    public static boolean showUsageAccessSettings(Activity activity) {
        return startSettings(activity, Settings.ACTION_USAGE_ACCESS_SETTINGS, REQUEST_USAGE_ACCESS_SETTINGS);
    }

    private static boolean startSettings(Activity activity, String action, int requestCode) {
        try {
            activity.startActivityForResult(new Intent(action), requestCode);
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, "cannot open " + action + ": " + e.getMessage());
            return false;
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (!cando || step == STEP_DONE || event == null) {
            return;
        }
        if (event.getPackageName() == null || !SETTINGS_PACKAGE.equals(event.getPackageName().toString())) {
            return;
        }
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            return;
        }
        if (step == STEP_FIND_FORCE_STOP) {
            AccessibilityNodeInfo button = findByText(root, settingsLabels("force_stop", "Force stop"));
            // The button stays disabled while Settings checks the app, and for an app that is
            // already stopped; PowerBoostWindow's own timeout moves on in that case.
            if (button != null && button.isEnabled() && click(button)) {
                LogUtils.d(TAG, "force stop pressed");
                step = STEP_CONFIRM;
            }
        } else if (step == STEP_CONFIRM) {
            AccessibilityNodeInfo ok = null;
            List<AccessibilityNodeInfo> buttons = root.findAccessibilityNodeInfosByViewId("android:id/button1");
            if (buttons != null && !buttons.isEmpty()) {
                ok = buttons.get(0);
            }
            if (ok == null) {
                List<String> labels = settingsLabels("dlg_ok", "OK");
                labels.add(getString(android.R.string.ok));
                ok = findByText(root, labels);
            }
            if (ok != null && ok.isEnabled() && click(ok)) {
                LogUtils.d(TAG, "force stop confirmed");
                step = STEP_DONE;
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(ACTION_FORCE_STOPPED));
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * The Settings app's own text for a string resource, in the current language, followed by
     * the English fallback.
     */
    private List<String> settingsLabels(String resourceName, String fallback) {
        List<String> labels = new ArrayList<String>();
        try {
            Resources resources = getPackageManager().getResourcesForApplication(SETTINGS_PACKAGE);
            int id = resources.getIdentifier(resourceName, "string", SETTINGS_PACKAGE);
            if (id != 0) {
                labels.add(resources.getString(id));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no Settings package under that name
        } catch (Resources.NotFoundException e) {
            // the string is missing on this build
        }
        labels.add(fallback);
        return labels;
    }

    /**
     * The first node whose whole text equals one of the labels, ignoring case.
     */
    private static AccessibilityNodeInfo findByText(AccessibilityNodeInfo root, List<String> labels) {
        for (String label : labels) {
            if (TextUtils.isEmpty(label)) {
                continue;
            }
            List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByText(label);
            if (nodes == null) {
                continue;
            }
            for (AccessibilityNodeInfo node : nodes) {
                CharSequence text = node.getText();
                if (text != null && label.trim().equalsIgnoreCase(text.toString().trim())) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the node, or its nearest clickable ancestor when the text itself is not clickable.
     */
    private static boolean click(AccessibilityNodeInfo node) {
        AccessibilityNodeInfo target = node;
        while (target != null && !target.isClickable()) {
            target = target.getParent();
        }
        return target != null && target.performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }
}
