package com.evvolor.pronetcut.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.Property;

import com.evvolor.pronetcut.domain.RankPreInfo;
import com.evvolor.pronetcut.utils.LogUtils;

import java.util.HashSet;
import java.util.Set;

/** 
 * DAO for table "RANK_PRE_INFO".
*/
public class RankPreInfoDao extends de.greenrobot.dao.AbstractDao<RankPreInfo, String> {

    /**
     * One row per package, keyed by package name.
     */
    public static final String TABLENAME = "RANK_PRE_INFO";

    /**
     * Column properties of entity RankPreInfo.
    */
    public static class Properties {
        public final static Property pname = new Property(0, String.class, "pname", true, "PNAME");
        public final static Property uid = new Property(1, int.class, "uid", false, "UID");
        public final static Property preTime = new Property(2, long.class, "preTime", false, "PRE_TIME");
        public final static Property preValue = new Property(3, long.class, "preValue", false, "PRE_VALUE");
    };


    public RankPreInfoDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession2 daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"RANK_PRE_INFO\" (" +
                "\"PNAME\" TEXT PRIMARY KEY NOT NULL ," + // 0: pname
                "\"UID\" INTEGER NOT NULL ," + // 1: uid
                "\"PRE_TIME\" INTEGER NOT NULL ," + // 2: preTime
                "\"PRE_VALUE\" INTEGER NOT NULL );"); // 3: preValue
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RANK_PRE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, RankPreInfo entity) {
        stmt.clearBindings();
 
        String pname = entity.getPname();
        if (pname != null) {
            stmt.bindString(1, pname);
        }
        stmt.bindLong(2, entity.getUid());
        stmt.bindLong(3, entity.getPreTime());
        stmt.bindLong(4, entity.getPreValue());
    }

    /**
     * Returns the package names that have a row. On a query error, logs and returns what was
     * collected so far, possibly an empty set.
     */
    public Set<String> getPkgNameSet() {
        Set<String> pkgs = new HashSet<String>();
        SQLiteDatabase db = getSession().getDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select PNAME from RANK_PRE_INFO", null);
            while (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    pkgs.add(cursor.getString(0));
                }
            }
        } catch (Exception e) {
            LogUtils.error("nmlogs", "getPkgNameSet exception: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pkgs;
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public RankPreInfo readEntity(Cursor cursor, int offset) {
        RankPreInfo entity = new RankPreInfo(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // pname
            cursor.getInt(offset + 1), // uid
            cursor.getLong(offset + 2), // preTime
            cursor.getLong(offset + 3) // preValue
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RankPreInfo entity, int offset) {
        entity.setPname(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0)); // pname
        entity.setUid(cursor.getInt(offset + 1)); // uid
        entity.setPreTime(cursor.getLong(offset + 2)); // preTime
        entity.setPreValue(cursor.getLong(offset + 3)); // preValue
    }
    
    /**
     * The key is the package name, not the SQLite row id, so rowId is ignored.
     */
    @Override
    protected String updateKeyAfterInsert(RankPreInfo entity, long rowId) {
        return entity.getPname();
    }
    
    @Override
    public String getKey(RankPreInfo entity) {
        if(entity != null) {
            return entity.getPname();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
