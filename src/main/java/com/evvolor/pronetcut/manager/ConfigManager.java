package com.evvolor.pronetcut.manager;

import android.app.Service;
import android.content.SharedPreferences;
import android.net.TrafficStats;

import com.evvolor.pronetcut.domain.TrafficRankInfo;
import com.evvolor.pronetcut.eventbus.message.EventConnectionTypeChanged;
import com.evvolor.pronetcut.eventbus.message.EventPong;
import com.evvolor.pronetcut.eventbus.message.TrafficCounters;
import com.evvolor.pronetcut.eventbus.message.TrafficStatsBuilder;
import com.evvolor.pronetcut.eventbus.message.TrafficUsageBuilder;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.DateUtils2;
import com.evvolor.pronetcut.utils.FileSizeUtils;
import com.evvolor.pronetcut.utils.LogUtils;
import com.evvolor.pronetcut.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Traffic watcher inside WifiRemoteService. On the service's repeating alarm (EventPong), at most
 * every ten minutes, it keeps today's total and mobile byte counters in the service's
 * "remote_service_config" preferences and posts the traffic facts PushToolsBar turns into
 * notifications:
 * <ul>
 * <li>TrafficStatsBuilder type 1 when a SIM is in use, no data plan is set and mobile data was
 * used today; type 2 when the plan is used up;</li>
 * <li>TrafficUsageBuilder type 1 on mobile data when today's top app used over 1 MiB;</li>
 * <li>TrafficUsageBuilder type 2 for apps that used over 1 MiB of mobile data while the screen
 * was off (NetControlManager's background data), once per distinct set;</li>
 * <li>TrafficCounters between 19:00 and 21:59 until the day's usage notification was shown.</li>
 * </ul>
 * PushToolsBar applies its own limits on how often each notification appears.
 */
public final class ConfigManager {

	private static final String TAG = "ConfigManager";

	private static final long CHECK_INTERVAL = 10 * 60 * 1000L;

	/**
	 * The "heavy app" threshold the app uses elsewhere for a day's mobile data (1 MiB).
	 */
	private static final long HEAVY_APP_BYTES = 1024 * 1024L;

	private static final String KEY_COUNTER_DAY = "traffic_counter_day";
	private static final String KEY_TOTAL_TODAY = "traffic_counter_total_today";
	private static final String KEY_MOBILE_TODAY = "traffic_counter_mobile_today";
	private static final String KEY_TOTAL_LAST = "traffic_counter_total_last";
	private static final String KEY_MOBILE_LAST = "traffic_counter_mobile_last";

	private Service service;
	private SharedPreferences prefs;
	private long lastCheckTime = 0L;
	private Map<String, Long> lastBackgroundApps;

	public void onCreate(Service service, SharedPreferences prefs) {
		this.service = service;
		this.prefs = prefs;
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	public void onDestroy() {
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
	}

	public synchronized void onEventBackgroundThread(EventPong event) {
		long now = System.currentTimeMillis();
		if (service == null || now - lastCheckTime < CHECK_INTERVAL)
			return;
		lastCheckTime = now;
		try {
			long[] counters = updateDailyCounters();
			EventConnectionTypeChanged connection = EventBus.getDefault().getStickyEvent(EventConnectionTypeChanged.class);
			boolean onMobile = connection != null && connection.isMobile();
			if (NetworkUtils.isSimNormal(service))
				checkDataPlan(counters[1]);
			if (onMobile)
				checkTopMobileApp();
			checkBackgroundApps();
			checkDailyUsage(counters);
		} catch (Exception e) {
			LogUtils.e(TAG, "traffic check failed: " + e.getMessage());
		}
	}

	/**
	 * Adds the bytes moved since the last sample to today's counters, starting again at 0 on a new
	 * day, and returns {total, mobile} for today. The first sample after install only sets the
	 * baseline; a counter below its last value means the device restarted, so all of it is new.
	 */
	private long[] updateDailyCounters() {
		long total = positive(TrafficStats.getTotalRxBytes()) + positive(TrafficStats.getTotalTxBytes());
		long mobile = positive(TrafficStats.getMobileRxBytes()) + positive(TrafficStats.getMobileTxBytes());
		int day = DateUtils.getTodayDayInYear();
		long totalToday = 0L;
		long mobileToday = 0L;
		if (prefs.getInt(KEY_COUNTER_DAY, -1) == day) {
			totalToday = prefs.getLong(KEY_TOTAL_TODAY, 0L);
			mobileToday = prefs.getLong(KEY_MOBILE_TODAY, 0L);
		}
		totalToday += delta(total, prefs.getLong(KEY_TOTAL_LAST, -1L));
		mobileToday += delta(mobile, prefs.getLong(KEY_MOBILE_LAST, -1L));
		prefs.edit().putInt(KEY_COUNTER_DAY, day).putLong(KEY_TOTAL_TODAY, totalToday)
				.putLong(KEY_MOBILE_TODAY, mobileToday).putLong(KEY_TOTAL_LAST, total)
				.putLong(KEY_MOBILE_LAST, mobile).apply();
		return new long[] {totalToday, mobileToday};
	}

	private static long positive(long bytes) {
		return bytes > 0 ? bytes : 0L;
	}

	private static long delta(long current, long last) {
		if (last < 0)
			return 0L;
		return current >= last ? current - last : current;
	}

	/**
	 * Plan figures as the data-plan page computes them: the stored plan and usage, plus this
	 * month's mobile traffic since the page last saved it.
	 */
	private void checkDataPlan(long counterMobileToday) {
		TrafficDataManager trafficDataManager = TrafficDataManager.getInstance(service);
		long todayFlow = trafficDataManager.getTodayValue();
		if (todayFlow <= 0)
			todayFlow = counterMobileToday;
		Long[] plan = FileSizeUtils.getDataPlanFlow(new PreferenceStore(service), todayFlow, getMonthMobileFlow(trafficDataManager));
		long total = plan[0];
		long used = plan[1];
		TrafficStatsBuilder builder = null;
		if (total <= 0) {
			if (todayFlow > 0)
				builder = new TrafficStatsBuilder().setType(1);
		} else if (used >= total) {
			builder = new TrafficStatsBuilder().setType(2);
			builder.usedPercent = (int) (used * 100L / total);
			builder.subplus = used - total;
		}
		if (builder != null) {
			builder.todayFlow = todayFlow;
			EventBus.getDefault().post(builder);
		}
	}

	/**
	 * This month's mobile bytes, asked of TrafficDataManager with the same day offsets the
	 * data-plan page uses: the days of this month so far, no further back than the install day.
	 */
	private long getMonthMobileFlow(TrafficDataManager trafficDataManager) {
		long installTime = new PreferenceStore(service).getLong("inStall_time", System.currentTimeMillis());
		int installDays = DateUtils2.getDistanceInstallTime(installTime);
		int today = DateUtils2.getCurrentDayOfMonth();
		List<Integer> dayOffsets = new ArrayList<Integer>();
		for (int i = 0; i < today; i++) {
			if (i <= installDays)
				dayOffsets.add(i);
		}
		Calendar calendar = new GregorianCalendar();
		calendar.setFirstDayOfWeek(Calendar.SUNDAY);
		int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
		int weekDays = installDays >= weekDay ? weekDay - 1 : installDays;
		Long[] flows = trafficDataManager.getTodayWeekMonthMobileFlowValue(dayOffsets, weekDays);
		return flows != null && flows.length > 2 && flows[2] != null ? flows[2] : 0L;
	}

	/**
	 * Today's installed app with the most mobile data, when it used over 1 MiB; the rows that sum
	 * the system or removed packages are not apps and are passed over.
	 */
	private void checkTopMobileApp() {
		ArrayList<TrafficRankInfo> appList = TrafficDataManager.getInstance(service).getRankInfoListToday();
		if (appList == null || appList.isEmpty())
			return;
		TrafficRankInfo.fillAppInfo2(appList, TrafficRankInfo.createOsAAndRemoveList(service), service);
		Collections.sort(appList, TrafficRankInfo.gprsComparator);
		for (TrafficRankInfo info : appList) {
			if (info.type != 0 || info.getPname() == null)
				continue;
			long traffic = info.getMobileTraffic();
			if (traffic > HEAVY_APP_BYTES) {
				HashMap<String, Long> appUsage = new HashMap<String, Long>();
				appUsage.put(info.getPname(), traffic);
				EventBus.getDefault().post(new TrafficUsageBuilder().setType(1).setAppInfo(appUsage));
			}
			return;
		}
	}

	private void checkBackgroundApps() {
		Map<String, Long> appData = NetControlManager.getInstance(service).getAppData();
		HashMap<String, Long> heavyApps = new HashMap<String, Long>();
		if (appData != null) {
			for (Map.Entry<String, Long> entry : appData.entrySet()) {
				if (entry.getValue() != null && entry.getValue() > HEAVY_APP_BYTES && !service.getPackageName().equals(entry.getKey()))
					heavyApps.put(entry.getKey(), entry.getValue());
			}
		}
		// The figures stay until the next screen-off period, so the same set is reported once.
		if (heavyApps.isEmpty() || heavyApps.equals(lastBackgroundApps))
			return;
		lastBackgroundApps = heavyApps;
		EventBus.getDefault().post(new TrafficUsageBuilder().setType(2).setAppInfo(heavyApps));
	}

	private void checkDailyUsage(long[] counters) {
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		if (hour < 19 || hour > 21)
			return;
		// PushToolsBar stores the day it showed the usage notification under this key.
		if (prefs.getInt("push_datausage_day", 1) == calendar.get(Calendar.DAY_OF_YEAR))
			return;
		TrafficCounters trafficCounters = new TrafficCounters();
		trafficCounters.totalBytes = counters[0];
		trafficCounters.mobileBytes = counters[1];
		trafficCounters.wifiBytes = Math.max(0L, counters[0] - counters[1]);
		EventBus.getDefault().post(trafficCounters);
	}
}
