package com.evvolor.pronetcut.service;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.evvolor.pronetcut.ApplicationEx;
import com.evvolor.pronetcut.beans.NotificationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知监控
 */
@TargetApi(18)
public class NotificationMonitorService extends NotificationListenerService {

    /**
     * 过滤后的通知
     */
    public static final List<StatusBarNotification> activeNotifications = new ArrayList<StatusBarNotification>();
    /**
     * 过滤后的通知ID
     */
    public static final List<Integer> activeNotificationIds = new ArrayList<Integer>();

    private NotificationActionReceiver actionReceiver = new NotificationActionReceiver();
    private final String defaultIgnoredPackages = "android,com.android.providers.contacts,com.miui.securitycenter,com.miui.home";
    boolean screenShowing = false;

    public NotificationMonitorService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //开始监听从其他广播发来的消息
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evvolor.pronetcut.ACTION_LIST_NOTIFICATION");
        filter.addAction("com.evvolor.pronetcut.ACTION_DELETE_NOTIFICATION");
        filter.addAction("com.evvolor.pronetcut.ACTION_SCREEN_LOCK_SHOW_STATUS");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(actionReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification notification) {
        if (screenShowing) {
            sendBroadcastToMain();
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification notification) {
        sendBroadcastToMain();
    }

    public void deleteNotification(String packageName, String tag, int id, String key) {
        if (Build.VERSION.SDK_INT >= 21) {
            cancelNotification(key);
        } else {
            cancelNotification(packageName, tag, id);
        }
    }

    /**
     * 过滤当前通知后发出获取完成的广播
     */
    public void sendBroadcastToMain() {
        try {
            filterNotification(getActiveNotifications());
            sendBroadcast(new Intent("com.evvolor.pronetcut.ACTION_GET_NOTIFICATION_COMPLETE"));
        } catch (Exception ignored) {
        }
    }

    /**
     * 通知内容过滤，去掉标题为空的、系统的和设置中忽略的应用的
     *
     * @param notifications
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void filterNotification(StatusBarNotification[] notifications) {
        NotificationMonitorService.activeNotifications.clear();
        activeNotificationIds.clear();

        if (notifications != null) {
            //获取忽略app的默认值
            String packageNames =
                    ((ApplicationEx) getApplication()).getGlobalSettingPreference().getString("notification_filter_app", "") +
                            defaultIgnoredPackages;
            String[] packages = packageNames.split(",");

            for (StatusBarNotification notification : notifications) {
                try {
                    //去掉标题为空的
                    if (TextUtils.isEmpty(notification.getNotification().extras.getString("android.title"))) {
                        continue;
                    }
                    //去掉系统通知
                    if ("android".equalsIgnoreCase(notification.getPackageName())) {
                        continue;
                    }
                    //过滤默认忽略的包名
                    boolean ignored = false;
                    for (int i = 0; i < packages.length; i++) {
                        if (packages[i].equalsIgnoreCase(notification.getPackageName())) {
                            ignored = true;
                            break;
                        }
                    }
                    if (!ignored) {
                        NotificationMonitorService.activeNotifications.add(notification);
                        //记录符合条件的通知id
                        activeNotificationIds.add(notification.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    final class NotificationActionReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.evvolor.pronetcut.ACTION_DELETE_NOTIFICATION".equals(action)) {
                NotificationInfo info = (NotificationInfo) intent.getSerializableExtra("delete_notification");
                if (info != null) {
                    deleteNotification(info.packageName, info.tag, info.id, info.key);
                }
            } else if ("com.evvolor.pronetcut.ACTION_LIST_NOTIFICATION".equals(action)) {
                sendBroadcastToMain();
            } else if ("com.evvolor.pronetcut.ACTION_SCREEN_LOCK_SHOW_STATUS".equals(action)) {
                NotificationMonitorService.this.screenShowing = intent.getBooleanExtra("isScreenShowing", false);
            }
        }
    }
}
