/*
 * Base Activity that binds LocalService for its whole lifetime. It applies the language from
 * LayoutUtils on create and reports notification clicks and the daily base data on background
 * threads. It also tracks, across all its subclasses, whether any of them is in the foreground.
 * onNewIntent copies the launch extras into the current intent so that onResume sees the latest
 * notification flag.
 */
package com.evvolor.pronetcut.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.ApplicationEx;
import com.evvolor.pronetcut.eventbus.message.EventForeground;
import com.evvolor.pronetcut.eventbus.message.EventSendMessage;
import com.evvolor.pronetcut.service.LocalService;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.LayoutUtils;
import com.evvolor.pronetcut.utils.ReportUtils;

public class BaseActivity extends Activity {
	/**
	 * The callbacks are empty and final. The binding exists only so that BIND_AUTO_CREATE keeps
	 * LocalService created while the activity is alive.
	 */
	protected ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
		}
	};

	protected LayoutUtils settingsManager;
	private ApplicationEx app;

	/**
	 * A static counter shared by every BaseActivity instance, raised in onResume and lowered in
	 * onPause. For example, going from A to B gives A paused (0, false posted), then B resumed (1,
	 * true posted).
	 */
	private static volatile int resumeCount = 0;

    @Override
    protected void onDestroy() {
        // Replaces the activity's view tree with the view_null layout before teardown, so the old
        // views are detached from the window.
        setContentView(R.layout.view_null);
        super.onDestroy();
        unbindService(serviceConnection);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unbindService call in onDestroy.
        bindService(new Intent(this, LocalService.class), serviceConnection, BIND_AUTO_CREATE);
        LayoutUtils.init(getApplicationContext());
        settingsManager = LayoutUtils.get();
        if (settingsManager != null) {
            settingsManager.refreshLanguage();
        }
        app = (ApplicationEx) getApplication();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * getIntent() still returns the original launch intent after onNewIntent, so the two extras
     * are copied into it for onResume and isEnterToolsbar to read.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getIntent().putExtra("NOTIFICATION_FLAG", intent.getStringExtra("NOTIFICATION_FLAG"));
        getIntent().putExtra("enter_tools_bar", intent.getBooleanExtra("enter_tools_bar", false));
    }

    @Override
    protected void onResume() {
        super.onResume();

        final String notificationFlag = getIntent().getStringExtra("NOTIFICATION_FLAG");
        if (notificationFlag != null) {
            // Known flags need no extra handling here; every click is reported below.
            if (notificationFlag.equals("click_notification_3g_4g_traffic")) {
            } else if (notificationFlag.equals("click_notification_back_traffic")) {
            } else if (notificationFlag.equals("click_notification_weak_signals")) {
            } else if (notificationFlag.equals("click_notification_data_plan")) {
            } else if (notificationFlag.equals("click_notification_wifi_scan_newdev")) {
            } else if (notificationFlag.equals("click_notification_device_protect_notopen")) {
            } else if (notificationFlag.equals("click_notification_data_usage")) {
            } else if (notificationFlag.equals("show_toast_news_weather")) {
            } else if (notificationFlag.equals("click_notification_back_connect")) {
            } else if (notificationFlag.equals("click_widget_data_plan ")) {
            } else if (notificationFlag.equals("click_widget_network_speed ")) {
            } else if (notificationFlag.equals("click_widget_device_neo")) {
            } else if (notificationFlag.equals("click_widget_data_plan_circle ")) {
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    ReportUtils.statisticsNotificationClick(notificationFlag, BaseActivity.this);
                }
            }).start();
            // Overwrites the flag so the same click is not reported again on a later resume.
            getIntent().putExtra("NOTIFICATION_FLAG", "");
        }

        // baseDataSent is per instance, so each activity instance starts at most one upload. It
        // fires only while the stored "used_day_base" differs from today's day of the year.
        if (app.getGlobalSettingPreference().getInt("used_day_base", 0) != DateUtils.getTodayDayInYear() && !baseDataSent) {
            baseDataSent = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ReportUtils.sendBaseData(BaseActivity.this);
                }
            }).start();
        }

        resumeCount++;
        EventSendMessage.postRemote(new EventForeground(resumeCount > 0), false);
    }

	private boolean baseDataSent = false;

    @Override
    protected void onPause() {
        super.onPause();
        resumeCount--;
        EventSendMessage.postRemote(new EventForeground(resumeCount > 0), false);
    }

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Both variants default to false when the extra is missing; the Intent variant also returns
	 * false for a null intent.
	 */
	protected boolean isEnterToolsbar() {
		return getIntent().getBooleanExtra("enter_tools_bar", false);
	}

	protected boolean isEnterToolsbar(Intent intent) {
		return intent != null ? intent.getBooleanExtra("enter_tools_bar", false) : false;
	}

	protected boolean isEnterSaveResult(Intent intent) {
		return intent != null ? intent.getBooleanExtra("enter_save_result", false) : false;
	}

	/**
	 * Subclasses may override this to receive log keys; fbAdLog sends "fb_ad_click" through it.
	 */
	public void fbLog(String key) {

	}

	public void fbAdLog() {
		fbLog("fb_ad_click");
	}

	/**
	 * Maps a duration in milliseconds to a bucket label using upper bounds of 10 s, 20 s, 30 s, 1
	 * min and 3 min. For example, 25000 falls in the under-30-second bucket, and 180000 or more
	 * gets the default label.
	 */
	public static String getStayTimeLog(long time) {
		String stType = "大于3min";

		if (time < 10 * 1000) {
			stType = "小于10s";
		} else if (time < 20 * 1000) {
			stType = "小于20s";
		} else if (time < 30 * 1000) {
			stType = "小于30s";
		} else if (time < 60 * 1000) {
			stType = "小于1min";
		} else if (time < 60 * 1000 * 3) {
			stType = "小于3min";
		}

		return stType;
	}
}
