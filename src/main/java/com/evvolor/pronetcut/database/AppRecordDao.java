package com.evvolor.pronetcut.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The boost ignore list, table ignore_record of DatabaseManager: one row per package.
 */
public class AppRecordDao {

	private final DatabaseManager manager;

	public AppRecordDao() {
		manager = DatabaseManager.getInstance();
	}

	/**
	 * Every ignored app, oldest first; an empty list when there is none.
	 */
	public List<IgnoreRecord> findAllItems() {
		List<IgnoreRecord> list = new ArrayList<IgnoreRecord>();
		Cursor cursor = manager.getReadableDatabase().query("ignore_record",
				new String[] {"package", "type", "description", "timestamp"},
				null, null, null, null, "timestamp ASC");
		try {
			while (cursor.moveToNext()) {
				IgnoreRecord record = new IgnoreRecord();
				PackageRecord packageRecord = new PackageRecord();
				packageRecord.setPackagsname(cursor.getString(0));
				record.setPackageinfo(packageRecord);
				record.setType(cursor.getInt(1));
				record.setDescription(cursor.getString(2));
				record.setTimestamp(cursor.getLong(3));
				list.add(record);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Adds the record's package to the list, replacing an earlier entry for the same package. A
	 * record without a package name is not saved.
	 */
	public void saveItem(IgnoreRecord record) {
		if (record == null || record.getPackageinfo() == null
				|| record.getPackageinfo().getPackagsname() == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("package", record.getPackageinfo().getPackagsname());
		values.put("type", record.type);
		values.put("description", record.description);
		values.put("timestamp", record.timestamp);
		manager.getWritableDatabase().insertWithOnConflict("ignore_record", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Removes the package from the list.
	 */
	public void deleteItem(PackageRecord packageRecord) {
		if (packageRecord == null || packageRecord.getPackagsname() == null) {
			return;
		}
		manager.getWritableDatabase().delete("ignore_record", "package = ?",
				new String[] {packageRecord.getPackagsname()});
	}
}
