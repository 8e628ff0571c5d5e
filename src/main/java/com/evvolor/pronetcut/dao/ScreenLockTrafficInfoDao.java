package com.evvolor.pronetcut.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.Property;

import com.evvolor.pronetcut.domain.ScreenLockTrafficInfo;

/** 
 * DAO for table "SCREEN_LOCK_TRAFFIC_INFO".
*/
public class ScreenLockTrafficInfoDao extends de.greenrobot.dao.AbstractDao<ScreenLockTrafficInfo, Long> {

    /**
     * One row per package and data type, enforced by the unique index on PNAME and DATA_TYPE.
     */
    public static final String TABLENAME = "SCREEN_LOCK_TRAFFIC_INFO";

    /**
     * Column properties of entity ScreenLockTrafficInfo.
    */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property pname = new Property(1, String.class, "pname", false, "PNAME");
        public final static Property dataType = new Property(2, int.class, "dataType", false, "DATA_TYPE");
        public final static Property preTime = new Property(3, long.class, "preTime", false, "PRE_TIME");
        public final static Property preValue = new Property(4, long.class, "preValue", false, "PRE_VALUE");
        public final static Property dotNum = new Property(5, int.class, "dotNum", false, "DOT_NUM");
        public final static Property dots = new Property(6, String.class, "dots", false, "DOTS");
        public final static Property hours = new Property(7, String.class, "hours", false, "HOURS");
        public final static Property days = new Property(8, String.class, "days", false, "DAYS");
    };


    public ScreenLockTrafficInfoDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession2 daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SCREEN_LOCK_TRAFFIC_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PNAME\" TEXT," + // 1: pname
                "\"DATA_TYPE\" INTEGER NOT NULL ," + // 2: dataType
                "\"PRE_TIME\" INTEGER NOT NULL ," + // 3: preTime
                "\"PRE_VALUE\" INTEGER NOT NULL ," + // 4: preValue
                "\"DOT_NUM\" INTEGER NOT NULL ," + // 5: dotNum
                "\"DOTS\" TEXT," + // 6: dots
                "\"HOURS\" TEXT," + // 7: hours
                "\"DAYS\" TEXT);"); // 8: days
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_SCREEN_LOCK_TRAFFIC_INFO_PNAME_DATA_TYPE ON SCREEN_LOCK_TRAFFIC_INFO" +
                " (\"PNAME\",\"DATA_TYPE\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCREEN_LOCK_TRAFFIC_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ScreenLockTrafficInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves column 1 unbound, so SQLite assigns the next row id;
        // updateKeyAfterInsert then copies it back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String pname = entity.getPname();
        if (pname != null) {
            stmt.bindString(2, pname);
        }
        stmt.bindLong(3, entity.getDataType());
        stmt.bindLong(4, entity.getPreTime());
        stmt.bindLong(5, entity.getPreValue());
        stmt.bindLong(6, entity.getDotNum());
 
        String dots = entity.getDots();
        if (dots != null) {
            stmt.bindString(7, dots);
        }
 
        String hours = entity.getHours();
        if (hours != null) {
            stmt.bindString(8, hours);
        }
 
        String days = entity.getDays();
        if (days != null) {
            stmt.bindString(9, days);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ScreenLockTrafficInfo readEntity(Cursor cursor, int offset) {
        ScreenLockTrafficInfo entity = new ScreenLockTrafficInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pname
            cursor.getInt(offset + 2), // dataType
            cursor.getLong(offset + 3), // preTime
            cursor.getLong(offset + 4), // preValue
            cursor.getInt(offset + 5), // dotNum
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // dots
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // hours
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // days
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ScreenLockTrafficInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0)); // id
        entity.setPname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)); // pname
        entity.setDataType(cursor.getInt(offset + 2)); // dataType
        entity.setPreTime(cursor.getLong(offset + 3)); // preTime
        entity.setPreValue(cursor.getLong(offset + 4)); // preValue
        entity.setDotNum(cursor.getInt(offset + 5)); // dotNum
        entity.setDots(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6)); // dots
        entity.setHours(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7)); // hours
        entity.setDays(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8)); // days
    }
    
    @Override
    protected Long updateKeyAfterInsert(ScreenLockTrafficInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ScreenLockTrafficInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
