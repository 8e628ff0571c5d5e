package com.evvolor.pronetcut.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.evvolor.pronetcut.utils.LogUtils;

/**
 * Follows whether the device is on a charger, from the battery broadcasts, while registered by
 * WifiRemoteService. Before registerAction, and after unregisterAction, it keeps the last state
 * seen (not charging at first).
 */
public final class AppStatusManager {

	private static AppStatusManager instance;

	private volatile boolean charging = false;

	private Context registeredContext;

	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || intent.getAction() == null)
				return;
			switch (intent.getAction()) {
			case Intent.ACTION_POWER_CONNECTED:
				charging = true;
				break;
			case Intent.ACTION_POWER_DISCONNECTED:
				charging = false;
				break;
			case Intent.ACTION_BATTERY_CHANGED:
				charging = isCharging(intent);
				break;
			default:
				break;
			}
		}
	};

	private AppStatusManager() {
	}

	public static synchronized AppStatusManager getInstance() {
		if (instance == null)
			instance = new AppStatusManager();
		return instance;
	}

	public boolean isCharging() {
		return charging;
	}

	/**
	 * Listens for the battery and charger broadcasts. ACTION_BATTERY_CHANGED is sticky, so the
	 * current state is known at once. A second call while registered does nothing.
	 */
	public synchronized void registerAction(Context context) {
		if (registeredContext != null)
			return;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_POWER_CONNECTED);
		filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		Intent sticky = context.registerReceiver(batteryReceiver, filter);
		registeredContext = context;
		if (sticky != null)
			charging = isCharging(sticky);
		LogUtils.d("AppStatusManager", "registerAction charging:" + charging);
	}

	public synchronized void unregisterAction(Context context) {
		if (registeredContext == null)
			return;
		try {
			registeredContext.unregisterReceiver(batteryReceiver);
		} catch (IllegalArgumentException e) {
			// already unregistered
		}
		registeredContext = null;
	}

	/**
	 * Plugged into any power source, or the battery reports it is charging.
	 */
	private static boolean isCharging(Intent batteryIntent) {
		int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
		return plugged != 0 || status == BatteryManager.BATTERY_STATUS_CHARGING;
	}
}
