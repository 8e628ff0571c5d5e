package com.evvolor.pronetcut.adapter;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.activity.BaseSupportActivity;
import com.evvolor.pronetcut.activity.ScreenLockProtectActivity;
import com.evvolor.pronetcut.beans.NotificationInfo;
import com.evvolor.pronetcut.beans.NotificationItem;
import com.evvolor.pronetcut.manager.AdManager;
import com.evvolor.pronetcut.utils.AdConfig2;
import com.evvolor.pronetcut.utils.AppIconLoader;

import java.util.Date;
import java.util.List;

/**
 * The notifications listed on the lock screen. Tapping one opens it and leaves the lock screen;
 * a clearable one has a clear button that asks NotificationMonitorService to cancel it.
 * <p>
 * With notification access and nothing to show, a single "no notifications" row is shown once the
 * list is next notified. Once an ad has loaded it takes the first row.
 */
public final class NotificationAdapter extends BaseAdapter {
    private static final int TYPE_NOTIFICATION = 0;
    private static final int TYPE_EMPTY = 1;
    private static final int TYPE_AD = 2;

    /**
     * Whether this app may read the notifications; set by the lock screen page. Without it the
     * page shows its own tip instead of the empty row, and no ad is asked for.
     */
    public boolean hasNotificationAccess = false;

    private final Activity activity;
    private final List<NotificationItem> notifications;
    private final PackageManager packageManager;

    /**
     * hasNotificationAccess as of the last notifyDataSetChanged. The row count follows this copy,
     * so setting the public flag alone never changes the count behind the list's back.
     */
    private boolean showEmptyRow = false;

    private AdManager adManager;
    private View adView;
    private boolean adLoaded = false;

    private static final class ViewHolder {
        ImageView icon;
        TextView titleText;
        TextView contentText;
        TextView timeText;
        TextView clearButton;
    }

    public NotificationAdapter(Activity activity, List<NotificationItem> notifications) {
        this.activity = activity;
        this.notifications = notifications;
        this.packageManager = activity.getPackageManager();
    }

    private int adRows() {
        return adLoaded ? 1 : 0;
    }

    @Override
    public final void notifyDataSetChanged() {
        showEmptyRow = hasNotificationAccess;
        super.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        int count = notifications.size();
        if (count == 0 && showEmptyRow) {
            count = 1;
        }
        return count + adRows();
    }

    @Override
    public final int getViewTypeCount() {
        return 3;
    }

    @Override
    public final int getItemViewType(int position) {
        if (position < adRows()) {
            return TYPE_AD;
        }
        return notifications.isEmpty() ? TYPE_EMPTY : TYPE_NOTIFICATION;
    }

    @Override
    public final Object getItem(int position) {
        if (getItemViewType(position) != TYPE_NOTIFICATION) {
            return null;
        }
        return notifications.get(position - adRows());
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_NOTIFICATION;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == TYPE_AD) {
            return adView;
        }
        if (type == TYPE_EMPTY) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_lock_notification_empty, parent, false);
            }
            return convertView;
        }

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_lock_notification, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_notification_icon);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_notification_title);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_notification_content);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_notification_time);
            holder.clearButton = (TextView) convertView.findViewById(R.id.btn_notification_clear);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final NotificationItem item = notifications.get(position - adRows());
        // The notification's own large icon when it has one, otherwise the posting app's icon.
        if (item.getNotificationIcon() != null) {
            holder.icon.setImageBitmap(item.getNotificationIcon());
        } else {
            AppIconLoader.setImage(item.getPackageName(), packageManager, holder.icon);
        }
        holder.titleText.setText(item.getNotificationTitle());
        // A notification without text is listed with an empty content, which is not shown.
        String content = item.getNotificationContent();
        if (TextUtils.isEmpty(content)) {
            holder.contentText.setVisibility(View.GONE);
        } else {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(content);
        }
        StatusBarNotification sbn = item.getNotification();
        if (sbn != null) {
            holder.timeText.setText(DateFormat.getTimeFormat(activity).format(new Date(sbn.getPostTime())));
        } else {
            holder.timeText.setText("");
        }
        if (item.isClearable()) {
            holder.clearButton.setVisibility(View.VISIBLE);
            holder.clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clear(item);
                }
            });
        } else {
            holder.clearButton.setVisibility(View.GONE);
            holder.clearButton.setOnClickListener(null);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(item);
            }
        });
        return convertView;
    }

    /**
     * Takes the row away at once and asks the listener service to cancel the notification; the
     * service's new list then reaches the page through its usual broadcast.
     */
    private void clear(NotificationItem item) {
        notifications.remove(item);
        notifyDataSetChanged();
        sendDelete(item);
    }

    private void sendDelete(NotificationItem item) {
        NotificationInfo info = new NotificationInfo();
        info.packageName = item.getPackageName();
        info.tag = item.getTag();
        info.id = item.getId();
        info.key = item.getKey();
        Intent intent = new Intent("com.evvolor.pronetcut.ACTION_DELETE_NOTIFICATION");
        intent.putExtra("delete_notification", info);
        activity.sendBroadcast(intent);
    }

    /**
     * Sends the notification's content intent and closes the lock screen. A notification that
     * cancels itself when tapped is cancelled too, as the status bar would do.
     */
    private void open(NotificationItem item) {
        PendingIntent pendingIntent = item.getPendingIntent();
        if (pendingIntent != null) {
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
        StatusBarNotification sbn = item.getNotification();
        if (sbn != null && item.isClearable()
                && (sbn.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            sendDelete(item);
        }
        if (!activity.isFinishing()) {
            activity.finish();
            if (activity instanceof ScreenLockProtectActivity) {
                ((ScreenLockProtectActivity) activity).onSlideFinishLock();
            }
        }
    }

    /**
     * Asks for a lock screen ad when notification access is granted; the ad manager is set up on
     * the first call. A loaded ad is shown as the first row.
     */
    public final void refreshAd() {
        if (showEmptyRow != hasNotificationAccess) {
            notifyDataSetChanged();
        }
        if (!hasNotificationAccess || activity.isFinishing()) {
            return;
        }
        if (adManager == null) {
            adView = LayoutInflater.from(activity).inflate(R.layout.layout_news_toast_ad, null);
            adManager = new AdManager();
            adManager.activity = activity;
            adManager.context = activity;
            adManager.showCloseButton = false;
            AdConfig2.setAdId(adManager, "LOCK_SCREEN");
            adManager.facebookLayoutId = R.layout.facebook_listview_ad;
            adManager.admobContentLayoutId = R.layout.admob_listview_ad_content;
            adManager.admobInstallLayoutId = R.layout.admob_listview_ad_install;
            adManager.adContainer = adView;
            // Asked for below, not when set up.
            adManager.preload = false;
            adManager.setCallback(new AdManager.AdCallback() {
                @Override
                public void onFbLoaded() {
                    onAdLoaded();
                }

                @Override
                public void onAdmobLoaded() {
                    onAdLoaded();
                }

                @Override
                public void onFbClicked() {
                    if (activity instanceof BaseSupportActivity) {
                        ((BaseSupportActivity) activity).fbAdLog();
                    }
                }
            });
            adManager.initAd();
        }
        adManager.refreshAd();
    }

    private void onAdLoaded() {
        if (!adLoaded) {
            adLoaded = true;
            notifyDataSetChanged();
        }
    }
}
