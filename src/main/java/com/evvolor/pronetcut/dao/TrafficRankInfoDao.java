package com.evvolor.pronetcut.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.Property;

import com.evvolor.pronetcut.domain.TrafficRankInfo;
import com.evvolor.pronetcut.utils.LogUtils;

/** 
 * DAO for table "TRAFFIC_RANK_INFO".
*/
public class TrafficRankInfoDao extends de.greenrobot.dao.AbstractDao<TrafficRankInfo, Long> {

    /**
     * One row per package and day, enforced by the unique index on PNAME and DATE.
     */
    public static final String TABLENAME = "TRAFFIC_RANK_INFO";

    /**
     * Column properties of entity TrafficRankInfo.
    */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property pname = new Property(1, String.class, "pname", false, "PNAME");
        /** The day as "yyyy-MM-dd" in local time. */
        public final static Property date = new Property(2, String.class, "date", false, "DATE");
        public final static Property wifiTraffic = new Property(3, long.class, "wifiTraffic", false, "WIFI_TRAFFIC");
        public final static Property mobileTraffic = new Property(4, long.class, "mobileTraffic", false, "MOBILE_TRAFFIC");
        public final static Property bgMobileData = new Property(5, long.class, "bgMobileData", false, "BG_MOBILE_DATA");
    };


    public TrafficRankInfoDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession2 daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TRAFFIC_RANK_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PNAME\" TEXT," + // 1: pname
                "\"DATE\" TEXT," + // 2: date
                "\"WIFI_TRAFFIC\" INTEGER NOT NULL ," + // 3: wifiTraffic
                "\"MOBILE_TRAFFIC\" INTEGER NOT NULL ," + // 4: mobileTraffic
                "\"BG_MOBILE_DATA\" INTEGER NOT NULL );"); // 5: bgMobileData
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_TRAFFIC_RANK_INFO_PNAME_DATE ON TRAFFIC_RANK_INFO" +
                " (\"PNAME\",\"DATE\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRAFFIC_RANK_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TrafficRankInfo entity) {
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
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(3, date);
        }
        stmt.bindLong(4, entity.getWifiTraffic());
        stmt.bindLong(5, entity.getMobileTraffic());
        stmt.bindLong(6, entity.getBgMobileData());
    }

    /**
     * Returns the background mobile bytes of a package summed over all its days, a reading that
     * only grows while rows are added. 0 when the package has no row, for a null name, or when
     * the query fails (logged).
     */
    public long getBgMobileData(String pkgname) {
        long total = 0L;
        if (pkgname == null) {
            return total;
        }
        SQLiteDatabase db = getSession().getDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select sum(BG_MOBILE_DATA) from TRAFFIC_RANK_INFO where PNAME = ?", new String[] {pkgname});
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                total = cursor.getLong(0);
            }
        } catch (Exception e) {
            LogUtils.error("nmlogs", "getBgMobileData exception: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return total;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TrafficRankInfo readEntity(Cursor cursor, int offset) {
        TrafficRankInfo entity = new TrafficRankInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pname
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // date
            cursor.getLong(offset + 3), // wifiTraffic
            cursor.getLong(offset + 4), // mobileTraffic
            cursor.getLong(offset + 5) // bgMobileData
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TrafficRankInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0)); // id
        entity.setPname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)); // pname
        entity.setDate(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)); // date
        entity.setWifiTraffic(cursor.getLong(offset + 3)); // wifiTraffic
        entity.setMobileTraffic(cursor.getLong(offset + 4)); // mobileTraffic
        entity.setBgMobileData(cursor.getLong(offset + 5)); // bgMobileData
    }
    
    @Override
    protected Long updateKeyAfterInsert(TrafficRankInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(TrafficRankInfo entity) {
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
