/*
 * FragmentActivity base with the same LocalService binding, language refresh, daily base-data
 * upload and foreground counting as BaseActivity. It does not copy extras in onNewIntent and does
 * not report notification clicks. Its app field is protected, so subclasses can use the
 * application object directly.
 */
package com.evvolor.pronetcut.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.ApplicationEx;
import com.evvolor.pronetcut.eventbus.message.EventForeground;
import com.evvolor.pronetcut.eventbus.message.EventSendMessage;
import com.evvolor.pronetcut.service.LocalService;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.LayoutUtils;
import com.evvolor.pronetcut.utils.ReportUtils;

public class BaseSupportActivity extends FragmentActivity {
	protected ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
		}
	};

	protected LayoutUtils settingsManager;

	protected ApplicationEx app;

	/**
	 * This counter is separate from BaseActivity's: it counts only resumed BaseSupportActivity
	 * instances, and the foreground events posted here reflect those alone.
	 */
	private static volatile int resumeCount = 0;

    @Override
    protected void onDestroy() {
        setContentView(R.layout.view_null);
        super.onDestroy();
        unbindService(serviceConnection);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
     * Unlike BaseActivity, the new intent's extras are not copied into getIntent(), so later reads
     * still see the original launch extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starts the base-data upload once per instance, only while the stored day differs from
        // today's day of the year.
        if (app.getGlobalSettingPreference().getInt("used_day_base", 0) != DateUtils.getTodayDayInYear() && !baseDataSent) {
            baseDataSent = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ReportUtils.sendBaseData(BaseSupportActivity.this);
                }
            }).start();
        }

        resumeCount++;
        EventSendMessage.postRemote(new EventForeground(resumeCount > 0), false);
    }


	@Override
	protected void onPause() {
		super.onPause();
        resumeCount--;
        EventSendMessage.postRemote(new EventForeground(resumeCount > 0), false);
	}

	private boolean baseDataSent = false;

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void fbLog(String key) {

	}

	public void fbAdLog() {
		fbLog("fb_ad_click");
	}
}
