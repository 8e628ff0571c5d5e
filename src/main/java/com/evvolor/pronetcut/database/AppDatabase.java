package com.evvolor.pronetcut.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Fixed app data in "app.db", loaded from the assets when the database is first made: mobile
 * operator names by MCC+MNC (assets/operators.csv, lines "mccmnc,name") and the gray list
 * (assets/gray_list.txt, one package a line), the apps the firewall never picks on its own to
 * fill up its recommendations. Lines starting with '#' are comments.
 *
 * Tables: operator(mccmnc TEXT PRIMARY KEY, name TEXT); gray_list(package TEXT PRIMARY KEY).
 */
public class AppDatabase extends SQLiteOpenHelper {

	private static final String DB_NAME = "app.db";

	private static final int DB_VERSION = 1;

	private static AppDatabase instance;

	private final Context context;

	private volatile boolean mbInited;

	private AppDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	public static synchronized AppDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new AppDatabase(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE operator (mccmnc TEXT PRIMARY KEY, name TEXT)");
		db.execSQL("CREATE TABLE gray_list (package TEXT PRIMARY KEY)");
		loadAsset(db, "operators.csv", "operator");
		loadAsset(db, "gray_list.txt", "gray_list");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS operator");
		db.execSQL("DROP TABLE IF EXISTS gray_list");
		onCreate(db);
	}

	/**
	 * Opens the database, loading the asset data the first time; it may take a moment, so callers
	 * run it off the main thread. Afterwards isMbInited is true.
	 */
	public void initDatabase() {
		getWritableDatabase();
		mbInited = true;
	}

	/**
	 * True once initDatabase has run.
	 */
	public boolean isMbInited() {
		return mbInited;
	}

	/**
	 * The name of the mobile operator the phone is registered on, looked up by its MCC+MNC (the
	 * SIM's when no network is reported); the name the network broadcasts when the code is not in
	 * the table; an empty string when there is neither.
	 */
	public String getOperator() {
		TelephonyManager telephony = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony == null) {
			return "";
		}
		String code = telephony.getNetworkOperator();
		if (TextUtils.isEmpty(code)) {
			code = telephony.getSimOperator();
		}
		if (!TextUtils.isEmpty(code)) {
			String name = DatabaseUtils.stringForQuery(getReadableDatabase(),
					"SELECT IFNULL(MAX(name), '') FROM operator WHERE mccmnc = ?",
					new String[] {code});
			if (!TextUtils.isEmpty(name)) {
				return name;
			}
		}
		String networkName = telephony.getNetworkOperatorName();
		return networkName != null ? networkName : "";
	}

	/**
	 * True when the package is on the gray list.
	 */
	public boolean grayListHaveThisPkg(String packageName) {
		if (packageName == null) {
			return false;
		}
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), "gray_list", "package = ?",
				new String[] {packageName}) > 0;
	}

	/**
	 * Inserts the lines of an asset into a table: "key,value" lines into operator, one package a
	 * line into gray_list. A missing asset leaves the table empty.
	 */
	private void loadAsset(SQLiteDatabase db, String assetName, String table) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetName),
					"UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				ContentValues values = new ContentValues();
				if ("operator".equals(table)) {
					int comma = line.indexOf(',');
					if (comma <= 0) {
						continue;
					}
					values.put("mccmnc", line.substring(0, comma).trim());
					values.put("name", line.substring(comma + 1).trim());
				} else {
					values.put("package", line);
				}
				db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}
		} catch (IOException e) {
			// No data file: the table stays empty.
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
