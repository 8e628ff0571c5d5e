package com.evvolor.pronetcut.database;

import android.database.Cursor;

/**
 * The traffic store, table usage_record of DatabaseManager: traffic totals by package and uid.
 * The package "abc.bac.cba" holds the system's traffic and uid -1 the total of all apps.
 */
public class ItemDao {

	private final DatabaseManager manager;

	ItemDao() {
		manager = DatabaseManager.getInstance();
	}

	/**
	 * The traffic of a package, or null when none is recorded.
	 */
	public UsageRecord findByPkgName(String packageName) {
		if (packageName == null) {
			return null;
		}
		return find("package = ?", packageName);
	}

	/**
	 * The traffic recorded under a uid, or null when none is recorded.
	 */
	public UsageRecord findItemByUid(int uid) {
		return find("uid = ?", String.valueOf(uid));
	}

	private UsageRecord find(String selection, String arg) {
		Cursor cursor = manager.getReadableDatabase().query("usage_record",
				new String[] {"SUM(traffic_bytes)", "COUNT(*)"}, selection, new String[] {arg},
				null, null, null);
		try {
			if (cursor.moveToFirst() && cursor.getInt(1) > 0) {
				UsageRecord record = new UsageRecord();
				record.trafficBytes = cursor.getLong(0);
				return record;
			}
			return null;
		} finally {
			cursor.close();
		}
	}
}
