/*
 * Estimates the data saved by blocking between two calls and keeps a running total for the current
 * day in the global SharedPreferences. saveTraffic compares the given flow and block count with
 * the baseline the previous call stored, and it adds an estimate only when the block count rose.
 * It then writes the new baseline and restarts the total when the last save was not today.
 * clearLastRecords zeroes the baseline, and getTodayTrafficSave reads the total.
 */
package com.evvolor.pronetcut.manager;

import android.content.SharedPreferences;

import com.evvolor.pronetcut.ApplicationEx;

import java.util.Random;

public final class TrafficSaveManager {

	/**
	 * 保存省流量值
	 * @param nowFlow 当前流量
	 * @param nowBlockCount 当前拦截数
	 */
	public static long saveTraffic(final long nowFlow, final int nowBlockCount) {
		long todaySaveTraffic = 0;
		ApplicationEx app = ApplicationEx.getInstance();
		if (app != null) {
			SharedPreferences preference = app.getGlobalSettingPreference();
			SharedPreferences.Editor editor = preference.edit();
			long preFlow = preference.getLong("last_screen_traffic_flow", 0);
			int preBlockCount = preference.getInt("last_screen_block_time", 0);
			// These are deltas since the previous call; after clearLastRecords, all of the current
			// values count as new.
			long offFlow = nowFlow - preFlow;
			int offBlockCount = nowBlockCount - preBlockCount;

			long temp = preference.getLong("screen_today_traffic_save", 0);
			long lastTime = preference.getLong("screen_last_traffic_save_time", 0);
			
			if (offBlockCount > 0) { // 有新增拦截时才计算省流量
				Random random = new Random(System.currentTimeMillis());

				// 流量过少而拦截次数较多时，按拦截次数估算省流量
				if (!(offFlow > 0 && (offFlow >= 1 * 1024 || offBlockCount  <= 5)
						&& (offFlow >= 100 * 1024 || offBlockCount  <= 10)
						&& (offFlow >= 500 * 1024 || offBlockCount  <= 20))) {
					// Reached when flow did not grow or is small for the number of blocks: under
					// 1024 with more than 5, under 100*1024 with more than 10, or under 500*1024
					// with more than 20. Each block adds (512 + 10*i) times a random 0..99; for
					// example, 2 blocks with draws 10 and 20 give 5120 + 10440 = 15560.
					for (int i = 0; i < offBlockCount; i++) {
						todaySaveTraffic += ( (512 + (i * 10)) * random.nextInt(100) );
					}
				} else {
					// Otherwise the estimate is a random 1 to 29 percent of the new flow; for
					// example, 200000 at weight 10 gives 20000.
					int weight = random.nextInt(29) + 1;
					todaySaveTraffic = ((offFlow * weight) / 100);
				}
			}

			editor.putLong("last_screen_traffic_flow", nowFlow);
			editor.putInt("last_screen_block_time", nowBlockCount);
			editor.putLong("screen_last_traffic_save_time", System.currentTimeMillis());
			// lastTime was read before the new time is written, so this tests the previous save:
			// the estimate is added to the stored total on the same day, otherwise the total
			// restarts from this estimate.
			todaySaveTraffic = ScreenLockManager.isToday(lastTime) ? (temp + todaySaveTraffic) : todaySaveTraffic;
			editor.putLong("screen_today_traffic_save", todaySaveTraffic);

			editor.commit();
		}
		return todaySaveTraffic;
	}


	public static void clearLastRecords() {
		ApplicationEx app = ApplicationEx.getInstance();
		if (app != null) {
			SharedPreferences preference = app.getGlobalSettingPreference();
			SharedPreferences.Editor editor = preference.edit();
			editor.putLong("last_screen_traffic_flow", 0);
			editor.putInt("last_screen_block_time", 0);
			editor.commit();
		}
	}
	

	/**
	 * Returns 0 once the day of the last save has passed, without rewriting the stored total.
	 */
	public static long getTodayTrafficSave() {
		long todaySaveTraffic = 0;
		ApplicationEx app = ApplicationEx.getInstance();
		if (app != null) {
			SharedPreferences preference = app.getGlobalSettingPreference();
			long temp = preference.getLong("screen_today_traffic_save", 0);
			long lastTime = preference.getLong("screen_last_traffic_save_time", 0);
			todaySaveTraffic = ScreenLockManager.isToday(lastTime) ? temp : 0;
		}
		return todaySaveTraffic;
	}
}
