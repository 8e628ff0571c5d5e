/*
 * Maps CleanedAppInfo entities to rows of the CLEANED_APP_INFO table for greenDAO, with the text
 * pname as primary key and the same layout as the first four columns of CLEAN_GRAY_APP_INFO.
 * createTable and dropTable manage the schema. bindValues writes an entity's fields into a
 * prepared statement, and the two readEntity variants build or refill an entity from a cursor row.
 * Column order in Properties, the CREATE statement, the bind indices and the cursor offsets must
 * stay aligned. Unlike the gray-list DAO, loadAll is not overridden, so its errors reach the
 * caller.
 */
package com.evvolor.pronetcut.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.Property;

import com.evvolor.pronetcut.domain.CleanedAppInfo;

/** 
 * DAO for table "CLEANED_APP_INFO".
*/
public class CleanedAppInfoDao extends de.greenrobot.dao.AbstractDao<CleanedAppInfo, String> {

    public static final String TABLENAME = "CLEANED_APP_INFO";

    /** 
     * Column properties of entity CleanedAppInfo.
    */
    public static class Properties {
        public final static Property pname = new Property(0, String.class, "pname", true, "PNAME");
        /**
         * Index 1 and the lower-case column name clean_times must match the CREATE statement and
         * the offset + 1 reads below.
         */
        public final static Property cleanTimes = new Property(1, long.class, "cleanTimes", false, "clean_times");
        public final static Property maxDownloadSpeed = new Property(2, Long.class, "maxDownloadSpeed", false, "MAX_DOWNLOAD_SPEED");
        public final static Property lastBoostTime = new Property(3, Long.class, "lastBoostTime", false, "LAST_BOOST_TIME");
    };


    public CleanedAppInfoDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession2 daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CLEANED_APP_INFO\" (" +
                "\"PNAME\" TEXT PRIMARY KEY NOT NULL ," + // 0: pname
                "\"clean_times\" INTEGER NOT NULL ," + // 1: cleanTimes
                "\"MAX_DOWNLOAD_SPEED\" INTEGER," + // 2: maxDownloadSpeed
                "\"LAST_BOOST_TIME\" INTEGER);"); // 3: lastBoostTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CLEANED_APP_INFO\"";
        db.execSQL(sql);
    }
    
 
    @Override
    protected void bindValues(SQLiteStatement stmt, CleanedAppInfo entity) {
        // Resets bindings so that skipped nullable fields become NULL instead of keeping values
        // bound for a previous entity.
        stmt.clearBindings();
 
        String pname = entity.getPname();
        if (pname != null) {
            stmt.bindString(1, pname);
        }
        // Bound without a null check, matching its NOT NULL column.
        stmt.bindLong(2, entity.getCleanTimes());
 
        Long maxDownloadSpeed = entity.getMaxDownloadSpeed();
        if (maxDownloadSpeed != null) {
            stmt.bindLong(3, maxDownloadSpeed);
        }
 
        Long lastBoostTime = entity.getLastBoostTime();
        if (lastBoostTime != null) {
            stmt.bindLong(4, lastBoostTime);
        }
    }


    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key sits in the first column of the row slice starting at offset; a NULL there gives
        // a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public CleanedAppInfo readEntity(Cursor cursor, int offset) {
        CleanedAppInfo entity = new CleanedAppInfo(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // pname
            cursor.getLong(offset + 1), // cleanTimes
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // maxDownloadSpeed
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // lastBoostTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CleanedAppInfo entity, int offset) {
        // Refills an existing entity in place and overwrites every field, setting nullable ones
        // back to null when their column is NULL.
        entity.setPname(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0)); // pname
        entity.setCleanTimes(cursor.getLong(offset + 1)); // cleanTimes
        entity.setMaxDownloadSpeed(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2)); // maxDownloadSpeed
        entity.setLastBoostTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3)); // lastBoostTime
    }
    
    @Override
    protected String updateKeyAfterInsert(CleanedAppInfo entity, long rowId) {
        // Returns the caller-provided pname, because the rowId that SQLite assigns is not this
        // table's key.
        return entity.getPname();
    }
    
    @Override
    public String getKey(CleanedAppInfo entity) {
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
