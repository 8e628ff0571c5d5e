package com.evvolor.pronetcut.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evvolor.pronetcut.utils.LogUtils;

/**
 * Opens sessions on "traffic.db". The process keeps one open helper, and one master for the
 * database that helper returns, so every caller shares the same connection; each call still gets
 * a new session, whose identity scope holds only what that caller loads.
 */
public final class DaoSessionFactory {

    private static final String DB_NAME = "traffic.db";

    private static DaoMaster.DevOpenHelper helper;
    private static DaoMaster daoMaster;

    private DaoSessionFactory() {
    }

    /**
     * Returns a new session, or null when the database cannot be opened (callers check for it).
     * 
     * @param writable true to open the database for writing; false asks for a readable database,
     *            which is the writable one whenever the helper can open it so
     */
    public static synchronized DaoSession2 createDaoSession(Context context, boolean writable) {
        try {
            if (helper == null) {
                if (context == null) {
                    return null;
                }
                Context appContext = context.getApplicationContext();
                helper = new DaoMaster.DevOpenHelper(appContext != null ? appContext : context, DB_NAME, null);
            }
            SQLiteDatabase db = writable ? helper.getWritableDatabase() : helper.getReadableDatabase();
            // The helper hands back a new database object after it has been closed or reopened for
            // writing, and the master is bound to one database object.
            if (daoMaster == null || daoMaster.getDatabase() != db) {
                daoMaster = new DaoMaster(db);
            }
            return daoMaster.newSession();
        } catch (Exception e) {
            LogUtils.error("DaoSessionFactory", "createDaoSession failed: " + e.getMessage());
            return null;
        }
    }
}
