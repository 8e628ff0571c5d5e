package com.evvolor.pronetcut.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * The clean history, tables history_record and history_package of DatabaseManager.
 */
public class ItemDao2 {

	private final DatabaseManager manager;

	ItemDao2() {
		manager = DatabaseManager.getInstance();
	}

	/**
	 * Saves the entry and its packages in one transaction.
	 */
	public void saveItem(HistoryRecord record) {
		if (record == null) {
			return;
		}
		SQLiteDatabase db = manager.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("type", record.type);
			values.put("description", record.description);
			values.put("timestamp", record.timestamp);
			long historyId = db.insert("history_record", null, values);
			if (historyId != -1 && record.packageinfo != null) {
				for (PackageRecord packageRecord : record.packageinfo) {
					if (packageRecord != null && packageRecord.getPackagsname() != null) {
						ContentValues packageValues = new ContentValues();
						packageValues.put("history_id", historyId);
						packageValues.put("package", packageRecord.getPackagsname());
						db.insert("history_package", null, packageValues);
					}
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
