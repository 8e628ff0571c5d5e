package com.evvolor.pronetcut.clean;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.manager.NetControlManager;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.LogUtils;
import com.evvolor.pronetcut.utils.ScreenLockController;
import com.evvolor.pronetcut.utils.ScreenLockOffController;

/**
 * The main page of the lock screen. With the firewall on it shows the "protection on" panel
 * (ScreenLockController: data saved today, what was blocked while locked, the ad); with it off the
 * "protection off" panel (ScreenLockOffController: the data apps used while locked and a button
 * that turns protection on). The state is read again on every resume. The clocks follow the
 * system's minute ticks, and an entry at the bottom leads to the notification page with the number
 * of notifications waiting.
 */
public final class ScreenLockProtectFragment extends Fragment {

    /**
     * The host of the page.
     */
    public interface ScreenLockProtectCallback {
        /**
         * Shows the lock screen's notification page.
         */
        void gotoNotification();
    }

    private ScreenLockProtectCallback callback;
    private View rootView;
    private ScreenLockController protectOnController;
    private ScreenLockOffController protectOffController;
    private View notificationEntry;
    private TextView notifiCountText;
    /**
     * Kept for when the count arrives before the view exists.
     */
    private int notifiCount = 0;

    /**
     * The context timeReceiver was registered with; null while it is not registered.
     */
    private Context receiverContext;
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshTime();
        }
    };

    public void init(ScreenLockProtectCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once; the stubs can only be inflated a single time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_screen_lock_protect, container, false);
            Activity activity = getActivity();
            protectOnController = new ScreenLockController(activity,
                    (ViewStub) rootView.findViewById(R.id.vstub_screen_lock_protect_on));
            protectOffController = new ScreenLockOffController(activity,
                    (ViewStub) rootView.findViewById(R.id.vstub_screen_lock_protect_off));

            notificationEntry = rootView.findViewById(R.id.ll_screen_lock_notification);
            notifiCountText = (TextView) rootView.findViewById(R.id.tv_screen_lock_notifi_count);
            // The notification page exists only above API 18, as in ScreenLockProtectActivity.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                notificationEntry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.gotoNotification();
                        }
                    }
                });
            } else {
                notificationEntry.setVisibility(View.GONE);
            }
            showNotifiCount();
            registerTimeReceiver(activity);
        } else if (rootView.getParent() instanceof ViewGroup) {
            // A pager that recreates the page view gets the same view again.
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        showProtectState();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (protectOnController != null) {
            protectOnController.setOnResume(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (protectOnController != null) {
            protectOnController.onStop();
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver();
        super.onDestroy();
    }

    /**
     * Shows the panel for the firewall's current state and fills it.
     */
    private void showProtectState() {
        Activity activity = getActivity();
        if (activity == null || protectOnController == null) {
            return;
        }
        boolean protecting = NetControlManager.getInstance(activity.getApplicationContext()).isEnableNMVPN();
        LogUtils.e("ScreenLock", "ScreenLockProtectFragment -showProtectState(protecting:" + protecting + ")");
        if (protecting) {
            protectOffController.hide();
            protectOnController.enable();
            protectOnController.setOnResume(true);
            protectOnController.setData();
            protectOnController.refreshTime();
        } else {
            protectOnController.hide();
            protectOffController.enable();
            protectOffController.setData();
            protectOffController.refreshTime();
        }
    }

    private void refreshTime() {
        if (protectOnController != null) {
            protectOnController.refreshTime();
        }
        if (protectOffController != null) {
            protectOffController.refreshTime();
        }
    }

    /**
     * The number of notifications waiting on the notification page; 0 hides the badge.
     */
    public void setNotifiCount(int count) {
        notifiCount = count;
        showNotifiCount();
    }

    private void showNotifiCount() {
        if (notifiCountText == null) {
            return;
        }
        if (notifiCount > 0) {
            notifiCountText.setVisibility(View.VISIBLE);
            notifiCountText.setText(DateUtils.formatNumber(notifiCountText.getContext(), notifiCount));
        } else {
            notifiCountText.setVisibility(View.GONE);
        }
    }

    private void registerTimeReceiver(Context context) {
        if (context == null || receiverContext != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        context.registerReceiver(timeReceiver, filter);
        receiverContext = context;
    }

    /**
     * Stops following the clock. Safe to call more than once; the host calls it on unlock and
     * again when it is destroyed.
     */
    public void unregisterReceiver() {
        if (receiverContext != null) {
            try {
                receiverContext.unregisterReceiver(timeReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            receiverContext = null;
        }
    }
}
