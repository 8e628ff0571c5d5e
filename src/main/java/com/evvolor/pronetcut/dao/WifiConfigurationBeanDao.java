package com.evvolor.pronetcut.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.Property;

import com.evvolor.pronetcut.domain.WifiConfigurationBean;

/** 
 * Table "WIFI_CONFIGURATION_BEAN": one row per stored Wi-Fi network. The rows are read and written
 * through CoreContentProvider, so the columns are named by {@link Properties}.
*/
public class WifiConfigurationBeanDao {

    public static final String TABLENAME = "WIFI_CONFIGURATION_BEAN";

    /** 
     * Column properties of entity WifiConfigurationBean. The ordinal is the column's position in
     * createTable, where 0 is the "_id" key; the name is the bean field the column fills.
    */
    public static class Properties {
        public final static Property RSSID = new Property(1, String.class, "RSSID", false, "RSSID");
        public final static Property Ssid = new Property(2, String.class, "ssid", false, "SSID");
        public final static Property Enabled = new Property(3, Integer.class, "enabled", false, "ENABLED");
        /** "2.4GHZ", "5.0GHZ" or "0HZ". */
        public final static Property Frequency = new Property(4, String.class, "frequency", false, "FREQUENCY");
        /** Time of the last security check, in milliseconds. */
        public final static Property SafeTime = new Property(5, Long.class, "safeTestTime", false, "SAFE_TIME");
        /** Last security check result: 0 not checked, 1 no encryption, 2 DNS, 3 ARP, 4 SSL, 5 safe. */
        public final static Property Safe = new Property(6, Integer.class, "safeTestResult", false, "SAFE");
        /** Last measured speed. */
        public final static Property Speed = new Property(7, Long.class, "historySpeed", false, "SPEED");
        /** Time of the last speed test, in milliseconds. */
        public final static Property SpeedTime = new Property(8, Long.class, "historySpeedTime", false, "SPEED_TIME");
        public final static Property Deleted = new Property(9, Boolean.class, "deleted", false, "DELETED");
        /** Time of the last connection, in milliseconds. */
        public final static Property LastDayConnectTime = new Property(10, Long.class, "lastDayConnectTime", false, "LAST_DAY_CONNECT_TIME");
        /** Time of the last change, in seconds. */
        public final static Property UpdateTime = new Property(11, Long.class, "updateTime", false, "UPDATE_TIME");
        /** The password as EncryptionUtils.encrypt returns it; "" when none was saved. */
        public final static Property Password = new Property(12, String.class, "passWord", false, "PASSWORD");
        public final static Property Modified = new Property(13, Integer.class, "modified", false, "MODIFIED");
        public final static Property UploadSpeed = new Property(14, Double.class, "uploadSpeed", false, "UPLOAD_SPEED");
        public final static Property DownloadSpeed = new Property(15, Double.class, "downloadSpeed", false, "DOWNLOAD_SPEED");
        /** 1 open network, 2 encrypted network. */
        public final static Property SecurityType = new Property(16, Integer.class, "lastEncryptionMode", false, "SECURITY_TYPE");
        /** 0 on a new row, 1 after a connect with a typed password, 2 after a connect as a saved network or a completed connection. */
        public final static Property LastConnectState = new Property(17, Integer.class, "lastConnectState", false, "LAST_CONNECT_STATE");
        public final static Property ConnectTimes = new Property(18, Integer.class, "connectTimes", false, "CONNECT_TIMES");
        public final static Property Longitude = new Property(19, Double.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(20, Double.class, "latitude", false, "LATITUDE");
        public final static Property IsCommonWifi = new Property(21, Boolean.class, "isCommonWifi", false, "IS_COMMON_WIFI");
    };

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"WIFI_CONFIGURATION_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"RSSID\" TEXT," + // 1: RSSID
                "\"SSID\" TEXT," + // 2: ssid
                "\"ENABLED\" INTEGER," + // 3: enabled
                "\"FREQUENCY\" TEXT," + // 4: frequency
                "\"SAFE_TIME\" INTEGER," + // 5: safeTestTime
                "\"SAFE\" INTEGER," + // 6: safeTestResult
                "\"SPEED\" INTEGER," + // 7: historySpeed
                "\"SPEED_TIME\" INTEGER," + // 8: historySpeedTime
                "\"DELETED\" INTEGER," + // 9: deleted
                "\"LAST_DAY_CONNECT_TIME\" INTEGER," + // 10: lastDayConnectTime
                "\"UPDATE_TIME\" INTEGER," + // 11: updateTime
                "\"PASSWORD\" TEXT," + // 12: passWord
                "\"MODIFIED\" INTEGER," + // 13: modified
                "\"UPLOAD_SPEED\" REAL," + // 14: uploadSpeed
                "\"DOWNLOAD_SPEED\" REAL," + // 15: downloadSpeed
                "\"SECURITY_TYPE\" INTEGER," + // 16: lastEncryptionMode
                "\"LAST_CONNECT_STATE\" INTEGER," + // 17: lastConnectState
                "\"CONNECT_TIMES\" INTEGER," + // 18: connectTimes
                "\"LONGITUDE\" REAL," + // 19: longitude
                "\"LATITUDE\" REAL," + // 20: latitude
                "\"IS_COMMON_WIFI\" INTEGER);"); // 21: isCommonWifi
    }

    /**
     * Reads the cursor's current row. Columns are found by name, so the cursor may hold any
     * projection that includes them; a NULL column leaves the bean's field null (false for
     * IS_COMMON_WIFI).
     */
    public static WifiConfigurationBean readEntity(Cursor cursor) {
        WifiConfigurationBean entity = new WifiConfigurationBean();
        entity.setRSSID(getString(cursor, Properties.RSSID));
        entity.setSsid(getString(cursor, Properties.Ssid));
        entity.setSafeTestTime(getLong(cursor, Properties.SafeTime));
        entity.setSafeTestResult(getInt(cursor, Properties.Safe));
        entity.setHistorySpeed(getLong(cursor, Properties.Speed));
        entity.setHistorySpeedTime(getLong(cursor, Properties.SpeedTime));
        entity.setLastDayConnectTime(getLong(cursor, Properties.LastDayConnectTime));
        entity.setPassWord(getString(cursor, Properties.Password));
        entity.setLastEncryptionMode(getInt(cursor, Properties.SecurityType));
        entity.setLastConnectState(getInt(cursor, Properties.LastConnectState));
        entity.setConnectTimes(getInt(cursor, Properties.ConnectTimes));
        entity.setLongitude(getDouble(cursor, Properties.Longitude));
        entity.setLatitude(getDouble(cursor, Properties.Latitude));
        Integer isCommonWifi = getInt(cursor, Properties.IsCommonWifi);
        entity.setIsCommonWifi(isCommonWifi != null && isCommonWifi.intValue() != 0);
        return entity;
    }

    private static String getString(Cursor cursor, Property property) {
        int index = cursor.getColumnIndexOrThrow(property.columnName);
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    private static Long getLong(Cursor cursor, Property property) {
        int index = cursor.getColumnIndexOrThrow(property.columnName);
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    private static Integer getInt(Cursor cursor, Property property) {
        int index = cursor.getColumnIndexOrThrow(property.columnName);
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    private static Double getDouble(Cursor cursor, Property property) {
        int index = cursor.getColumnIndexOrThrow(property.columnName);
        return cursor.isNull(index) ? null : cursor.getDouble(index);
    }

}
