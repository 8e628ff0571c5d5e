package com.evvolor.pronetcut.domain;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.evvolor.pronetcut.dao.WifiConfigurationBeanDao;

/**
 * The app's store shared by all of its processes: the WIFI_CONFIGURATION_BEAN table of the SQLite
 * file "core.db", at content://{@value #AUTHORITY}/WIFI_CONFIGURATION_BEAN. The selection and its
 * arguments pass straight to SQLite, so values stay parameters. A URI naming any other table is
 * refused with IllegalArgumentException.
 */
public class CoreContentProvider extends ContentProvider {

	public static final String AUTHORITY = "com.internet.security.evvolor.coreprovider";

	private static final String DATABASE_NAME = "core.db";

	private static final int DATABASE_VERSION = 1;

	private static final int WIFI_CONFIGURATION_BEAN = 1;

	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI(AUTHORITY, WifiConfigurationBeanDao.TABLENAME, WIFI_CONFIGURATION_BEAN);
	}

	private SQLiteOpenHelper openHelper;

	/**
	 * The URI of a table of this provider, for example getContentUri("WIFI_CONFIGURATION_BEAN").
	 */
	public static Uri getContentUri(String table) {
		return Uri.parse("content://" + AUTHORITY + "/" + table);
	}

	@Override
	public boolean onCreate() {
		openHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + tableOf(uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = tableOf(uri);
		Cursor cursor = openHelper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/**
	 * Returns the new row's URI (the table URI with its _id appended), or null if SQLite refused the
	 * row.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = tableOf(uri);
		long id = openHelper.getWritableDatabase().insert(table, null, values);
		if (id < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table = tableOf(uri);
		int count = openHelper.getWritableDatabase().update(table, values, selection, selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = tableOf(uri);
		int count = openHelper.getWritableDatabase().delete(table, selection, selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	/**
	 * The table a URI names; only the provider's own tables are accepted.
	 */
	private static String tableOf(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
			case WIFI_CONFIGURATION_BEAN:
				return WifiConfigurationBeanDao.TABLENAME;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			WifiConfigurationBeanDao.createTable(db, false);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
