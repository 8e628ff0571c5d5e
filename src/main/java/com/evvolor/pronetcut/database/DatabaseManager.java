package com.evvolor.pronetcut.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evvolor.pronetcut.ApplicationEx;

/**
 * The app's own records, in "records.db": the boost ignore list, the clean history and the
 * per-app traffic totals. The DAOs are made without a Context and reach the database through the
 * one instance here, opened on the application context.
 *
 * Tables:
 * ignore_record(package TEXT PRIMARY KEY, type INTEGER, description TEXT, timestamp INTEGER);
 * history_record(_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, description TEXT,
 * timestamp INTEGER); history_package(history_id INTEGER, package TEXT), the packages of one
 * history record; usage_record(package TEXT, uid INTEGER, traffic_bytes INTEGER), where uid -1
 * holds the total of all apps.
 */
public class DatabaseManager extends SQLiteOpenHelper {

	/** createItemDao type of the traffic store (ItemDao). */
	public static final int DAO_USAGE = 1;

	/** createItemDao type of the ignore list (AppRecordDao). */
	public static final int DAO_IGNORE = 2;

	/** createItemDao type of the clean history (ItemDao2). */
	public static final int DAO_HISTORY = 3;

	private static final String DB_NAME = "records.db";

	private static final int DB_VERSION = 1;

	private static DatabaseManager instance;

	private DatabaseManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			instance = new DatabaseManager(ApplicationEx.getInstance().getApplicationContext());
		}
		return instance;
	}

	/**
	 * The DAO for one record type: 1 the traffic store (ItemDao), 2 the ignore list
	 * (AppRecordDao), 3 the clean history (ItemDao2); null for any other type.
	 */
	public Object createItemDao(int type) {
		switch (type) {
		case DAO_USAGE:
			return new ItemDao();
		case DAO_IGNORE:
			return new AppRecordDao();
		case DAO_HISTORY:
			return new ItemDao2();
		default:
			return null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE ignore_record (package TEXT PRIMARY KEY, type INTEGER,"
				+ " description TEXT, timestamp INTEGER)");
		db.execSQL("CREATE TABLE history_record (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " type INTEGER, description TEXT, timestamp INTEGER)");
		db.execSQL("CREATE TABLE history_package (history_id INTEGER, package TEXT)");
		db.execSQL("CREATE TABLE usage_record (package TEXT, uid INTEGER, traffic_bytes INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS ignore_record");
		db.execSQL("DROP TABLE IF EXISTS history_record");
		db.execSQL("DROP TABLE IF EXISTS history_package");
		db.execSQL("DROP TABLE IF EXISTS usage_record");
		onCreate(db);
	}
}
