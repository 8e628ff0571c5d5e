/*
 * Singleton bound to WifiRemoteService that decides whether to launch ScreenLockProtectActivity
 * when an EventVpnShowLock event arrives. The constructor registers a receiver for screen and
 * flip-cover broadcasts, a call-state listener and an EventBus subscription, and unregister()
 * removes all three and clears the singleton. Those sources keep the screenOff, coverOpen and
 * calling flags that the show checks read. showScreenLockPage runs a chain of checks (mobile
 * network, VPN support, no call, charging with PC/PB, cover, 30-second spacing, then daily limits
 * and time slots when the firewall is off, then a traffic or block-count threshold), and the first
 * failure returns after recordBlockedShow. The static getters read the settings
 * LockSettingCallback stores and fall back to built-in defaults.
 */
package com.evvolor.pronetcut.manager;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.androidquery.AQuery;

import com.evvolor.pronetcut.ApplicationEx;
import com.evvolor.pronetcut.activity.ScreenLockProtectActivity;
import com.evvolor.pronetcut.beans.ShowTimeSlots;
import com.evvolor.pronetcut.eventbus.message.EventConnectionTypeChanged;
import com.evvolor.pronetcut.eventbus.message.EventVpnShowLock;
import com.evvolor.pronetcut.service.WifiRemoteService;
import com.evvolor.pronetcut.utils.AppUtils;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.LogUtils;
import com.evvolor.pronetcut.utils.ParamUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ScreenLockManager {
	/** Key of the lock settings server URL in the global settings. */
	public static final String KEY_SERVER_URL = "lock_server_url";
	/**
	 * Vendor flip-cover broadcasts: the Samsung and Huawei ones carry a boolean coverOpen extra,
	 * and the LG one carries an int state in which 0 means open.
	 */
	private static final String ACTION_COVER_OPEN = "com.samsung.cover.OPEN";
	private static final String ACTION_SSRM_COVER_OPEN = "com.samsung.ssrm.COVER_OPEN";
	private static final String ACTION_HUAWEI_COVER_OPEN = "com.huawei.android.cover.STATE";
	private static final String ACTION_LG_COVER_OPEN = "com.lge.android.intent.action.ACCESSORY_COVER_EVENT";

	/**
	 * Created by initInstance and cleared by unregister.
	 */
	private static ScreenLockManager instance = null;

	/**
	 * Starts true, so a device that never sends a cover broadcast always passes the cover check.
	 */
	private boolean coverOpen;
	/**
	 * Kept by the call-state listener; showScreenLockPage refuses to show while this or
	 * isCalling() is true.
	 */
	public boolean calling = false;
	/**
	 * Last screen on/off broadcast seen; read by showLockTask when the screen-off switch is not 1.
	 */
	private boolean screenOff = false;

	/**
	 * Ringing and off-hook both mark a call, and idle clears it; only ringing also sends the
	 * finish-lock-screen broadcast.
	 */
	PhoneStateListener phoneStateListener = new PhoneStateListener() {
		public final void onCallStateChanged(int state, String ph_number) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING: // 来电
				calling = true;
				service.sendBroadcast(new Intent("com.evvolor.pronetcut.action_finish_lock_screen"));
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK: // 通话中
				calling = true;
				break;
			case TelephonyManager.CALL_STATE_IDLE: // 静止
				calling = false;
				break;
			}
		};
	};

	private WifiRemoteService service;
	private TelephonyManager telephonyManager;

	/**
	 * All registrations are made on the service, so unregister() must run before the service goes
	 * away to release them.
	 */
	private ScreenLockManager(final WifiRemoteService service) {
		this.service = service;
		this.coverOpen = true;
		this.calling = false;

		IntentFilter localIntentFilter1 = new IntentFilter();
		localIntentFilter1.addAction(Intent.ACTION_SCREEN_ON);
		localIntentFilter1.addAction(Intent.ACTION_SCREEN_OFF);
		localIntentFilter1.addAction(Intent.ACTION_USER_PRESENT);
		localIntentFilter1.addAction(ACTION_COVER_OPEN);
		localIntentFilter1.addAction(ACTION_SSRM_COVER_OPEN);
		localIntentFilter1.addAction(ACTION_HUAWEI_COVER_OPEN);
		localIntentFilter1.addAction(ACTION_LG_COVER_OPEN);
		this.service.registerReceiver(this.screenStateReceiver, localIntentFilter1);

		this.telephonyManager = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
		this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	/**
	 * Returns the existing instance even when a different service is passed, so the first caller's
	 * service is used until unregister() clears it.
	 */
	public static ScreenLockManager initInstance(final WifiRemoteService service) {
		if (instance != null) {
			return instance;
		} else {
			instance = new ScreenLockManager(service);
			return instance;
		}
	}

	/**
	 * The singleton is cleared first so the next initInstance builds a fresh manager.
	 * unregisterReceiver throws if the receiver is already gone, and that exception is swallowed
	 * here.
	 */
	public final void unregister() {
		instance = null;
		try {
			this.service.unregisterReceiver(this.screenStateReceiver);
		} catch (Exception localException) {
		}
		if (this.telephonyManager != null) {
			this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}
	
	/**
	 * Screen broadcasts only update screenOff; any cover broadcast that reports closed also sends
	 * the finish-lock-screen broadcast.
	 */
	private final BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			String str = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(str)) { // 开屏
				screenOff = false;
				LogUtils.e("ScreenLock", "ACTION_SCREEN_ON");
			} else if (Intent.ACTION_SCREEN_OFF.equals(str)) { //息屏
				LogUtils.e("ScreenLock", "ACTION_SCREEN_OFF");
				screenOff = true;
			} else if (str.equals(ACTION_COVER_OPEN)) { // 三星盖合启
				// A missing extra reads as false, that is, closed.
				coverOpen = intent.getBooleanExtra("coverOpen", false);
				if (!coverOpen) {
					service.sendBroadcast(new Intent("com.evvolor.pronetcut.action_finish_lock_screen"));
				}
			} else if (str.equals(ACTION_SSRM_COVER_OPEN)) {
				coverOpen = intent.getBooleanExtra("coverOpen", false);
				if (!coverOpen) {
					service.sendBroadcast(new Intent("com.evvolor.pronetcut.action_finish_lock_screen"));
				}
			} else if (str.equals(ACTION_HUAWEI_COVER_OPEN)) {
				coverOpen = intent.getBooleanExtra("coverOpen", false);
				if (!coverOpen) {
					service.sendBroadcast(new Intent("com.evvolor.pronetcut.action_finish_lock_screen"));
				}
			} else if (str.equals(ACTION_LG_COVER_OPEN)) {
				// A missing extra reads as 0, that is, open; any other state, such as 1, sets
				// coverOpen false and finishes the lock screen.
				int coverState = intent.getIntExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", 0);
				coverOpen = (coverState == 0); //开盖(0)
				if (!coverOpen) {
					service.sendBroadcast(new Intent("com.evvolor.pronetcut.action_finish_lock_screen"));
				}
			}
		}
	};

	/**
	 * Treats the device as in a call when the foreground app handles the CALL intent. It collects
	 * the package names of those handlers, then compares them with the first running process name
	 * on API 21 and up, or with the top activity's package of the newest task on older versions.
	 */
	public final boolean isCalling() {
		List localList1 = null;
		Intent localIntent = new Intent("android.intent.action.CALL");
		localList1 = service.getPackageManager().queryIntentActivities(localIntent, PackageManager.GET_ACTIVITIES);
		boolean bool2;
		if ((service == null) || (localList1 == null)) {
			bool2 = false;
		} else {
			List localArrayList = new ArrayList();
			Iterator localIterator = localList1.iterator();
			while (localIterator.hasNext())
				localArrayList.add(((ResolveInfo) localIterator.next()).activityInfo.packageName);
			if (Build.VERSION.SDK_INT > 20) {
				List<ActivityManager.RunningAppProcessInfo> tasks = ((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
				if (null != tasks && tasks.size() != 0) {
					return localArrayList.contains(tasks.get(0).processName);
				}
				return false;
			}
			List runningTaskInfos = ((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
			boolean isCall = runningTaskInfos != null && runningTaskInfos.size() != 0
					&& localArrayList.contains(((ActivityManager.RunningTaskInfo) runningTaskInfos.get(0)).topActivity.getPackageName());
			bool2 = isCall;
		}
		return bool2;
	}

	/**
	 * With switchscreenoff set to 1, PowerManager is asked about the screen right away. Any other
	 * value defers the check by 100 ms and uses the broadcast-tracked screenOff flag; removing the
	 * pending task first collapses repeated events within that window into one check.
	 */
	public final void onEvent(EventVpnShowLock event) {
		service.getBaseContext();
		service.getBaseContext();
		int isOpenScreenOff = ScreenLockManager.getSwitchScreenOff(service);
		if (isOpenScreenOff == 1) {
			if (isScreenOff(service)) {
				LogUtils.e("ScreenLock", "onEventVpnShowLock  - run showScreenLockPage");
				showScreenLockPage(service);
			} else {
				// Passing false keeps this block out of today's failed-show count.
				recordBlockedShow("屏幕未在off状态", false);
				LogUtils.e("ScreenLock", "onEventVpnShowLock  - screen is not in off status");
			}
		} else {
			handler.removeCallbacks(showLockTask);
			handler.postDelayed(showLockTask, 100L);
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the manager, so showLockTask runs on that
	 * thread.
	 */
	private Handler handler = new Handler();

	private Runnable showLockTask = new Runnable() {
		public final void run() {
			if (screenOff) {
				LogUtils.e("ScreenLock", "onEventVpnShowLock  - run showScreenLockPage");
				showScreenLockPage(service);
			} else {
				recordBlockedShow("屏幕未在off状态", true);
				LogUtils.e("ScreenLock", "onEventVpnShowLock  - screen is not in off status");
			}
		}
	};
	
	/**
	 * Checks run in order and stop at the first failure. Blocks recorded with true raise the
	 * failed-show count while the firewall is off, and that count can later waive the time-slot
	 * rule below.
	 */
	private void showScreenLockPage(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) 
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		EventConnectionTypeChanged connectType = new EventConnectionTypeChanged(connManager.getActiveNetworkInfo());
		if (!connectType.isMobile()) {
			LogUtils.e("ScreenLock", "showScreenLockPage"
					+ " - not connect mobileNet, connectType is " + connectType.networkType);
			recordBlockedShow("未连接移动网络", true);
			return;
		}

		NetControlManager netControl = NetControlManager.getInstance(service.getApplicationContext());
		
		if (!netControl.isSuppertNMVPN()) {
			LogUtils.e("ScreenLock", "showScreenLockPage - don't SuppertNMVPN");
			recordBlockedShow("不支持VPN防火墙", true);
			return;
		}
		
		if (isCalling() || calling) {
			LogUtils.e("ScreenLock", "showScreenLockPage -isCalling");
			recordBlockedShow("isCalling", true);
			return;
		}

		// While PC or PB is running and the device is charging, the screen-boost broadcast is sent
		// instead of the lock page.
		if (DateUtils.isPCorPBRunning(service) && AppStatusManager.getInstance().isCharging()) { //检测到PC或PB
			LogUtils.e("ScreenLock", "showScreenLockPage -isPCorPBRunning&charging");
			recordBlockedShow("PB&PC优先展示", true);
			Intent intent = new Intent("com.evvolor.pronetcut.ACTION_SCREEN_BOOST");
			service.sendBroadcast(intent);
			return;
		}

		service.getApplication();
		if (!this.coverOpen) {
			LogUtils.e("ScreenLock", "showScreenLockPage -saverActivity isn't null or cover not Open");
			recordBlockedShow("!CoverOpen", true);
			return;
		}

		// At least 30000 ms must pass since the last presentation; for example, a page shown 20 s
		// ago blocks this one.
		final long lastShowTime = AppUtils.getLastScreenLockPresentTime(service);
		if (System.currentTimeMillis() - lastShowTime < 30000L) {
			LogUtils.d("ScreenLock", "showScreenLockPageImp(false) --page showAgain less 30s");
			recordBlockedShow("解锁→显示间隔<30s", false);
			return;
		}

		// True means the firewall is enabled. When it is off, the stricter rules below apply, and
		// the threshold uses flow_none instead of flow or block counts.
		boolean suppertNMVPN = netControl.isEnableNMVPN();
		if (!suppertNMVPN) {
			if (netControl.isAccessVpnToday()) {
				LogUtils.d("ScreenLock", "showScreenLockPageImp(false) --isAccessVpnToday");
				recordBlockedShow("未开启-isAccessVpnToday", false);
				return;
			}

			long lastlockTime = AppUtils.getLastScreenOffLockPresentTime(context);
			// Two hours, 7200000 ms, since the last page shown with the firewall off.
			if (System.currentTimeMillis() - lastlockTime < (1000 * 60 * 60 * 2)) {
				LogUtils.d("ScreenLock", "showScreenLockPageImp(false) --page(firewall_off) showAgain less 2h");
				recordBlockedShow("未开启-解锁→显示间隔<2h", false);
				return;
			}

			// The limit defaults to one show per day when times_day was never stored.
			int todayShow = AppUtils.getTodayScreenLockShowFrequency(context);
			int maxShow = getOffShowTimesDay(context);
			LogUtils.d("ScreenLock", "showScreenLockPageImp(?) --todayShow:" + todayShow + " times, maxShow:" + maxShow + " times");
			if (todayShow >= maxShow) {
				recordBlockedShow("未开启-超过显示次数", false);
				LogUtils.d("ScreenLock", "showScreenLockPageImp(false) --today show too much");
				return;
			}

			// 允许时间段
			int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			// Once today's failed shows reach times_compensate (default 15), the time-slot rule is
			// waived; for example, 15 failures allow a show at any hour.
			int failedShowTime = AppUtils.getTodayShowFailedFrequency(context);
			int compensateTime = getCompensateTimes(context);
			boolean isNeedcompensate = (failedShowTime >= compensateTime);
			if (!isNeedcompensate && !isBetweenShowSlot(context, nowHour)) {
				recordBlockedShow("未开启-未在规定时间段", false);
				LogUtils.d("ScreenLock", "showScreenLockPageImp(false) --time is out of ShowTimeDurings");
				return;
			}
		}

		if (!meetsLockThreshold(netControl, suppertNMVPN)) {
			LogUtils.d("ScreenLock", "showScreenLockPageImp(false) --unreach Threshold");
			recordBlockedShow("未达到显示阀值", true);
			return;
		} 
		
		LogUtils.d("ScreenLock", "showScreenLockPageImp(true)");
		try {
			Intent localIntent = new Intent();
			localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			localIntent.setClass(context, ScreenLockProtectActivity.class);
			context.startActivity(localIntent);
			// Only shows with the firewall off stamp the time that the two-hour rule above reads.
			if (!suppertNMVPN) {
				AppUtils.setLastScreenOffLockShowTime(context);
			}
			LogUtils.e("ScreenLock", "showScreenLockPageImp -start ScreenLockProtectActivity");
			if (service != null) {
				service.getBaseContext();
				service.getBaseContext();
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	/**
	 * setting holds flow, prevent_times and flow_none. With the firewall on, the page is due when
	 * total app traffic reaches flow, or else when the blocked counts summed across all apps reach
	 * prevent_times. With it off, only traffic against flow_none counts. For example, with the
	 * defaults and the firewall on, traffic of 300000 fails the first test, but 2 blocks pass the
	 * second because 2 >= 1.
	 */
	private boolean meetsLockThreshold(NetControlManager netControl, boolean suppertNMVPN) {
		final long[] setting = getLockSetting(service); //0:flow, 1:times, 2:flowNone
		
		Object[] obj = getLastLockDataFlow(netControl, service);
		final long totalFlow = (Long) obj[0];

		if (suppertNMVPN) {
			if (totalFlow >= setting[0]) {
				return true;
			} else {
				Map<String, Integer> packetsMap = netControl.getBlockAppAndCount();
				int prevent = 0;
				if (packetsMap != null) {
					for (String appId : packetsMap.keySet()) {
						prevent += packetsMap.get(appId);
					}
				}
				return (prevent >= setting[1]);
			}
		} else {
			return (totalFlow >= setting[2]);
		}
	}

	/**
	 * True when time falls on the same year and day of year as now, in the default time zone, so
	 * an unset timestamp of 0 does not count as today.
	 */
	public static boolean isToday(final long time) {
		Calendar localCalendar = Calendar.getInstance();
		int year = localCalendar.get(Calendar.YEAR);
		int month = localCalendar.get(Calendar.DAY_OF_YEAR);
		localCalendar.setTimeInMillis(time);
		return year == localCalendar.get(Calendar.YEAR) 
				&& month == localCalendar.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Sums per-app values from getAppData(), skipping nulls, and returns {Long total, Integer
	 * number of apps}; a null map gives {0L, 0}. A null netControl falls back to the shared
	 * instance for the context.
	 */
	public static Object[] getLastLockDataFlow(NetControlManager netControl, Context context) {
		final Map<String, Long> appData = ((netControl == null) ? 
				NetControlManager.getInstance(context.getApplicationContext()) : netControl).getAppData();
		long totalFlow = 0L;
		int count = 0;
		if (appData != null) {
			count = appData.size();
			Iterator<Long> localIterator = appData.values().iterator();
			while (localIterator.hasNext()) {
				Long l = localIterator.next();
				totalFlow = l == null ? totalFlow : (totalFlow + l);
			}
		}
		return new Object[] { Long.valueOf(totalFlow), Integer.valueOf(count) };
	}

	/**
	 * isInteractive exists from API 20, so API 20 and up use it and older versions use isScreenOn.
	 */
	public static boolean isScreenOff(final Context paramContext) {
		PowerManager powerManager = (PowerManager) paramContext.getSystemService(Context.POWER_SERVICE);
		if (Build.VERSION.SDK_INT > 19)
			return !powerManager.isInteractive();
		return !powerManager.isScreenOn();
	}

	/**
	 * Returns {flow, prevent_times, flow_none}; the defaults 500000, 1 and 50000 apply when there
	 * is no app or store, or when a key is unset.
	 */
	public static long[] getLockSetting(final Context context) {
		long[] localObject = { 500000L, 1, 50000L };
		ApplicationEx localAppEX = ApplicationEx.getInstance();
		if (localAppEX != null) {
			PreferenceStore localGlobalPreferneceManger = localAppEX.getSettingManagerInstance(context);
			if (localGlobalPreferneceManger != null) {
				localObject[0] = localGlobalPreferneceManger.getLong("lock_controller_flow", 500000L);
				localObject[1] = localGlobalPreferneceManger.getInt("lock_controller_prevent_times", 1);
				localObject[2] = localGlobalPreferneceManger.getLong("lock_controller_flow_disable", 50000L);
			}
		}
		return localObject;
	}

	public static int getOffShowTimesDay(final Context context) {
		int defValue = 1;
		ApplicationEx applicationEx = ApplicationEx.getInstance();
		if (applicationEx != null) {
			PreferenceStore pref = applicationEx.getSettingManagerInstance(context);
			if (pref != null) {
				defValue = pref.getInt("lock_controller_times_day", 1);
			}
		}
		return defValue;
	}

	/**
	 * Passes the stored time_show string, or null when it is unset or no store exists, to
	 * ShowTimeSlots, which decides whether the hour lies in a slot.
	 */
	public static boolean isBetweenShowSlot(final Context context, final int hourOfDay) {
		String defValue = null;
		ApplicationEx applicationEx = ApplicationEx.getInstance();
		if (applicationEx != null) {
			PreferenceStore pref = applicationEx.getSettingManagerInstance(context);
			if (pref != null) {
				defValue = pref.getString("lock_controller_times_show", null);
			}
		}
		final ShowTimeSlots slots = new ShowTimeSlots(defValue);
		return slots.isBetween(hourOfDay);
	}

	public static int getSwitchFor4(final Context context) {
		int defValue = 1;
		ApplicationEx applicationEx = ApplicationEx.getInstance();
		if (applicationEx != null) {
			PreferenceStore pref = applicationEx.getSettingManagerInstance(context);
			if (pref != null) {
				defValue = pref.getInt("lock_controller_switchfor4", 1);
			}
		}
		return defValue;
	}

	/**
	 * Defaults to 4 when no value is stored.
	 */
	public static int geDelayShow(final Context context) {
		int defValue = 4;
		ApplicationEx applicationEx = ApplicationEx.getInstance();
		if (applicationEx != null) {
			PreferenceStore pref = applicationEx.getSettingManagerInstance(context);
			if (pref != null) {
				defValue = pref.getInt("lock_controller_delayshow", 4);
			}
		}
		return defValue;
	}

	public static int getCompensateTimes(final Context context) {
		int defValue = 15;
		ApplicationEx applicationEx = ApplicationEx.getInstance();
		if (applicationEx != null) {
			PreferenceStore pref = applicationEx.getSettingManagerInstance(context);
			if (pref != null) {
				defValue = pref.getInt("lock_controller_times_compensate", 15);
			}
		}
		return defValue;
	}

	/**
	 * 1 makes onEvent ask PowerManager at once; any other value uses the delayed,
	 * broadcast-tracked flag.
	 */
	public static int getSwitchScreenOff(final Context context) {
		int defValue = 1;
		ApplicationEx applicationEx = ApplicationEx.getInstance();
		if (applicationEx != null) {
			PreferenceStore pref = applicationEx.getSettingManagerInstance(context);
			if (pref != null) {
				defValue = pref.getInt("lock_controller_swtich_screenoff", 1);
			}
		}
		return defValue;
	}

	public static int getProtectKill(final Context context) {
		int defValue = 1;
		ApplicationEx applicationEx = ApplicationEx.getInstance();
		if (applicationEx != null) {
			PreferenceStore pref = applicationEx.getSettingManagerInstance(context);
			if (pref != null) {
				defValue = pref.getInt("lock_controller_protectkill", 1);
			}
		}
		return defValue;
	}

	/**
	 * Requests the lock settings from the server under the global setting "lock_server_url" (the
	 * signed data/v post of the other settings requests, action "lock_setting"); LockSettingCallback
	 * stores them. With no server set nothing is requested.
	 */
	public static void getScreenSettingFromServer(final Context context) {
		ApplicationEx app = ApplicationEx.getInstance();
		// Without the application instance, url stays null and nothing is requested.
		String url = app == null ? null : app.getGlobalSettingPreference().getString(KEY_SERVER_URL, null);
		if (TextUtils.isEmpty(url))
			return;
		try {
			JSONObject json = new JSONObject();
			json.put("action", "lock_setting");
			// Sent only if the basic parameters were added. v is an MD5 of the exact data string
			// joined with a fixed suffix, so both must come from the same JSON state.
			if (ParamUtils.makeBasicParam4Json(context, json)) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("data", json.toString());
				params.put("v", DateUtils.MD5Encode(json.toString() + "_YOUR_SIGN_SALT"));
				// AQuery runs the request asynchronously, so this method returns before
				// LockSettingCallback stores anything.
				new AQuery(context).ajax(url, params, JSONObject.class, new LockSettingCallback(context));
			}
		} catch (Exception e) {
			LogUtils.e("lock_controller", "getScreenSettingFromServer: " + e.getMessage());
		}
	}
	 
	/**
	 * Only blocks passed with true, and only while the firewall is off, raise today's failed-show
	 * count that feeds the compensation rule in showScreenLockPage.
	 */
	private void recordBlockedShow(final String blockReason, final boolean isNetMobileOpen) {
		if (service != null) {
			if (isNetMobileOpen) {
				NetControlManager netControl = NetControlManager.getInstance(service.getApplicationContext());
				if (!netControl.isEnableNMVPN()) {
					AppUtils.writeTodayShowFailedFrequency(service);
				}
			}
			service.getBaseContext();
			final String logStr = "锁屏(Service) -显示被阻止:" + blockReason;
			service.getBaseContext();
		}
	}
}
