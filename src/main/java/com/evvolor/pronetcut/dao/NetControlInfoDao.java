/*
 * Maps NetControlInfo entities to the NET_CONTROL_INFO table for greenDAO, with an autoincrement
 * numeric _id as key and a UNIQUE package-name column. Besides the schema helpers and the bind and
 * read methods the base AbstractDao calls, it adds getBlockedPkgs, a raw query on the session's
 * database that collects the package names of rows whose CONTROLTYPE is 1. Inserted rows get their
 * key from SQLite, and updateKeyAfterInsert copies the new rowId into the entity. Property
 * ordinals, CREATE column order, bind indices and cursor offsets all follow the same
 * thirteen-column order, so a change to one must be mirrored in the others.
 */
package com.evvolor.pronetcut.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.Property;

import com.evvolor.pronetcut.domain.NetControlInfo;
import com.evvolor.pronetcut.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** 
 * DAO for table "NET_CONTROL_INFO".
*/
public class NetControlInfoDao extends de.greenrobot.dao.AbstractDao<NetControlInfo, Long> {

    public static final String TABLENAME = "NET_CONTROL_INFO";

    /** 
     * Column properties of entity NetControlInfo.
    */
    public static class Properties {
        /**
         * Column _id is an INTEGER PRIMARY KEY, so SQLite makes it the rowid alias and fills it on
         * insert when it is left NULL.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * UNIQUE on PKGNAME makes an insert fail when its package name is already present, while
         * SQLite still allows several rows whose package name is NULL.
         */
        public final static Property pkgname = new Property(1, String.class, "pkgname", false, "PKGNAME");
        public final static Property controltype = new Property(2, int.class, "controltype", false, "CONTROLTYPE");
        public final static Property blockcount = new Property(3, int.class, "blockcount", false, "BLOCKCOUNT");
        /**
         * Java-side names here use underscores (pre_blockcount), matching the entity's accessor
         * names such as getPre_blockcount.
         */
        public final static Property preBlockcount = new Property(4, Integer.class, "pre_blockcount", false, "PRE_BLOCKCOUNT");
        public final static Property status = new Property(5, String.class, "status", false, "STATUS");
        public final static Property useTime = new Property(6, Long.class, "use_time", false, "USE_TIME");
        public final static Property blockTime = new Property(7, Long.class, "block_time", false, "BLOCK_TIME");
        public final static Property preBlockStart = new Property(8, Long.class, "pre_block_start", false, "PRE_BLOCK_START");
        public final static Property bgMobileDataTotal = new Property(9, Long.class, "bg_mobile_data_total", false, "BG_MOBILE_DATA_TOTAL");
        public final static Property bgMobileDataStart = new Property(10, Long.class, "bg_mobile_data_start", false, "BG_MOBILE_DATA_START");
        public final static Property bgMobileDataEnd = new Property(11, Long.class, "bg_mobile_data_end", false, "BG_MOBILE_DATA_END");
        public final static Property desc = new Property(12, String.class, "desc", false, "DESC");
    };


    public NetControlInfoDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession2 daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // This column order fixes the positions read by select * in getBlockedPkgs, where index 1
        // is PKGNAME.
        db.execSQL("CREATE TABLE " + constraint + "\"NET_CONTROL_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PKGNAME\" TEXT UNIQUE ," + // 1: pkgname
                "\"CONTROLTYPE\" INTEGER NOT NULL ," + // 2: controltype
                "\"BLOCKCOUNT\" INTEGER NOT NULL ," + // 3: blockcount
                "\"PRE_BLOCKCOUNT\" INTEGER," + // 4: preBlockcount
                "\"STATUS\" TEXT," + // 5: status
                "\"USE_TIME\" INTEGER," + // 6: useTime
                "\"BLOCK_TIME\" INTEGER," + // 7: blockTime
                "\"PRE_BLOCK_START\" INTEGER," + // 8: preBlockStart
                "\"BG_MOBILE_DATA_TOTAL\" INTEGER," + // 9: bgMobileDataTotal
                "\"BG_MOBILE_DATA_START\" INTEGER," + // 10: bgMobileDataStart
                "\"BG_MOBILE_DATA_END\" INTEGER," + // 11: bgMobileDataEnd
                "\"DESC\" TEXT);"); // 12: desc
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NET_CONTROL_INFO\"";
        db.execSQL(sql);
    }
    
    
    @Override
    protected void bindValues(SQLiteStatement stmt, NetControlInfo entity) {
        stmt.clearBindings();
 
        // A null id is left unbound, so an insert lets SQLite assign the next _id, which
        // updateKeyAfterInsert then writes back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String pkgname = entity.getPkgname();
        if (pkgname != null) {
            stmt.bindString(2, pkgname);
        }
        // controltype and blockcount are int properties over NOT NULL columns, so they are bound
        // unconditionally.
        stmt.bindLong(3, entity.getControltype());
        stmt.bindLong(4, entity.getBlockcount());
 
        Integer preBlockcount = entity.getPre_blockcount();
        if (preBlockcount != null) {
            stmt.bindLong(5, preBlockcount);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(6, status);
        }
 
        Long useTime = entity.getUse_time();
        if (useTime != null) {
            stmt.bindLong(7, useTime);
        }
 
        Long blockTime = entity.getBlock_time();
        if (blockTime != null) {
            stmt.bindLong(8, blockTime);
        }
 
        Long preBlockStart = entity.getPre_block_start();
        if (preBlockStart != null) {
            stmt.bindLong(9, preBlockStart);
        }
 
        Long bgMobileDataTotal = entity.getBg_mobile_data_total();
        if (bgMobileDataTotal != null) {
            stmt.bindLong(10, bgMobileDataTotal);
        }
 
        Long bgMobileDataStart = entity.getBg_mobile_data_start();
        if (bgMobileDataStart != null) {
            stmt.bindLong(11, bgMobileDataStart);
        }
 
        Long bgMobileDataEnd = entity.getBg_mobile_data_end();
        if (bgMobileDataEnd != null) {
            stmt.bindLong(12, bgMobileDataEnd);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(13, desc);
        }
    }

    /**
     * Returns the distinct package names of rows with CONTROLTYPE 1, in no defined order because
     * they pass through a HashSet. For example, rows (1,'a',1), (2,'b',0) and (3,'c',1) give a
     * list holding 'a' and 'c'. Any failure is logged, and the names collected up to that point
     * are returned, possibly as an empty list.
     */
    public List<String> getBlockedPkgs() {
        List<String> pkgs = new ArrayList<String>();
        // Uses the session's database directly rather than a greenDAO query, so the Properties
        // definitions play no part here.
        SQLiteDatabase db = getSession().getDatabase();
        Cursor cursor = null;
        Set<String> pkgs_set = new HashSet<String>();
        try {
            String queryStr = "select * from NET_CONTROL_INFO where CONTROLTYPE = 1 ";
            cursor = db.rawQuery(queryStr, null);
            while (cursor.moveToNext()) {
                // Index 1 is PKGNAME per the CREATE column order; a NULL package name comes back
                // as null and is kept in the set.
                String pkgName = cursor.getString(1);
                pkgs_set.add(pkgName);
            }

        } catch (Exception e) {
            LogUtils.error("nmlogs", "getBlockedPkgs exception: " + e.getMessage());
        } finally {
            // The finally block closes the cursor whether the query or the loop throws; the cursor
            // is still null only if rawQuery itself failed.
            if (cursor != null) {
                cursor.close();
            }
        }
        pkgs.addAll(pkgs_set);
        return pkgs;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the row slice's first column; a NULL yields a null Long rather than
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public NetControlInfo readEntity(Cursor cursor, int offset) {
        // Builds a new entity from thirteen consecutive columns starting at offset, so the same
        // code serves rows where these columns start later. controltype and blockcount are read
        // without null checks because their columns are NOT NULL.
        NetControlInfo entity = new NetControlInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pkgname
            cursor.getInt(offset + 2), // controltype
            cursor.getInt(offset + 3), // blockcount
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // preBlockcount
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // status
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // useTime
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // blockTime
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // preBlockStart
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // bgMobileDataTotal
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // bgMobileDataStart
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // bgMobileDataEnd
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // desc
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NetControlInfo entity, int offset) {
        // Overwrites every field of an existing entity in place, including the id, so refreshing
        // an entity also restores the stored key.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0)); // id
        entity.setPkgname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)); // pkgname
        entity.setControltype(cursor.getInt(offset + 2)); // controltype
        entity.setBlockcount(cursor.getInt(offset + 3)); // blockcount
        entity.setPre_blockcount(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4)); // preBlockcount
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5)); // status
        entity.setUse_time(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6)); // useTime
        entity.setBlock_time(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7)); // blockTime
        entity.setPre_block_start(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8)); // preBlockStart
        entity.setBg_mobile_data_total(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9)); // bgMobileDataTotal
        entity.setBg_mobile_data_start(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10)); // bgMobileDataStart
        entity.setBg_mobile_data_end(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11)); // bgMobileDataEnd
        entity.setDesc(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12)); // desc
    }
    
    @Override
    protected Long updateKeyAfterInsert(NetControlInfo entity, long rowId) {
        // In a table with an INTEGER PRIMARY KEY, the rowId equals _id, so storing it on the
        // entity lets later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(NetControlInfo entity) {
        // A null entity gives a null key instead of an exception, and an entity whose id is unset
        // also gives null.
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
