/*
 * Builds a list of running third-party apps with their recent network traffic, trims and ranks it
 * for display, and stops a chosen package. getRunningAppData walks running processes, then running
 * services, and skips packages listed in the application's recent saved lists (under five minutes
 * old), system, input-method and other filtered packages. Each kept entry's traffic comes either
 * from the caller's map or from the hourly values in the traffic database. formatList takes that
 * list, picks a section type, keeps at most 15 entries and marks them checked, storing the chosen
 * section and the largest traffic in static fields of AppInfo2. killapp tries several ways in turn
 * to stop a package.
 */
package com.evvolor.pronetcut.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;

import com.evvolor.pronetcut.ApplicationEx;
import com.evvolor.pronetcut.dao.DaoMaster;
import com.evvolor.pronetcut.database.AppRecordDao;
import com.evvolor.pronetcut.database.IgnoreRecord;
import com.evvolor.pronetcut.domain.TrafficInfo;
import com.evvolor.pronetcut.manager.TcpConnectionManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppProcessUtils {
	/**
	 * Signature of the "android" package, looked up again on every getRunningAppData call;
	 * services signed with it are skipped. If a lookup fails, the value from an earlier call (or
	 * null) is kept, and with null the system flag bit is used instead.
	 */
	private Signature systemSignature;

	/**
	 * Synchronized because it changes the application's saved package lists and systemSignature.
	 * Process entries are added first, so a package with both a process and a service keeps the
	 * process entry.
	 */
	public final synchronized List<com.evvolor.pronetcut.beans.AppInfo2> getRunningAppData(Context context, ApplicationEx application, HashMap<String, Long> funnyWeb) {
		List<String> ignoredList = null;

		// Seconds since the epoch, so the saved list's keys are compared as seconds. Example: a
		// key saved 200 s ago is under 300, so its packages are skipped; a key 400 s old is
		// collected for removal.
		long curtime = System.currentTimeMillis() / 1000;
		android.support.v4.util.LongSparseArray<List<String>> savePkgNameList = application.getSavePkgNameList();
		// Expired keys are gathered here and removed after the loop, so removing entries does not
		// shift the indices that keyAt is walking.
		List l = new ArrayList();

		for (int i = 0; i < savePkgNameList.size(); i++) {
			long pkgtime = savePkgNameList.keyAt(i);
			if (curtime - pkgtime < 5 * 60) {
				if (ignoredList == null)
					ignoredList = new ArrayList();
				ignoredList.addAll(savePkgNameList.get(pkgtime));
			} else {
				l.add(pkgtime);
			}
		}

		for (Object t : l) {
			// The cast unboxes the Long key so the removal is by key, not by index.
			savePkgNameList.remove((long) t);
		}

		ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm = context.getPackageManager();

		List<com.evvolor.pronetcut.beans.AppInfo2> dataList = new ArrayList<com.evvolor.pronetcut.beans.AppInfo2>();

		List<ActivityManager.RunningAppProcessInfo> lpi = activityMgr.getRunningAppProcesses();
		Set<String> filterList = new HashSet<String>();
		SQLiteDatabase db = null;
		Map<String, TrafficInfo> dbMap = new HashMap<String, TrafficInfo>();
		// Loads every traffic record into dbMap, keyed by package. If this fails, dbMap stays
		// empty and the database path gives every app zero traffic. The finally block closes the
		// database in both cases.
		try {
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), "traffic.db", null);
			db = helper.getReadableDatabase();
			DaoMaster daoMaster = new DaoMaster(db);
			List<TrafficInfo> dbRecords = daoMaster.newSession().getTrafficInfoDao().loadAll();
			dbMap.putAll(TrafficInfo.listAsMap(dbRecords));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

		// stops at the first record with at least 60 dots; the result is not used
		for (String p : dbMap.keySet()) {
			TrafficInfo rec = dbMap.get(p);
			if (rec.getDotNum() < 60) {
				continue;
			}
			break;
		}

		// First pass, over running processes. The first entry of pkgList is taken as the process's
		// package.
		for (int i = 0; i < lpi.size(); i++) {
			int pid = lpi.get(i).pid;
			String pkgName = lpi.get(i).pkgList[0];
			if (CachePackageNames.ignoredPackageNames.contains(pkgName)) {
				continue;
			}

			try {
				if (ignoredList != null && ignoredList.contains(pkgName)) {
					continue;
				}
				// filterList keeps each package once. When a package has several processes, the
				// pid of the first one seen is used.
				if (filterList.contains(pkgName)) {
					continue;
				}

				PackageInfo pi = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
				// In this pass the input-method and must-ignore checks use the process name, while
				// the service pass checks the package name. Packages whose lowercased name
				// contains the fixed marker string are also dropped.
				if (AppUtils.isThisASystemPackage(pm, pi) || pkgName.toLowerCase().contains("acmeapps") || AppUtils.isInputMethodApp(context, lpi.get(i).processName) || SystemPackageFilter.getMustIgnoreSysPkg().contains(lpi.get(i).processName)) {
					continue;
				}
				ApplicationInfo appInfo = null;
				appInfo = pm.getApplicationInfo(pkgName, 0);
				com.evvolor.pronetcut.beans.AppInfo2 appInfo2 = new com.evvolor.pronetcut.beans.AppInfo2();
				appInfo2.packageName = pkgName;
				appInfo2.appName = appInfo.loadLabel(pm).toString();
				appInfo2.pid = pid;
				appInfo2.memorySize = AppUtils.getMemorySizebyPid(context, pid);
				appInfo2.uid = lpi.get(i).uid;
				appInfo2.icon = appInfo.loadIcon(pm);

				// With funnyWeb given, traffic is read from it by package name. Otherwise the
				// hourly database values are summed into traffic.
				if (funnyWeb != null) {
					appInfo2.traffic = funnyWeb.get(appInfo2.packageName);
					filterList.add(appInfo2.packageName);
					dataList.add(appInfo2);
				} else {
					TrafficInfo tInfo = dbMap.get(pkgName);
					int uid = lpi.get(i).uid;
					addTrafficTotal(appInfo2, tInfo);
					filterList.add(appInfo2.packageName);
					dataList.add(appInfo2);
				}
			} catch (Exception ex) {
				continue;
			} catch (OutOfMemoryError e) {
				continue;
			}
		}

		try {
			PackageInfo sys = pm.getPackageInfo("android", PackageManager.GET_SIGNATURES);
			systemSignature = sys.signatures[0];
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Second pass, over running services. The TCP table is reloaded first so that the listen
		// and established counts set below are current. Only entries from this pass get TCP
		// counts.
		List<ActivityManager.RunningServiceInfo> runningServiceList = activityMgr.getRunningServices(Integer.MAX_VALUE);

		TcpConnectionManager.getInstance(context.getApplicationContext()).reloadActiveTcpConnections();
		for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceList) {
			int pid = runningServiceInfo.pid;

			String pkgName = runningServiceInfo.service.getPackageName();
			if (CachePackageNames.ignoredPackageNames.contains(pkgName)) {
				continue;
			}
			TrafficInfo tInfo = dbMap.get(pkgName);
			try {
				if (ignoredList != null && ignoredList.contains(pkgName)) {
					continue;
				}
				PackageInfo pi = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
				if (AppUtils.isThisASystemPackage(pm, pi) || pkgName.toLowerCase().contains("acmeapps") || AppUtils.isInputMethodApp(context, pkgName) || SystemPackageFilter.getMustIgnoreSysPkg().contains(pkgName)) {
					continue;
				}
				// Checked after the system tests, so packages already added by the process pass
				// are not added twice.
				if (filterList.contains(pkgName)) {
					continue;
				}
				ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, 0);
				// Another system test: a package signed like the platform is skipped. Without that
				// signature, bit 1 of flags (ApplicationInfo.FLAG_SYSTEM) decides instead.
				if (systemSignature != null) {
					PackageInfo packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
					if (systemSignature.equals(packageInfo.signatures[0])) {
						continue;
					}
				} else if ((appInfo.flags & 1) == 1) {
					continue;
				}
				com.evvolor.pronetcut.beans.AppInfo2 appInfo2 = new com.evvolor.pronetcut.beans.AppInfo2();
				appInfo2.appName = appInfo.loadLabel(pm).toString();
				appInfo2.packageName = pkgName;
				appInfo2.pid = pid;
				appInfo2.memorySize = AppUtils.getMemorySizebyPid(context, pid);
				appInfo2.uid = appInfo.uid;
				appInfo2.setTcpListenCount(TcpConnectionManager.getInstance(context.getApplicationContext()).getTcpConnections(pkgName, TcpConnectionManager.TCP_LISTEN));
				appInfo2.setTcpEstablishedCount(TcpConnectionManager.getInstance(context.getApplicationContext()).getTcpConnections(pkgName, TcpConnectionManager.TCP_ESTABLISHED));
				appInfo2.icon = appInfo.loadIcon(pm);

				if (funnyWeb != null) {
					appInfo2.traffic = funnyWeb.get(appInfo2.packageName);
					filterList.add(appInfo2.packageName);
					dataList.add(appInfo2);
				} else {
					int uid = appInfo.uid;
					addTrafficTotal(appInfo2, tInfo);
					filterList.add(appInfo2.packageName);
					dataList.add(appInfo2);
				}
			} catch (Exception | OutOfMemoryError ex) {
				continue;
			}
		}

		return dataList;
	}


	/**
	 * Sorts dataList in place and bases its choice on the first element after sorting. The
	 * threshold is 5 MiB (5,242,880 bytes). Section 1: the first entry is over the threshold, and
	 * apps over it or with any TCP connection are kept. Section 2: some app over the threshold got
	 * checked. Section 3: otherwise, and every app with traffic above 0 or a connection is listed.
	 * An empty or null input returns an empty list and leaves the static fields unchanged.
	 */
	public final List<com.evvolor.pronetcut.beans.AppInfo2> formatList(final Context context, List<com.evvolor.pronetcut.beans.AppInfo2> dataList) {

		List<com.evvolor.pronetcut.beans.AppInfo2> applist = new ArrayList<com.evvolor.pronetcut.beans.AppInfo2>();

		if (dataList != null && dataList.size() > 0) {
			HashMap<String, String> ignoreapp = loadDbPackageNames();

			Collections.sort(dataList);

			// Drops to 0 only when an app over the threshold is checked. That choice selects
			// section 2 over the section-3 fallback.
			int append = 1;
			if (dataList.get(0).traffic > 5 * 1024 * 1024) {
				com.evvolor.pronetcut.beans.AppInfo2.sectionType = 1;
				for (int i = 0; i < dataList.size(); i++) {
					com.evvolor.pronetcut.beans.AppInfo2 app = dataList.get(i);
					if (app.traffic > 5 * 1024 * 1024 ||
							(app.getTcpEstablishedCount() + app.getTcpListenCount() > 0)) {
						if (!ignoreapp.containsKey(app.packageName) && AppUtils.isUserApp(app.packageName, context)) {
							app.checked = true;
						} else {
							app.checked = false;
						}
						applist.add(app);
					}
				}
			} else {
				for (int i = 0; i < dataList.size(); i++) {
					com.evvolor.pronetcut.beans.AppInfo2 app = dataList.get(i);
					if (app.traffic > 5 * 1024 * 1024) {
						if (!ignoreapp.containsKey(app.packageName) && AppUtils.isUserApp(app.packageName, context)) {
							app.checked = true;
							append = 0;
						} else {
							app.checked = false;
						}
						applist.add(app);
					}

					if ((app.getTcpEstablishedCount() + app.getTcpListenCount() > 0)) {
						applist.add(app);
					}
				}

				if (applist.size() > 0 && append == 0) {
					com.evvolor.pronetcut.beans.AppInfo2.sectionType = 2;
				} else {
					applist.clear();
					com.evvolor.pronetcut.beans.AppInfo2.sectionType = 3;
					for (com.evvolor.pronetcut.beans.AppInfo2 app : dataList) {
						if (app.traffic > 0
								|| (app.getTcpEstablishedCount() + app.getTcpListenCount() > 0)
								) {
							applist.add(app);
						}
					}
				}
			}

			// Keeps the first 15 entries. subList returns a view backed by the longer list.
			if (applist.size() > 15) {
				applist = applist.subList(0, 15);
			}

			// maxTraffic is reset before the scan, so a value from an earlier call does not carry
			// over. The checked flags are set again for the entries that are kept.
			if (applist.size() > 0) {
				com.evvolor.pronetcut.beans.AppInfo2.maxTraffic = 0;
				for (com.evvolor.pronetcut.beans.AppInfo2 app : applist) {
					if (!ignoreapp.containsKey(app.packageName) && AppUtils.isUserApp(app.packageName, context)) {
						app.checked = true;
					} else {
						app.checked = false;
					}
					if (app.traffic > com.evvolor.pronetcut.beans.AppInfo2.maxTraffic) {
						com.evvolor.pronetcut.beans.AppInfo2.maxTraffic = app.traffic;
					}
				}
			}
			Collections.sort(applist);
		}
		return applist;
	}

	/**
	 * Reads the ignore table into a map where each key maps to itself, so it acts as a set of
	 * package names. Duplicate rows collapse to one entry.
	 */
	private static HashMap<String, String> loadDbPackageNames() {
		AppRecordDao db = new AppRecordDao();
		List<IgnoreRecord> ignorelist = db.findAllItems();

		HashMap<String, String> map = new HashMap<String, String>();
		Iterator<IgnoreRecord> it = ignorelist.iterator();
		while (it.hasNext()) {
			IgnoreRecord ir = it.next();
			String key = ir.getPackageinfo().getPackagsname();
			map.put(key, key);
		}
		return map;
	}

	private static void addTrafficTotal(com.evvolor.pronetcut.beans.AppInfo2 appInfo2, TrafficInfo tInfo) {
		// A package with no traffic record keeps its traffic at 0 and stays in the list.
		if (tInfo == null) {
			return;
		}
		// Adds up to 24 hourly values onto the entry's current traffic, so the total builds on any
		// value already there.
		List<Long> dataArray = TrafficInfo.dataAsList(tInfo.getHours(), 24);
		for (Long traffic : dataArray) {
			appInfo2.traffic += traffic;
		}
	}

	/**
	 * Runs restartPackage, then forceStopPackage through reflection, then SIGKILL on matching
	 * processes, then killBackgroundProcesses. A failed reflection call is logged and the steps
	 * continue. Any other exception is logged and skips the remaining steps.
	 */
	public final void killapp(Context context, String packname) {

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		try {
			am.restartPackage(packname);

			try {
				Method forceStopPackage = am.getClass().getDeclaredMethod("forceStopPackage", String.class);
				forceStopPackage.setAccessible(true);
				forceStopPackage.invoke(am, packname);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager
					.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
				// Matches only processes whose name equals the package name exactly, so separately
				// named processes of the package are not signalled here.
				if (appProcess.processName.equals(packname)) {
					int pid = appProcess.pid;
					Process.sendSignal(pid, Process.SIGNAL_KILL);
				}
			}

			am.killBackgroundProcesses(packname);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
