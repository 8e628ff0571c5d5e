package com.evvolor.pronetcut.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.Property;

import com.evvolor.pronetcut.domain.TrafficInfo;

/** 
 * DAO for table "TRAFFIC_INFO".
*/
public class TrafficInfoDao extends de.greenrobot.dao.AbstractDao<TrafficInfo, String> {

    /**
     * One row per package; the histories are comma-separated TEXT columns.
     */
    public static final String TABLENAME = "TRAFFIC_INFO";

    /**
     * Column properties of entity TrafficInfo.
    */
    public static class Properties {
        public final static Property pname = new Property(0, String.class, "pname", true, "PNAME");
        public final static Property preTime = new Property(1, long.class, "preTime", false, "PRE_TIME");
        public final static Property preValue = new Property(2, long.class, "preValue", false, "PRE_VALUE");
        public final static Property dotNum = new Property(3, int.class, "dotNum", false, "DOT_NUM");
        public final static Property dots = new Property(4, String.class, "dots", false, "DOTS");
        public final static Property hours = new Property(5, String.class, "hours", false, "HOURS");
        public final static Property days = new Property(6, String.class, "days", false, "DAYS");
    };


    public TrafficInfoDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession2 daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TRAFFIC_INFO\" (" +
                "\"PNAME\" TEXT PRIMARY KEY NOT NULL ," + // 0: pname
                "\"PRE_TIME\" INTEGER NOT NULL ," + // 1: preTime
                "\"PRE_VALUE\" INTEGER NOT NULL ," + // 2: preValue
                "\"DOT_NUM\" INTEGER NOT NULL ," + // 3: dotNum
                "\"DOTS\" TEXT," + // 4: dots
                "\"HOURS\" TEXT," + // 5: hours
                "\"DAYS\" TEXT);"); // 6: days
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRAFFIC_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TrafficInfo entity) {
        stmt.clearBindings();
 
        String pname = entity.getPname();
        if (pname != null) {
            stmt.bindString(1, pname);
        }
        stmt.bindLong(2, entity.getPreTime());
        stmt.bindLong(3, entity.getPreValue());
        stmt.bindLong(4, entity.getDotNum());
 
        String dots = entity.getDots();
        if (dots != null) {
            stmt.bindString(5, dots);
        }
 
        String hours = entity.getHours();
        if (hours != null) {
            stmt.bindString(6, hours);
        }
 
        String days = entity.getDays();
        if (days != null) {
            stmt.bindString(7, days);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public TrafficInfo readEntity(Cursor cursor, int offset) {
        TrafficInfo entity = new TrafficInfo(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // pname
            cursor.getLong(offset + 1), // preTime
            cursor.getLong(offset + 2), // preValue
            cursor.getInt(offset + 3), // dotNum
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // dots
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // hours
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // days
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TrafficInfo entity, int offset) {
        entity.setPname(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0)); // pname
        entity.setPreTime(cursor.getLong(offset + 1)); // preTime
        entity.setPreValue(cursor.getLong(offset + 2)); // preValue
        entity.setDotNum(cursor.getInt(offset + 3)); // dotNum
        entity.setDots(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4)); // dots
        entity.setHours(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5)); // hours
        entity.setDays(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6)); // days
    }
    
    /**
     * The key is the package name, not the SQLite row id, so rowId is ignored.
     */
    @Override
    protected String updateKeyAfterInsert(TrafficInfo entity, long rowId) {
        return entity.getPname();
    }
    
    @Override
    public String getKey(TrafficInfo entity) {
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
