package com.evvolor.pronetcut.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 1): knows all DAOs of the "traffic.db" database.
*/
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        CleanGrayAppInfoDao.createTable(db, ifNotExists);
        CleanedAppInfoDao.createTable(db, ifNotExists);
        NetControlInfoDao.createTable(db, ifNotExists);
        TrafficInfoDao.createTable(db, ifNotExists);
        TrafficRankInfoDao.createTable(db, ifNotExists);
        RankPreInfoDao.createTable(db, ifNotExists);
        ScreenLockTrafficInfoDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        CleanGrayAppInfoDao.dropTable(db, ifExists);
        CleanedAppInfoDao.dropTable(db, ifExists);
        NetControlInfoDao.dropTable(db, ifExists);
        TrafficInfoDao.dropTable(db, ifExists);
        TrafficRankInfoDao.dropTable(db, ifExists);
        RankPreInfoDao.dropTable(db, ifExists);
        ScreenLockTrafficInfoDao.dropTable(db, ifExists);
    }
    
    /**
     * Creates every table when the database file is new; the schema version is the one of this
     * master. Several helpers open the file (the session factory, the boost screen, the process
     * list, in two processes), so creation skips tables another helper has just made.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, true);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(CleanGrayAppInfoDao.class);
        registerDaoClass(CleanedAppInfoDao.class);
        registerDaoClass(NetControlInfoDao.class);
        registerDaoClass(TrafficInfoDao.class);
        registerDaoClass(TrafficRankInfoDao.class);
        registerDaoClass(RankPreInfoDao.class);
        registerDaoClass(ScreenLockTrafficInfoDao.class);
    }
    
    /**
     * A new session with its own identity scope: entities loaded through it are cached only for
     * the life of that session.
     */
    public DaoSession2 newSession() {
        return new DaoSession2(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession2 newSession(IdentityScopeType type) {
        return new DaoSession2(db, type, daoConfigMap);
    }
    
}
