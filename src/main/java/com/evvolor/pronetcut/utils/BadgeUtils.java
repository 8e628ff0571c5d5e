package com.evvolor.pronetcut.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.internet.security.evvolor.R;

/**
 * The count badge on the app's launcher icon, as stock Android (8.0 and up) shows it: launchers
 * badge an app for its notifications, so the count rides on one quiet notification (id 12010,
 * channel "badge") that opens the app. Stock launchers before 8.0 show no badges, so nothing is
 * posted there.
 */
public final class BadgeUtils {

    private static final String CHANNEL_ID = "badge";
    private static final int NOTIFICATION_ID = 12010;

    private BadgeUtils() {
    }

    /** Shows count on the launcher icon; 0 or less removes the badge. */
    public static void setBadgeCount(Context context, int count) {
        if (count <= 0) {
            resetBadgeCount(context);
            return;
        }
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.badge_channel_name), NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(true);
            manager.createNotificationChannel(channel);

            Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                    .setContentText(context.getString(R.string.badge_notification_text))
                    .setNumber(count)
                    .setBadgeIconType(Notification.BADGE_ICON_SMALL)
                    .setAutoCancel(true);
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                builder.setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, launch,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            manager.notify(NOTIFICATION_ID, builder.build());
        } catch (Exception e) {
            LogUtils.e("BadgeUtils", "setBadgeCount failed: " + e);
        }
    }

    /** Removes the badge. */
    public static void resetBadgeCount(Context context) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(NOTIFICATION_ID);
            }
        } catch (Exception e) {
            LogUtils.e("BadgeUtils", "resetBadgeCount failed: " + e);
        }
    }
}
