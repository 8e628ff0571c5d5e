/*
 * Maps CleanGrayAppInfo entities to rows of the CLEAN_GRAY_APP_INFO SQLite table for greenDAO,
 * keyed by the text pname column. The static createTable and dropTable build and remove the
 * schema. The base AbstractDao drives the instance methods: bindValues writes an entity into a
 * prepared insert or update statement, and readKey and the readEntity methods turn cursor rows
 * back into keys and objects. Column order is shared by Properties, the CREATE statement, the bind
 * indices and the cursor offsets, so all four must change together. loadAll is overridden so that
 * a failure yields an empty list instead of an exception.
 */
package com.evvolor.pronetcut.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.Property;

import com.evvolor.pronetcut.domain.CleanGrayAppInfo;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "CLEAN_GRAY_APP_INFO".
*/
public class CleanGrayAppInfoDao extends de.greenrobot.dao.AbstractDao<CleanGrayAppInfo, String> {

    public static final String TABLENAME = "CLEAN_GRAY_APP_INFO";

    /** 
     * Column properties of entity CleanGrayAppInfo.
    */
    public static class Properties {
        /**
         * The first argument is the column position, used as the cursor offset in readEntity and,
         * plus one, as the bind index in bindValues; the fourth argument marks pname as the
         * primary key.
         */
        public final static Property pname = new Property(0, String.class, "pname", true, "PNAME");
        /**
         * Unlike the others, this column name is lower case, and it must match the CREATE
         * statement exactly.
         */
        public final static Property cleanTimes = new Property(1, long.class, "cleanTimes", false, "clean_times");
        public final static Property maxDownloadSpeed = new Property(2, Long.class, "maxDownloadSpeed", false, "MAX_DOWNLOAD_SPEED");
        public final static Property lastBoostTime = new Property(3, Long.class, "lastBoostTime", false, "LAST_BOOST_TIME");
        public final static Property toStop = new Property(4, Integer.class, "toStop", false, "TO_STOP");
        public final static Property alreadyRead = new Property(5, Boolean.class, "alreadyRead", false, "ALREADY_READ");
    };


    public CleanGrayAppInfoDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession2 daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CLEAN_GRAY_APP_INFO\" (" +
                "\"PNAME\" TEXT PRIMARY KEY NOT NULL ," + // 0: pname
                "\"clean_times\" INTEGER NOT NULL ," + // 1: cleanTimes
                "\"MAX_DOWNLOAD_SPEED\" INTEGER," + // 2: maxDownloadSpeed
                "\"LAST_BOOST_TIME\" INTEGER," + // 3: lastBoostTime
                "\"TO_STOP\" INTEGER," + // 4: toStop
                "\"ALREADY_READ\" INTEGER);"); // 5: alreadyRead
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CLEAN_GRAY_APP_INFO\"";
        db.execSQL(sql);
    }
    
 
	@Override
	public List<CleanGrayAppInfo> loadAll() {
		List<CleanGrayAppInfo> list;
		// Any exception from the base loadAll is swallowed, and the caller gets a new empty list
		// instead.
		try {
			list = super.loadAll();
		} catch (Exception e) {
			list = new ArrayList<CleanGrayAppInfo>();
		}
		return list;
	}
	
	@Override
    protected void bindValues(SQLiteStatement stmt, CleanGrayAppInfo entity) {
        // Clearing first matters because the statement is reused: a nullable field skipped below
        // stays NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        String pname = entity.getPname();
        if (pname != null) {
            stmt.bindString(1, pname);
        }
        stmt.bindLong(2, entity.getCleanTimes());
 
        Long maxDownloadSpeed = entity.getMaxDownloadSpeed();
        if (maxDownloadSpeed != null) {
            stmt.bindLong(3, maxDownloadSpeed);
        }
 
        Long lastBoostTime = entity.getLastBoostTime();
        if (lastBoostTime != null) {
            stmt.bindLong(4, lastBoostTime);
        }
 
        Integer toStop = entity.getToStop();
        if (toStop != null) {
            stmt.bindLong(5, toStop);
        }
 
        Boolean alreadyRead = entity.getAlreadyRead();
        if (alreadyRead != null) {
            // Booleans are stored as 1 or 0; readEntity turns any non-zero value back into true.
            stmt.bindLong(6, alreadyRead ? 1L: 0L);
        }
    }


    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public CleanGrayAppInfo readEntity(Cursor cursor, int offset) {
    	// Offsets are relative to offset, so the same reader works when these columns follow
    	// others in a row. cleanTimes is read without a null check because its column is NOT NULL.
    	return new CleanGrayAppInfo(
    			cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),//pname
    			cursor.getLong(offset + 1),//cleanTimes
    			cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2),//maxDownloadSpeed
    			cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3),//lastBoostTime
    			cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4),//toStop
    			cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0//alreadyRead
		);
    }

    @Override
    public void readEntity(Cursor cursor, CleanGrayAppInfo entity, int offset) {
    	entity.setPname(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));//pname
    	entity.setCleanTimes(cursor.getLong(offset + 1));//cleanTimes
    	entity.setMaxDownloadSpeed(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));//maxDownloadSpeed
    	entity.setLastBoostTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));//lastBoostTime
    	entity.setToStop(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));//toStop
    	entity.setAlreadyRead(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);//alreadyRead
    }
    
    @Override
    protected String updateKeyAfterInsert(CleanGrayAppInfo entity, long rowId) {
        // The key is the pname the caller supplied, not the SQLite rowId, because this table's key
        // is text.
        return entity.getPname();
    }
    
    @Override
    public String getKey(CleanGrayAppInfo entity) {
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
