// Stand-in for Tray's net.grandcentrix.tray.AppPreferences (not served by any registry): the app's
// preference store shared by all of its processes.
package net.grandcentrix.tray;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps values as text in one table of the SQLite file "tray.db". Every read and write goes to the
 * file, so a value written in one process is seen at once by the app's other processes, and it
 * survives new instances and restarts. A missing key yields the caller's default; so do, for the
 * boolean and number getters, a stored null and text that does not parse as the asked type.
 */
public class AppPreferences {
    private static final String DATABASE_NAME = "tray.db";
    private static final String TABLE = "preferences";
    private static final String COLUMN_KEY = "key";
    private static final String COLUMN_VALUE = "value";

    private static Context openedFor;
    private static SQLiteOpenHelper openHelper;

    private final SQLiteOpenHelper database;

    public AppPreferences(Context context) {
        Context appContext = context.getApplicationContext();
        this.database = helperFor(appContext != null ? appContext : context);
    }

    /**
     * One open file per application context, shared by every instance in the process.
     */
    private static synchronized SQLiteOpenHelper helperFor(Context context) {
        if (openHelper == null || openedFor != context) {
            if (openHelper != null) {
                openHelper.close();
            }
            openedFor = context;
            openHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_KEY + " TEXT PRIMARY KEY, "
                            + COLUMN_VALUE + " TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return openHelper;
    }

    public String getString(String key, String defaultValue) {
        Cursor cursor = database.getReadableDatabase().query(TABLE, new String[] {COLUMN_VALUE},
                COLUMN_KEY + " = ?", new String[] {key}, null, null, null);
        try {
            // A key stored with a null value gives null, not the default.
            return cursor.moveToFirst() ? cursor.getString(0) : defaultValue;
        } finally {
            cursor.close();
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key, null);
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        String value = getString(key, null);
        try {
            return value != null ? Integer.parseInt(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long getLong(String key, long defaultValue) {
        String value = getString(key, null);
        try {
            return value != null ? Long.parseLong(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void put(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_KEY, key);
        values.put(COLUMN_VALUE, value);
        database.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void put(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }
}
