/*
 * Shows a lock-screen list of the device's notifications, which it reads from
 * NotificationMonitorService's static active lists whenever the completion broadcast arrives.
 * onCreate registers the receiver; onDestroy or cancelBroadcastReceiver unregisters it. Without
 * notification-listener access, a tip row leads to the system settings and onActivityResult checks
 * the grant again. Once access exists, the fragment sends ACTION_LIST_NOTIFICATION to ask for a
 * fresh list. init should be called first: it stores the back callback and loads the installed
 * user apps in the background, and the filter dialog opens only after that load has found at least
 * one app. onStart and onStop broadcast whether the lock screen is showing.
 */
package com.evvolor.pronetcut.clean;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.ApplicationEx;
import com.evvolor.pronetcut.adapter.NotificationAdapter;
import com.evvolor.pronetcut.activity.ScreenLockProtectActivity;
import com.evvolor.pronetcut.beans.AppInfo;
import com.evvolor.pronetcut.beans.NotificationItem;
import com.evvolor.pronetcut.dialog.NotificationFilterDialog;
import com.evvolor.pronetcut.dialog.PcGuideDialog;
import com.evvolor.pronetcut.service.NotificationMonitorService;
import com.evvolor.pronetcut.utils.LogUtils;
import com.evvolor.pronetcut.view.ActionBar;
import com.evvolor.pronetcut.view.FontIconView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the SortCallback of the filter dialog; sortApp reorders the app list and asks for a
 * fresh notification list.
 */
public final class ScreenLockNotificationFragment extends Fragment implements NotificationFilterDialog.SortCallback {
    private View rootView;
    private View tipView;
    private ImageView logoView;// 对应绘制在tipView上的图标
    private ListView listView;// 通知消息列表

    private ScreenStatusReceiver screenReceiver;

    /**
     * The adapter is built on this same list, so the receiver rebuilds it in place and then calls
     * notifyDataSetChanged.
     */
    private final List<NotificationItem> notifications = new ArrayList<NotificationItem>();
    /**
     * Holds the ids of the items in notifications, in the same order; the receiver compares them
     * with the service's active ids to decide whether a rebuild is needed.
     */
    private final List<Integer> notificationIds = new ArrayList<Integer>();

    private NotificationAdapter adapter;
    private ScreenLockNotificationFragment.NavigationListener callback;

    /**
     * Set only from init's worker thread, and only when at least one app was found; until then the
     * filter icon does nothing.
     */
    private boolean appsLoaded = false;

    // 已安装的用户应用
    private List<AppInfo> installedApps;
    // 已选择过滤的应用
    private List<AppInfo> selectedApps;

    private NotificationFilterDialog appFilterDialog;
    PcGuideDialog permissionDialog;


    /**
     * The worker thread calls getInstalledApp, which itself assigns installedApps and
     * selectedApps; the assignment here stores the same list again.
     */
    public void init(final Context context, ScreenLockNotificationFragment.NavigationListener listener) {
        this.callback = listener;
        // 子线程加载已安装应用
        new Thread(new Runnable() {
            @Override
            public void run() {
                installedApps = getInstalledApp(context);
                if (installedApps != null && installedApps.size() > 0) {
                    appsLoaded = true;
                }
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册广播: 接收通知列表获取完成的广播
        IntentFilter inf = new IntentFilter();
        // Only this action is registered; the receiver rebuilds the list when it arrives.
        inf.addAction("com.evvolor.pronetcut.ACTION_GET_NOTIFICATION_COMPLETE");
        screenReceiver = new ScreenStatusReceiver();
        getActivity().registerReceiver(screenReceiver, inf);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_screen_lock_notification, null);

            // 初始化通知列表
            listView = (ListView) rootView.findViewById(R.id.lv_notification);
            adapter = new NotificationAdapter(getActivity(), notifications);
            listView.setAdapter(adapter);

            // 初始化控件 返回
            final ActionBar actionBar = (ActionBar) rootView.findViewById(R.id.actionbar);
            actionBar.setOnBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.goBack();
                    }
                }
            });
            // 应用过滤 弹窗
            rootView.findViewById(R.id.font_icon_filter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!appsLoaded) {
                        return;
                    }
                    // The dialog is built once, with the app lists as they are at that moment, and
                    // reused on later clicks.
                    if (appFilterDialog == null) {
                        appFilterDialog = new NotificationFilterDialog(getActivity(), installedApps, selectedApps, ScreenLockNotificationFragment.this);
                        // 关闭后隐藏系统栏
                        appFilterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Activity activity = getActivity();
                                // Closing the dialog hides the system bars again when the host is
                                // ScreenLockProtectActivity; any failure there is ignored.
                                if (activity != null && activity instanceof ScreenLockProtectActivity) {
                                    try {
                                        ((ScreenLockProtectActivity) activity).hideSystemUiBarFromView(activity.getWindow().getDecorView());
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });
                    }
                    Activity activity = getActivity();

                    if (appFilterDialog != null && !appFilterDialog.isShowing()) {
                        if (activity != null && !activity.isFinishing()) {
                            appFilterDialog.show();
                        }
                    }
                }
            });

            // 初始化消息栏
            tipView = rootView.findViewById(R.id.ll_item_notifi);
            logoView = (ImageView) tipView.findViewById(R.id.iv_logo);
            TextView titleView = (TextView) tipView.findViewById(R.id.tv_title);
            TextView contentView = (TextView) tipView.findViewById(R.id.tv_content);
            FontIconView closeView = (FontIconView) tipView.findViewById(R.id.font_icon_close);
            // Screens below 300 dpi get smaller text and icon sizes. Example: 240 dpi gives
            // 12/10/25 instead of 14/12/28.
            int dpiLevel = getActivity().getResources().getDisplayMetrics().densityDpi;
            float titleSize = 14;
            float contentSize = 12;
            float iconSize = 28;
            if (dpiLevel < 300) {
                titleSize = 12;
                contentSize = 10;
                iconSize = 25;
            }
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
            titleView.setMaxLines(5);
            titleView.setText(R.string.screenlock_notifi_register_title);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, contentSize);
            contentView.setMaxLines(5);
            contentView.setText(R.string.screenlock_notifi_register_content);
            logoView.setImageResource(R.drawable.ic_launcher);

            closeView.setText(R.string.icon_switch_off);
            closeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, iconSize);

            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 1037 is matched in onActivityResult to check the grant again
                    // after the settings screen closes.
                    startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 1037);
                    // 1200 ms later a guide dialog is shown over the settings screen as a
                    // system-alert window built on the application context; if showing it throws,
                    // a short toast with the same hint appears instead.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Activity activity = getActivity();
                            if (activity != null && !activity.isFinishing()) {
                                try {
                                    if (permissionDialog == null) {
                                        permissionDialog = new PcGuideDialog(getActivity().getApplicationContext());
                                        permissionDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                    }
                                    permissionDialog.show();
                                } catch (Exception e) {
                                    Toast.makeText(activity, activity.getString(R.string.authority_title_tips) + "\n" + activity.getString(R.string.authority_info_tips), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }, 1200);
                }
            });

            // With access, the tip is hidden and the service is asked for the list at once.
            // Without it, the tip stays visible and the activity's count is set to 1, counting the
            // tip row itself.
            if (isEnabled(getActivity())) { // 若当前程序有访问通知栏权限
                adapter.hasNotificationAccess = true;
                tipView.setVisibility(View.GONE);
                // 若权限已打开 通知 Service 服务立即执行
                getActivity().sendBroadcast(new Intent("com.evvolor.pronetcut.ACTION_LIST_NOTIFICATION"));
            } else {
                adapter.hasNotificationAccess = false;
                tipView.setVisibility(View.VISIBLE);

                // tip 数量
                Activity activity = getActivity();
                if (activity != null && activity instanceof ScreenLockProtectActivity) {
                    ((ScreenLockProtectActivity) activity).setNotifiCount(1);
                }
            }
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        if (activity != null) {
            // Sent on start with true and on stop with false, so listeners can tell whether this
            // screen is visible.
            Intent intent = new Intent("com.evvolor.pronetcut.ACTION_SCREEN_LOCK_SHOW_STATUS");
            intent.putExtra("isScreenShowing", true);
            activity.sendBroadcast(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent("com.evvolor.pronetcut.ACTION_SCREEN_LOCK_SHOW_STATUS");
            intent.putExtra("isScreenShowing", false);
            activity.sendBroadcast(intent);
        }
    }

    @Override
    public void onDestroy() {
        Activity activity = getActivity();
        // The receiver is unregistered here only while the activity is still live. It is set to
        // null afterwards, so a later cancelBroadcastReceiver call does not unregister it a second
        // time.
        if (activity != null && !activity.isFinishing() && screenReceiver != null) {
            getActivity().unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        // Open dialogs are dismissed before super.onDestroy.
        if (appFilterDialog != null && appFilterDialog.isShowing()) {
            appFilterDialog.dismiss();
        }
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * 关闭通知栏广播,状态
     */
    public void cancelBroadcastReceiver() {
        Activity activity = getActivity();
        if (activity != null) {
            try {
                if (screenReceiver != null) {
                    getActivity().unregisterReceiver(screenReceiver);
                    screenReceiver = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void refreshAD() {
        if (adapter != null) {
            adapter.refreshAd();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a grant, the fragment does the same as onCreateView's granted branch: it sets adapter
        // access, refreshes the ad, hides the tip and requests the list.
        if (requestCode == 1037) {
            HashMap<String, Object> hm = new HashMap<String, Object>();
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing() && isEnabled(getActivity())) {
                LogUtils.e("ScreenLock", "锁屏消息通知授权成功");
                // 权限授权成功
                if (adapter != null) {
                    adapter.hasNotificationAccess = true;
                    adapter.refreshAd();
                }
                tipView.setVisibility(View.GONE);
                getActivity().sendBroadcast(new Intent("com.evvolor.pronetcut.ACTION_LIST_NOTIFICATION"));
            } else {
                LogUtils.e("ScreenLock", "锁屏消息通知授权失败");
            }
        }
    }

    /**
     * 是否有访问通知栏权限
     *
     * @param context
     * @return
     */
    public static boolean isEnabled(Context context) {
        // The secure setting holds the enabled listeners as flattened component names joined by
        // ':'. Example: "a.b/.S:c.d/c.d.T" gives two names; the result is true if any of them
        // belongs to this package. Unparsable entries are skipped, and an empty setting gives
        // false.
        String enabledNotificationListeners = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        String packageName = context.getPackageName();
        if (!TextUtils.isEmpty(enabledNotificationListeners)) {
            final String[] names = enabledNotificationListeners.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(packageName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void animationSettingsIcon() {
        // Only without access: after 2 s the tip's logo spins once around Y over 1.7 s, to draw
        // the eye to the tip.
        if (getActivity() != null && !isEnabled(getActivity())) {
            try {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        logoView.animate().rotationY(360).setDuration(1700).start();
                    }
                }, 2000);
            } catch (Exception ignore) {
            }
        }
    }



    public List<AppInfo> getInstalledApp(Context context) {
        // Replaces both fields with new lists on each call, so earlier selections are rebuilt from
        // preferences.
        installedApps = new ArrayList<AppInfo>();
        selectedApps = new ArrayList<AppInfo>();
        AppInfo app;
        // 获得已选择应用列表
        ApplicationEx appEx = (ApplicationEx) context.getApplicationContext();
        SharedPreferences sp = appEx.getGlobalSettingPreference();
        String defaultValue = "";
        // The stored filter is one string; a package counts as selected when its name occurs
        // anywhere in it.
        String selectedPackageName = sp.getString("notification_filter_app", defaultValue);
        boolean isSelected = false;
        List<PackageInfo> pInfo = context.getPackageManager().getInstalledPackages(0);
        try {
            for (int i = 0; i < pInfo.size(); i++) {
                PackageInfo pinfor = pInfo.get(i);
                // System apps are skipped, except for the single package named here.
                if ((pinfor.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                        && !"com.tencent.mobileqq".equalsIgnoreCase(pinfor.packageName)) { // 系统应用
                    continue;// 如果是系统自带应用,不需要管它
                }
                app = new AppInfo();
                app.name = pinfor.applicationInfo.loadLabel(
                        context.getPackageManager()).toString();
                app.packageName = pinfor.packageName;

                isSelected = selectedPackageName
                        .contains(pinfor.packageName);
                if (isSelected) {
                    app.selected = true;
                    selectedApps.add(app);
                    // Selected apps go to the front of the list and the rest go to the back. An
                    // exception stops the loop, and the apps gathered so far are returned.
                    installedApps.add(0, app);
                } else {
                    installedApps.add(app);
                }
            }
        } catch (Exception e) {
        }
        return installedApps;
    }


    @Override
    public void sortApp() {
        List<AppInfo> temp = new ArrayList<AppInfo>();

        // Selected apps are put at index 0 in turn, so their order reverses on each call. Example:
        // [A*, B, C*] gives [A*], then [A*, B], then [C*, A*, B].
        for (int j = 0; j < installedApps.size(); j++) {
            boolean isSelect = installedApps.get(j).selected;
            if (isSelect) {
                temp.add(0, installedApps.get(j));
            } else {
                temp.add(installedApps.get(j));
            }
        }
        installedApps = temp;
        // Asks for a fresh notification list so the new filter takes effect.
        getActivity().sendBroadcast(new Intent("com.evvolor.pronetcut.ACTION_LIST_NOTIFICATION"));
    }


    final class ScreenStatusReceiver extends BroadcastReceiver {

        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            try {
                boolean isShown;
                // isShown is true only when the host is ScreenLockProtectActivity and its current
                // index is 2; the list is always rebuilt then.
                if (activity == null || activity.isFinishing() || !(activity instanceof ScreenLockProtectActivity)) {
                    isShown = false;
                } else {
                    isShown = ((ScreenLockProtectActivity) activity).getCurrentIndex() == 2;
                }

                boolean isChange = false;
                // When not shown, a rebuild happens only if the active id set differs: the sizes
                // differ, a stored id is missing, or nothing is stored while active ids exist.
                // Example: stored [5,7] and active [5,9] differ because 7 is missing.
                if (!isShown) {
                    if (notificationIds.size() > 0) {
                        if (NotificationMonitorService.activeNotificationIds.size() != notificationIds.size()) {
                            isChange = true;
                        } else {
                            for (int i = 0; i < notificationIds.size(); i++) {
                                if (!NotificationMonitorService.activeNotificationIds.contains(notificationIds.get(i))) {
                                    isChange = true;
                                    break;
                                }
                            }
                        }
                    } else if (NotificationMonitorService.activeNotificationIds.size() > 0) {
                        isChange = true;
                    }
                }
                if (isChange || isShown) {
                    LogUtils.e("ScreenLock", "NOTIFICATION-- refreshUi:" + "isChange");

                    // Both lists are cleared together so notificationIds stays parallel to
                    // notifications.
                    notifications.clear();
                    notificationIds.clear();


                    for (int j = 0; j < NotificationMonitorService.activeNotifications.size(); j++) {
                        StatusBarNotification sbn = NotificationMonitorService.activeNotifications.get(j);
                        if (sbn != null) {
                            NotificationItem notifition = new NotificationItem();
                            // 通知标题, 通知内容
                            notifition.setNotificationTitle(sbn.getNotification().extras.getString(Notification.EXTRA_TITLE));
                            // A missing text is shown as an empty value.
                            CharSequence text = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
                            notifition.setNotificationContent(text != null ? text.toString() : "");
                            // 包名、通知图标
                            notifition.setPackageName(sbn.getPackageName());
                            // The large icon may arrive as a Bitmap or, from API 23, as an Icon;
                            // an Icon is converted only when it loads as a BitmapDrawable.
                            // Otherwise no icon is set.
                            Object largeIcon = sbn.getNotification().extras.getParcelable(Notification.EXTRA_LARGE_ICON);
                            // From Android 6 on the large icon is kept as an Icon, not a Bitmap.
                            if (Build.VERSION.SDK_INT >= 23 && largeIcon instanceof Icon) {
                                Drawable drawable = ((Icon) largeIcon).loadDrawable(context);
                                largeIcon = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
                            }
                            if (largeIcon instanceof Bitmap) {
                                notifition.setNotificationIcon((Bitmap) largeIcon);
                            }

                            // 能否清除
                            notifition.setIsClearable(sbn.isClearable());
                            notifition.setPendingIntent(sbn.getNotification().contentIntent); // 打开通知Intent
                            notifition.setNotification(sbn);
                            notifition.setTag(sbn.getTag());
                            notifition.setId(sbn.getId());

                            // The key is set only above KITKAT, as StatusBarNotification.getKey
                            // exists from API 20 on.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                                notifition.setKey(sbn.getKey());
                            }
                            notificationIds.add(notifition.getId());
                            notifications.add(notifition);
                        }
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // 刷新 tip 数量
                    Activity currentActivity = getActivity();
                    // The activity's badge count follows the number of items in the rebuilt list.
                    if (currentActivity != null && currentActivity instanceof ScreenLockProtectActivity) {
                        ((ScreenLockProtectActivity) currentActivity).setNotifiCount(notifications.size());
                    }
                }
            } catch (Exception e) {
                // On any failure the adapter and the count are still updated, using whatever items
                // were added before the error.
                e.printStackTrace();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                Activity currentActivity = getActivity();
                if (currentActivity != null && currentActivity instanceof ScreenLockProtectActivity) {
                    ((ScreenLockProtectActivity) currentActivity).setNotifiCount(notifications.size());
                }
            }
        }
    }

    /**
     * Implemented by the host; goBack is called from the action bar's back button.
     */
    public interface NavigationListener {
        void goBack();
    }
}
