package com.evvolor.pronetcut.manager;

import android.app.Service;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.TrafficStats;

import com.evvolor.pronetcut.ApplicationEx;
import com.evvolor.pronetcut.dao.CleanGrayAppInfoDao;
import com.evvolor.pronetcut.dao.CleanedAppInfoDao;
import com.evvolor.pronetcut.dao.DaoSession2;
import com.evvolor.pronetcut.dao.DaoSessionFactory;
import com.evvolor.pronetcut.dao.RankPreInfoDao;
import com.evvolor.pronetcut.dao.TrafficInfoDao;
import com.evvolor.pronetcut.dao.TrafficRankInfoDao;
import com.evvolor.pronetcut.database.AppDatabase;
import com.evvolor.pronetcut.domain.CleanGrayAppInfo;
import com.evvolor.pronetcut.domain.CleanedAppInfo;
import com.evvolor.pronetcut.domain.RankPreInfo;
import com.evvolor.pronetcut.domain.ScreenLockTrafficInfo;
import com.evvolor.pronetcut.domain.TrafficInfo;
import com.evvolor.pronetcut.domain.TrafficRankInfo;
import com.evvolor.pronetcut.eventbus.message.EventBoostApps;
import com.evvolor.pronetcut.eventbus.message.EventConnectionTypeChanged;
import com.evvolor.pronetcut.eventbus.message.EventOneHourMobileTrafficUpdate;
import com.evvolor.pronetcut.eventbus.message.EventPong;
import com.evvolor.pronetcut.utils.DateUtils2;
import com.evvolor.pronetcut.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import de.greenrobot.event.EventBus;

/**
 * Per-app traffic history in "traffic.db".
 * <p>
 * Recording runs inside WifiRemoteService, which calls {@link #onCreate(Service)}: on each
 * repeating alarm (EventPong) the byte counters of every installed app's uid (received plus sent,
 * from TrafficStats) are compared with the previous reading kept in RANK_PRE_INFO, and the growth
 * is added to the app's TRAFFIC_RANK_INFO row of the day, as mobile or Wi-Fi bytes after the
 * connection in use, and as background mobile bytes while the screen is off; the same growth goes
 * into the app's TRAFFIC_INFO histories (the hour slots are read by the boost list). A counter
 * below its previous reading was reset (the device restarted, or the app got a new uid), so all of
 * it is new. An app seen for the first time only sets its baseline. After a boost (EventBoostApps)
 * the cleaned apps are recorded in CLEANED_APP_INFO, and those on the gray list in
 * CLEAN_GRAY_APP_INFO.
 * <p>
 * The reports read the day rows in either process: days are "yyyy-MM-dd" in local time, and a day
 * offset counts calendar days back from today (0 today, 1 yesterday).
 */
public final class TrafficDataManager {

	private static final String TAG = "TrafficDataManager";

	/** Network type code of Wi-Fi in EventConnectionTypeChanged. */
	private static final int NETWORK_TYPE_WIFI = 0x1000;

	/** Sizes of the TrafficInfo histories: samples, hours of the day, days. */
	private static final int DOT_COUNT = 60;
	private static final int HOUR_COUNT = 24;
	private static final int DAY_COUNT = 31;

	private static final long DEFAULT_SLOT_MS = 60000L;

	private static final long HOUR_MS = 3600000L;

	private static TrafficDataManager instance;

	/** The manager registered by {@link #onCreate(Service)}, which {@link #onDestroy()} stops. */
	private static TrafficDataManager recording;

	/** Application context; null only for the stand-in handed out for a null context. */
	private final Context context;

	/**
	 * Whether the connection seen at the previous sample was mobile; null when there was none yet
	 * or it was neither Wi-Fi nor mobile.
	 */
	private Boolean lastSampleMobile;

	/** Received-bytes counter and time of each package's previous sample, for download speeds. */
	private final Map<String, long[]> lastRxReadings = new HashMap<String, long[]>();

	/** Time and mobile bytes of each sample of the last hour, oldest first. */
	private final List<long[]> lastHourMobile = new ArrayList<long[]>();

	/** Highest download speed seen per package since the service started, in bytes per second. */
	private final Map<String, Long> maxDownloadSpeeds = new HashMap<String, Long>();

	/**
	 * The byte counters of one app's uid at one sample.
	 */
	public static final class UidCounters {

		public final String pname;
		public final int uid;
		/** Bytes received by the uid since the counters started; negative values count as 0. */
		public final long rxBytes;
		/** Bytes sent by the uid since the counters started; negative values count as 0. */
		public final long txBytes;

		public UidCounters(String pname, int uid, long rxBytes, long txBytes) {
			this.pname = pname;
			this.uid = uid;
			this.rxBytes = rxBytes > 0 ? rxBytes : 0L;
			this.txBytes = txBytes > 0 ? txBytes : 0L;
		}
	}

	private TrafficDataManager(Context context) {
		this.context = context;
	}

	/**
	 * The process's manager. A null context gives a manager that reads through the database
	 * already opened in this process, or finds nothing.
	 */
	public static synchronized TrafficDataManager getInstance(Context context) {
		Context appContext = context != null ? context.getApplicationContext() : null;
		if (appContext == null)
			appContext = context;
		if (appContext == null)
			return instance != null ? instance : new TrafficDataManager(null);
		if (instance == null || instance.context != appContext)
			instance = new TrafficDataManager(appContext);
		return instance;
	}

	/**
	 * Starts recording: samples on the service's repeating alarm and records boosts.
	 */
	public void onCreate(Service service) {
		synchronized (TrafficDataManager.class) {
			if (recording != null && recording != this && EventBus.getDefault().isRegistered(recording))
				EventBus.getDefault().unregister(recording);
			recording = this;
		}
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	/**
	 * Stops recording, also when the manager that started it is no longer the process's one.
	 */
	public void onDestroy() {
		synchronized (TrafficDataManager.class) {
			TrafficDataManager target = recording != null ? recording : this;
			if (EventBus.getDefault().isRegistered(target))
				EventBus.getDefault().unregister(target);
			recording = null;
		}
	}

	public void onEventBackgroundThread(EventPong event) {
		try {
			sampleTraffic();
		} catch (Exception e) {
			LogUtils.e(TAG, "sampleTraffic failed: " + e.getMessage());
		}
	}

	public void onEventBackgroundThread(EventBoostApps event) {
		if (event == null)
			return;
		try {
			recordBoostedApps(event.packageNames, System.currentTimeMillis());
		} catch (Exception e) {
			LogUtils.e(TAG, "recordBoostedApps failed: " + e.getMessage());
		}
	}

	/**
	 * Reads the counters of every installed app's uid and records them. An uid shared by several
	 * packages is counted once, under the first of its package names. The bytes since the
	 * previous sample count as mobile when the connection at that sample was mobile (at the first
	 * sample, or when there was no connection then: when the connection now is mobile), and as
	 * background when the screen is off now. Then posts the mobile bytes recorded by this
	 * manager's samples of the last hour (EventOneHourMobileTrafficUpdate, for the tools bar).
	 */
	public void sampleTraffic() {
		if (context == null)
			return;
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> apps = pm.getInstalledApplications(0);
		if (apps == null)
			return;
		List<ApplicationInfo> sorted = new ArrayList<ApplicationInfo>(apps);
		Collections.sort(sorted, new Comparator<ApplicationInfo>() {
			@Override
			public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
				return String.valueOf(lhs.packageName).compareTo(String.valueOf(rhs.packageName));
			}
		});
		Set<Integer> uids = new HashSet<Integer>();
		List<UidCounters> readings = new ArrayList<UidCounters>();
		for (ApplicationInfo app : sorted) {
			if (app.packageName == null || !uids.add(app.uid))
				continue;
			readings.add(new UidCounters(app.packageName, app.uid, TrafficStats.getUidRxBytes(app.uid),
					TrafficStats.getUidTxBytes(app.uid)));
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		EventConnectionTypeChanged connection = new EventConnectionTypeChanged(cm != null ? cm.getActiveNetworkInfo() : null);
		boolean connected = connection.isMobile() || connection.networkType == NETWORK_TYPE_WIFI;
		boolean mobile;
		synchronized (this) {
			mobile = lastSampleMobile != null ? lastSampleMobile.booleanValue() : connection.isMobile();
			lastSampleMobile = connected ? Boolean.valueOf(connection.isMobile()) : null;
		}
		boolean background = ScreenLockManager.isScreenOff(context);
		long now = System.currentTimeMillis();
		long mobileBytes = recordSample(readings, mobile, background, now);
		EventOneHourMobileTrafficUpdate update = new EventOneHourMobileTrafficUpdate();
		synchronized (this) {
			lastHourMobile.add(new long[] {now, mobileBytes});
			for (long[] entry : new ArrayList<long[]>(lastHourMobile)) {
				if (entry[0] <= now - HOUR_MS)
					lastHourMobile.remove(entry);
				else
					update.trafficBytes += entry[1];
			}
		}
		EventBus.getDefault().post(update);
	}

	/**
	 * Records one sample of uid counters taken at {@code now}: the growth of each package's
	 * counter since its previous reading is added to its day row of {@code now} (as mobile or
	 * Wi-Fi bytes, and as background mobile bytes when both flags are set) and to its TrafficInfo
	 * histories. The readings become the previous readings of the next sample. Returns the mobile
	 * bytes recorded.
	 */
	public synchronized long recordSample(List<UidCounters> readings, boolean mobile, boolean background, final long now) {
		if (readings == null)
			return 0L;
		final DaoSession2 session = DaoSessionFactory.createDaoSession(context, true);
		if (session == null)
			return 0L;
		long mobileBytes = 0L;
		final RankPreInfoDao preDao = session.getRankPreInfoDao();
		final TrafficRankInfoDao rankDao = session.getTrafficRankInfoDao();
		final TrafficInfoDao infoDao = session.getTrafficInfoDao();
		String today = dayKey(now);

		Map<String, RankPreInfo> preInfos = new HashMap<String, RankPreInfo>();
		for (RankPreInfo info : preDao.loadAll())
			preInfos.put(info.getPname(), info);
		Map<String, TrafficRankInfo> todayRows = new HashMap<String, TrafficRankInfo>();
		for (TrafficRankInfo info : rankDao.queryBuilder().where(TrafficRankInfoDao.Properties.date.eq(today)).list())
			todayRows.put(info.getPname(), info);
		Map<String, TrafficInfo> histories = TrafficInfo.listAsMap(infoDao.loadAll());

		final List<RankPreInfo> changedPre = new ArrayList<RankPreInfo>();
		final Map<String, TrafficRankInfo> changedRows = new LinkedHashMap<String, TrafficRankInfo>();
		final Map<String, TrafficInfo> changedHistories = new LinkedHashMap<String, TrafficInfo>();
		long slotMs = slotMs();
		int hour = hourOf(now);

		for (UidCounters reading : readings) {
			if (reading == null || reading.pname == null)
				continue;
			long counter = reading.rxBytes + reading.txBytes;
			updateDownloadSpeed(reading, now);
			RankPreInfo pre = preInfos.get(reading.pname);
			long delta = 0L;
			if (pre == null) {
				pre = new RankPreInfo(reading.pname, reading.uid, now, counter);
				preInfos.put(reading.pname, pre);
				changedPre.add(pre);
			} else if (pre.getUid() != reading.uid || counter != pre.getPreValue()) {
				// A new uid or a lower reading means the counter started again from 0.
				if (pre.getUid() != reading.uid || counter < pre.getPreValue())
					delta = counter;
				else
					delta = counter - pre.getPreValue();
				pre.setUid(reading.uid);
				pre.setPreValue(counter);
				pre.setPreTime(now);
				changedPre.add(pre);
			}
			if (delta <= 0)
				continue;

			TrafficRankInfo row = todayRows.get(reading.pname);
			if (row == null) {
				row = new TrafficRankInfo(null, reading.pname, today, 0L, 0L, 0L);
				todayRows.put(reading.pname, row);
			}
			if (mobile) {
				mobileBytes += delta;
				row.setMobileTraffic(row.getMobileTraffic() + delta);
				if (background)
					row.setBgMobileData(row.getBgMobileData() + delta);
			} else {
				row.setWifiTraffic(row.getWifiTraffic() + delta);
			}
			changedRows.put(reading.pname, row);

			TrafficInfo history = histories.get(reading.pname);
			if (history == null) {
				history = new TrafficInfo(reading.pname, now, counter, 0,
						ScreenLockTrafficInfo.listAsData(TrafficInfo.dataAsList("", DOT_COUNT)),
						ScreenLockTrafficInfo.listAsData(TrafficInfo.dataAsList("", HOUR_COUNT)),
						ScreenLockTrafficInfo.listAsData(TrafficInfo.dataAsList("", DAY_COUNT)));
				histories.put(reading.pname, history);
			} else {
				advance(history, now, slotMs);
			}
			addToHistory(history, delta, hour);
			history.setPreValue(counter);
			history.setDotNum(history.getDotNum() + 1);
			changedHistories.put(reading.pname, history);
		}
		// Histories last written on an earlier day move their hours into the days, so the hour
		// slots always hold today's traffic.
		for (TrafficInfo history : histories.values()) {
			if (!changedHistories.containsKey(history.getPname()) && DateUtils2.diffDays(history.getPreTime(), now) != 0) {
				advance(history, now, slotMs);
				changedHistories.put(history.getPname(), history);
			}
		}

		session.runInTx(new Runnable() {
			@Override
			public void run() {
				if (!changedPre.isEmpty())
					preDao.insertOrReplaceInTx(changedPre);
				if (!changedRows.isEmpty())
					rankDao.insertOrReplaceInTx(changedRows.values());
				if (!changedHistories.isEmpty())
					infoDao.insertOrReplaceInTx(changedHistories.values());
			}
		});
		return mobileBytes;
	}

	/**
	 * Keeps the highest download speed of the package: its received bytes since its previous
	 * sample in this process, per second.
	 */
	private void updateDownloadSpeed(UidCounters reading, long now) {
		long[] last = lastRxReadings.put(reading.pname, new long[] {reading.rxBytes, now, reading.uid});
		if (last == null || last[2] != reading.uid || reading.rxBytes < last[0] || now <= last[1])
			return;
		long speed = (reading.rxBytes - last[0]) * 1000L / (now - last[1]);
		Long max = maxDownloadSpeeds.get(reading.pname);
		if (speed > 0 && (max == null || speed > max))
			maxDownloadSpeeds.put(reading.pname, speed);
	}

	/**
	 * Brings a history forward to {@code now}: the sample slots passed since its last sample get
	 * 0, and on a new day the hours are summed into the day they belong to and start again at 0.
	 */
	private static void advance(TrafficInfo history, long now, long slotMs) {
		long elapsed = now - history.getPreTime();
		if (elapsed > 0) {
			long slots = (elapsed + slotMs / 2) / slotMs;
			if (slots > DOT_COUNT)
				slots = DOT_COUNT;
			if (slots > 0) {
				List<Long> dots = TrafficInfo.dataAsList(history.getDots(), DOT_COUNT);
				for (int i = 0; i < slots; i++) {
					dots.remove(0);
					dots.add(0L);
				}
				history.setDots(ScreenLockTrafficInfo.listAsData(dots));
			}
		}
		int daysPassed = DateUtils2.diffDays(history.getPreTime(), now);
		if (daysPassed > 0 && now > history.getPreTime()) {
			List<Long> hours = TrafficInfo.dataAsList(history.getHours(), HOUR_COUNT);
			long hoursSum = 0L;
			for (Long value : hours)
				hoursSum += value;
			// The last day slot is yesterday, so the last sample's day lands daysPassed slots back.
			List<Long> days = TrafficInfo.dataAsList(history.getDays(), DAY_COUNT);
			int shift = daysPassed > DAY_COUNT ? DAY_COUNT : daysPassed;
			for (int i = 0; i < shift; i++) {
				days.remove(0);
				days.add(i == 0 && daysPassed <= DAY_COUNT ? hoursSum : 0L);
			}
			history.setDays(ScreenLockTrafficInfo.listAsData(days));
			history.setHours(ScreenLockTrafficInfo.listAsData(TrafficInfo.dataAsList("", HOUR_COUNT)));
		}
		history.setPreTime(now);
	}

	/** Adds the bytes to the newest sample slot and to the hour of the day they were counted in. */
	private static void addToHistory(TrafficInfo history, long delta, int hour) {
		List<Long> dots = TrafficInfo.dataAsList(history.getDots(), DOT_COUNT);
		dots.set(DOT_COUNT - 1, dots.get(DOT_COUNT - 1) + delta);
		history.setDots(ScreenLockTrafficInfo.listAsData(dots));
		List<Long> hours = TrafficInfo.dataAsList(history.getHours(), HOUR_COUNT);
		hours.set(hour, hours.get(hour) + delta);
		history.setHours(ScreenLockTrafficInfo.listAsData(hours));
	}

	/**
	 * Records a boost that cleaned the given packages at {@code now}: each package's
	 * CLEANED_APP_INFO row counts one more clean, takes the time as its last boost and keeps the
	 * highest download speed seen; a package on the gray list gets the same in CLEAN_GRAY_APP_INFO,
	 * where a new row is unread.
	 */
	public synchronized void recordBoostedApps(List<String> packageNames, long now) {
		if (packageNames == null || packageNames.isEmpty())
			return;
		final DaoSession2 session = DaoSessionFactory.createDaoSession(context, true);
		if (session == null)
			return;
		final CleanedAppInfoDao cleanedDao = session.getCleanedAppInfoDao();
		final CleanGrayAppInfoDao grayDao = session.getCleanGrayAppInfoDao();
		final List<CleanedAppInfo> cleaned = new ArrayList<CleanedAppInfo>();
		final List<CleanGrayAppInfo> gray = new ArrayList<CleanGrayAppInfo>();
		for (String pname : new LinkedHashSet<String>(packageNames)) {
			if (pname == null || pname.length() == 0)
				continue;
			Long seenSpeed = maxDownloadSpeeds.get(pname);
			CleanedAppInfo cleanedInfo = cleanedDao.load(pname);
			if (cleanedInfo == null) {
				cleanedInfo = new CleanedAppInfo(pname, 1L, seenSpeed, now);
			} else {
				cleanedInfo.setCleanTimes(cleanedInfo.getCleanTimes() + 1);
				cleanedInfo.setMaxDownloadSpeed(max(cleanedInfo.getMaxDownloadSpeed(), seenSpeed));
				cleanedInfo.setLastBoostTime(now);
			}
			cleaned.add(cleanedInfo);
			if (isGrayListed(pname)) {
				CleanGrayAppInfo grayInfo = grayDao.load(pname);
				if (grayInfo == null) {
					// 1: the boost stops the package (0 would mean it is ignored).
					grayInfo = new CleanGrayAppInfo(pname, 1L, seenSpeed, now, 1, Boolean.FALSE);
				} else {
					grayInfo.setCleanTimes(grayInfo.getCleanTimes() + 1);
					grayInfo.setMaxDownloadSpeed(max(grayInfo.getMaxDownloadSpeed(), seenSpeed));
					grayInfo.setLastBoostTime(now);
				}
				gray.add(grayInfo);
			}
		}
		session.runInTx(new Runnable() {
			@Override
			public void run() {
				if (!cleaned.isEmpty())
					cleanedDao.insertOrReplaceInTx(cleaned);
				if (!gray.isEmpty())
					grayDao.insertOrReplaceInTx(gray);
			}
		});
	}

	private boolean isGrayListed(String pname) {
		if (context == null)
			return false;
		try {
			return AppDatabase.getInstance(context).grayListHaveThisPkg(pname);
		} catch (Exception e) {
			LogUtils.e(TAG, "gray list lookup failed: " + e.getMessage());
			return false;
		}
	}

	private static Long max(Long a, Long b) {
		if (a == null)
			return b;
		if (b == null)
			return a;
		return a >= b ? a : b;
	}

	/**
	 * This month's traffic per package, from the first of the month to today; null when the
	 * database cannot be opened.
	 */
	public List<TrafficRankInfo> getMonthReport() {
		return sumByPackage(dayKey(firstOfMonth()), dayKey(System.currentTimeMillis()));
	}

	/**
	 * As {@link #getMonthReport()}, and fills the two daily series it is given: at index i of the
	 * first the mobile bytes of the day i days ago, at index i of the second the bytes over all
	 * networks of that day. The series keep their sizes.
	 */
	public List<TrafficRankInfo> getMonthReport(List<List<Long>> dailySeries) {
		if (dailySeries != null) {
			int days = 0;
			for (List<Long> series : dailySeries)
				if (series != null && series.size() > days)
					days = series.size();
			if (days > 0) {
				Map<String, long[]> totals = dailyTotals(days - 1);
				for (int s = 0; s < dailySeries.size() && s < 2; s++) {
					List<Long> series = dailySeries.get(s);
					if (series == null)
						continue;
					for (int i = 0; i < series.size(); i++) {
						long[] total = totals.get(dayKey(daysAgo(i)));
						long value = 0L;
						if (total != null)
							value = s == 0 ? total[0] : total[0] + total[1];
						series.set(i, value);
					}
				}
			}
		}
		return getMonthReport();
	}

	/**
	 * Mobile bytes per package of each given day, one map per day offset in the same order;
	 * packages without a row that day are left out.
	 */
	public List<Map<String, Long>> getReportHis(List<Integer> dayOffsets) {
		List<Map<String, Long>> result = new ArrayList<Map<String, Long>>();
		if (dayOffsets == null || dayOffsets.isEmpty())
			return result;
		List<String> keys = new ArrayList<String>();
		for (Integer offset : dayOffsets)
			keys.add(dayKey(daysAgo(offset != null ? offset : 0)));
		Map<String, Map<String, Long>> byDay = new HashMap<String, Map<String, Long>>();
		DaoSession2 session = DaoSessionFactory.createDaoSession(context, false);
		if (session != null) {
			try {
				List<TrafficRankInfo> rows = session.getTrafficRankInfoDao().queryBuilder()
						.where(TrafficRankInfoDao.Properties.date.in(new ArrayList<String>(new HashSet<String>(keys)))).list();
				for (TrafficRankInfo row : rows) {
					Map<String, Long> day = byDay.get(row.getDate());
					if (day == null) {
						day = new HashMap<String, Long>();
						byDay.put(row.getDate(), day);
					}
					Long value = day.get(row.getPname());
					day.put(row.getPname(), (value != null ? value : 0L) + row.getMobileTraffic());
				}
			} catch (Exception e) {
				LogUtils.e(TAG, "getReportHis failed: " + e.getMessage());
			}
		}
		for (String key : keys) {
			Map<String, Long> day = byDay.get(key);
			result.add(day != null ? new HashMap<String, Long>(day) : new HashMap<String, Long>());
		}
		return result;
	}

	/** Today's rows, one per package that moved bytes today; empty when there is none. */
	public ArrayList<TrafficRankInfo> getRankInfoListToday() {
		ArrayList<TrafficRankInfo> list = new ArrayList<TrafficRankInfo>();
		DaoSession2 session = DaoSessionFactory.createDaoSession(context, false);
		if (session == null)
			return list;
		try {
			list.addAll(session.getTrafficRankInfoDao().queryBuilder()
					.where(TrafficRankInfoDao.Properties.date.eq(dayKey(System.currentTimeMillis()))).list());
		} catch (Exception e) {
			LogUtils.e(TAG, "getRankInfoListToday failed: " + e.getMessage());
		}
		return list;
	}

	/**
	 * Mobile bytes of today, of this week (day offsets 0 to {@code weekDays}) and of the given day
	 * offsets (the days of this month), in that order; never null.
	 */
	public Long[] getTodayWeekMonthMobileFlowValue(List<Integer> dayOffsets, int weekDays) {
		int maxOffset = weekDays > 0 ? weekDays : 0;
		Set<Integer> offsets = new HashSet<Integer>();
		if (dayOffsets != null) {
			for (Integer offset : dayOffsets) {
				if (offset != null && offset >= 0) {
					offsets.add(offset);
					if (offset > maxOffset)
						maxOffset = offset;
				}
			}
		}
		Map<String, long[]> totals = dailyTotals(maxOffset);
		long today = mobileOf(totals, 0);
		long week = 0L;
		for (int i = 0; i <= weekDays; i++)
			week += mobileOf(totals, i);
		long month = 0L;
		for (Integer offset : offsets)
			month += mobileOf(totals, offset);
		return new Long[] {today, week, month};
	}

	/** Today's mobile bytes over all packages. */
	public long getTodayValue() {
		return mobileOf(dailyTotals(0), 0);
	}

	private static long mobileOf(Map<String, long[]> totals, int daysAgo) {
		long[] total = totals.get(dayKey(daysAgo(daysAgo)));
		return total != null ? total[0] : 0L;
	}

	/**
	 * {mobile, Wi-Fi} bytes over all packages per day, from {@code days} days ago to today, keyed
	 * by day; days without rows are missing.
	 */
	private Map<String, long[]> dailyTotals(int days) {
		Map<String, long[]> totals = new HashMap<String, long[]>();
		DaoSession2 session = DaoSessionFactory.createDaoSession(context, false);
		if (session == null)
			return totals;
		Cursor cursor = null;
		try {
			cursor = session.getDatabase().rawQuery("select DATE, sum(MOBILE_TRAFFIC), sum(WIFI_TRAFFIC) from "
					+ TrafficRankInfoDao.TABLENAME + " where DATE >= ? and DATE <= ? group by DATE",
					new String[] {dayKey(daysAgo(days)), dayKey(System.currentTimeMillis())});
			while (cursor.moveToNext()) {
				if (!cursor.isNull(0))
					totals.put(cursor.getString(0), new long[] {cursor.getLong(1), cursor.getLong(2)});
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "dailyTotals failed: " + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return totals;
	}

	/** Rows from the first day to the last (inclusive) summed per package; null without database. */
	private List<TrafficRankInfo> sumByPackage(String firstDay, String lastDay) {
		DaoSession2 session = DaoSessionFactory.createDaoSession(context, false);
		if (session == null)
			return null;
		Map<String, TrafficRankInfo> sums = new LinkedHashMap<String, TrafficRankInfo>();
		try {
			List<TrafficRankInfo> rows = session.getTrafficRankInfoDao().queryBuilder()
					.where(TrafficRankInfoDao.Properties.date.ge(firstDay), TrafficRankInfoDao.Properties.date.le(lastDay))
					.list();
			for (TrafficRankInfo row : rows) {
				TrafficRankInfo sum = sums.get(row.getPname());
				if (sum == null) {
					sum = new TrafficRankInfo(null, row.getPname(), null, 0L, 0L, 0L);
					sums.put(row.getPname(), sum);
				}
				sum.setWifiTraffic(sum.getWifiTraffic() + row.getWifiTraffic());
				sum.setMobileTraffic(sum.getMobileTraffic() + row.getMobileTraffic());
				sum.setBgMobileData(sum.getBgMobileData() + row.getBgMobileData());
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "sumByPackage failed: " + e.getMessage());
		}
		return new ArrayList<TrafficRankInfo>(sums.values());
	}

	/** The sample slot length, the service's repeating alarm period. */
	private static long slotMs() {
		ApplicationEx app = ApplicationEx.getInstance();
		return app != null && app.refreshIntervalMs > 0 ? app.refreshIntervalMs : DEFAULT_SLOT_MS;
	}

	private static String dayKey(long time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
	}

	private static long daysAgo(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -days);
		return calendar.getTimeInMillis();
	}

	private static long firstOfMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTimeInMillis();
	}

	private static int hourOf(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return calendar.get(Calendar.HOUR_OF_DAY);
	}
}
