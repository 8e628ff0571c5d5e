package com.evvolor.pronetcut;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.util.LongSparseArray;

import com.evvolor.pronetcut.manager.PreferenceStore;
import com.evvolor.pronetcut.utils.LayoutUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The application of every process (the screens and WifiRemoteService). It holds the global
 * settings file, the settings store shared by the processes, and the speed-test servers and
 * domains that SpeedTestUtils saves in the global settings.
 */
public class ApplicationEx extends Application {

	private static ApplicationEx instance;

	/**
	 * The traffic sampling interval in ms that WifiRemoteService sets for its repeating alarm;
	 * NetControlManager divides elapsed time by it, so it is never 0.
	 */
	public long refreshIntervalMs = 60000L;

	/**
	 * Whether WifiRemoteService scans Wi-Fi at the high rate.
	 */
	public boolean enabled;

	private PreferenceStore settingManager;

	private int adCloseSize;

	/**
	 * Packages just boosted, keyed by the boost time in seconds; AppProcessUtils leaves them out of
	 * the running-app list for a while.
	 */
	private final LongSparseArray<List<String>> savePkgNameList = new LongSparseArray<List<String>>();

	public static ApplicationEx getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		PreferenceStore store = getSettingManagerInstance(this);
		// The data screens count days from the install time.
		if (store.getLong("inStall_time", 0L) == 0L) {
			store.setLong("inStall_time", System.currentTimeMillis());
		}
	}

	/**
	 * Read again on each call, so a value written by the other process is seen.
	 */
	@SuppressWarnings("deprecation")
	public SharedPreferences getGlobalSettingPreference() {
		return getSharedPreferences("global_setting", Context.MODE_MULTI_PROCESS);
	}

	public synchronized PreferenceStore getSettingManagerInstance(Context context) {
		if (settingManager == null) {
			settingManager = new PreferenceStore(context.getApplicationContext());
		}
		return settingManager;
	}

	/**
	 * Opens the system details screen of a package, where the user can force stop it. Every
	 * caller passes 1 as the source.
	 */
	public static void showInstalledAppDetails(Context context, String packageName, int source) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", packageName, null));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public void addSavePkgNameList(List<String> packageNames) {
		synchronized (savePkgNameList) {
			savePkgNameList.put(System.currentTimeMillis() / 1000, new ArrayList<String>(packageNames));
		}
	}

	public LongSparseArray<List<String>> getSavePkgNameList() {
		return savePkgNameList;
	}

	/**
	 * 0 when no close-button size is configured.
	 */
	public int getAdCloseSize() {
		return adCloseSize;
	}

	/**
	 * The speed-test server at index i of the comma-joined "speedtesturl" setting, or "" when
	 * there is none.
	 */
	public String getTestHttpUrl(int i) {
		return itemAt(getGlobalSettingPreference().getString("speedtesturl", ""), i);
	}

	/**
	 * The country of the speed-test server at index i, from the comma-joined "country" setting.
	 */
	public String getCountry(int i) {
		return itemAt(getGlobalSettingPreference().getString("country", ""), i);
	}

	private static String itemAt(String joined, int i) {
		String[] items = joined.split(",");
		return i < items.length ? items[i].trim() : "";
	}

	/**
	 * The domains for the DNS check saved by SpeedTestUtils, or null when none are saved.
	 */
	public List<String> getListDomain() {
		Set<String> domains = getGlobalSettingPreference().getStringSet("checkdomainurls", null);
		return domains == null ? null : new ArrayList<String>(domains);
	}

	public String getUserCountry() {
		return LayoutUtils.getCountry2Ways(this, Locale.getDefault());
	}
}
