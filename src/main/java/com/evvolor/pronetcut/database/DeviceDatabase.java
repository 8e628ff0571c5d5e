package com.evvolor.pronetcut.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.evvolor.pronetcut.beans.ProtectRecord;
import com.evvolor.pronetcut.eventbus.message.EventScanWifiDeviceUpdate;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * LAN devices in "device.db": what the lookups found about each device and the user's remark and
 * tag, keyed by MAC; when each device was seen on each Wi-Fi network (by SSID); and the device
 * protection records of each network: a device seen on a network for the first time (type 1) or
 * a blacklisted device connecting (type 2).
 *
 * Tables: device(mac TEXT PRIMARY KEY, netbios_name TEXT, hostname TEXT, vendor TEXT, category
 * INTEGER, device_type INTEGER, remark TEXT, tag INTEGER); wifi_device(ssid TEXT, mac TEXT,
 * first_scan_time INTEGER, update_scan_time INTEGER, connect_count INTEGER, is_new INTEGER,
 * PRIMARY KEY (ssid, mac)); protect_record(_id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT, mac
 * TEXT, record_type INTEGER, record_time INTEGER, is_read INTEGER).
 */
public class DeviceDatabase extends SQLiteOpenHelper {

	private static final String DB_NAME = "device.db";

	private static final int DB_VERSION = 1;

	private static final int TAG_BLACK = 2;

	private static final int DEVICE_TYPE_GATEWAY = 2;

	/** deviceClassify's code for the phone itself. */
	private static final int CATEGORY_MY_DEVICE = 1;

	private static final int RECORD_NEW_DEVICE = 1;

	private static final int RECORD_BLACK_DEVICE = 2;

	/**
	 * A device seen again after this long away counts as connecting again. DeviceScanner rescans
	 * every 30 minutes or a little more, so a device that stays on the network is seen within it.
	 */
	private static final long CONNECT_GAP = 60 * 60 * 1000L;

	private static DeviceDatabase instance;

	private DeviceDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized DeviceDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceDatabase(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE device (mac TEXT PRIMARY KEY, netbios_name TEXT, hostname TEXT,"
				+ " vendor TEXT, category INTEGER, device_type INTEGER, remark TEXT,"
				+ " tag INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE wifi_device (ssid TEXT, mac TEXT, first_scan_time INTEGER,"
				+ " update_scan_time INTEGER, connect_count INTEGER, is_new INTEGER,"
				+ " PRIMARY KEY (ssid, mac))");
		db.execSQL("CREATE TABLE protect_record (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " ssid TEXT, mac TEXT, record_type INTEGER, record_time INTEGER,"
				+ " is_read INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS device");
		db.execSQL("DROP TABLE IF EXISTS wifi_device");
		db.execSQL("DROP TABLE IF EXISTS protect_record");
		onCreate(db);
	}

	/**
	 * Stores what a lookup found about a device seen on the network named source (its SSID). A
	 * name or vendor the lookup did not find keeps the stored one. The first sighting on a
	 * network makes the device new there and adds a new-device record; a blacklisted device
	 * adds a blacklist record each time it connects (first seen, or seen again after an hour
	 * away). The phone itself and the gateway get no records.
	 */
	public synchronized void saveDeviceInfo(String mac, String customName, String hostname,
			String vendor, int category, String source, boolean isGateway) {
		if (TextUtils.isEmpty(mac)) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			if (customName != null) {
				values.put("netbios_name", customName);
			}
			if (hostname != null) {
				values.put("hostname", hostname);
			}
			if (vendor != null) {
				values.put("vendor", vendor);
			}
			values.put("category", category);
			values.put("device_type", isGateway ? DEVICE_TYPE_GATEWAY : 0);
			if (db.update("device", values, "mac = ?", new String[] {mac}) == 0) {
				values.put("mac", mac);
				db.insert("device", null, values);
			}
			if (!TextUtils.isEmpty(source)) {
				boolean watched = !isGateway && category != CATEGORY_MY_DEVICE;
				saveSighting(db, mac, source, watched, System.currentTimeMillis());
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void saveSighting(SQLiteDatabase db, String mac, String ssid, boolean watched,
			long now) {
		String[] args = {ssid, mac};
		long lastSeen = -1;
		Cursor cursor = db.query("wifi_device", new String[] {"update_scan_time"},
				"ssid = ? AND mac = ?", args, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				lastSeen = cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}
		boolean connected = lastSeen < 0 || now - lastSeen > CONNECT_GAP;
		if (lastSeen < 0) {
			ContentValues values = new ContentValues();
			values.put("ssid", ssid);
			values.put("mac", mac);
			values.put("first_scan_time", now);
			values.put("update_scan_time", now);
			values.put("connect_count", 1);
			values.put("is_new", 1);
			db.insert("wifi_device", null, values);
		} else {
			db.execSQL("UPDATE wifi_device SET update_scan_time = ?,"
					+ " connect_count = connect_count + ? WHERE ssid = ? AND mac = ?",
					new Object[] {now, connected ? 1 : 0, ssid, mac});
		}
		if (watched && connected) {
			boolean black = DatabaseUtils.longForQuery(db,
					"SELECT IFNULL(MAX(tag), 0) FROM device WHERE mac = ?",
					new String[] {mac}) == TAG_BLACK;
			if (black || lastSeen < 0) {
				ContentValues record = new ContentValues();
				record.put("ssid", ssid);
				record.put("mac", mac);
				record.put("record_type", black ? RECORD_BLACK_DEVICE : RECORD_NEW_DEVICE);
				record.put("record_time", now);
				record.put("is_read", 0);
				db.insert("protect_record", null, record);
			}
		}
	}

	/**
	 * Sets the user's remark of a device; true when it was stored.
	 */
	public boolean setDeviceRemark(String mac, String remark) {
		ContentValues values = new ContentValues();
		values.put("remark", remark);
		return updateDevice(mac, values);
	}

	/**
	 * Sets the tag of a device: 0 none, 1 known, 2 blacklisted; true when it was stored.
	 */
	public boolean setDeviceKnow(String mac, int tag) {
		ContentValues values = new ContentValues();
		values.put("tag", tag);
		return updateDevice(mac, values);
	}

	private synchronized boolean updateDevice(String mac, ContentValues values) {
		if (TextUtils.isEmpty(mac)) {
			return false;
		}
		SQLiteDatabase db = getWritableDatabase();
		if (db.update("device", values, "mac = ?", new String[] {mac}) > 0) {
			return true;
		}
		values.put("mac", mac);
		return db.insert("device", null, values) != -1;
	}

	/**
	 * Clears the new flag of a device on the network ssid.
	 */
	public void clearWifiDeviceNew(String mac, String ssid) {
		if (mac == null || ssid == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("is_new", 0);
		getWritableDatabase().update("wifi_device", values, "mac = ? AND ssid = ?",
				new String[] {mac, ssid});
	}

	/**
	 * A stored device with its sightings on the network ssid (none when it was not seen there),
	 * and its address when it is in the current scan; null when the device is not stored.
	 */
	public DeviceBean queryDeviceBean(String mac, String ssid) {
		if (mac == null) {
			return null;
		}
		Cursor cursor = getReadableDatabase().rawQuery("SELECT d.mac, d.netbios_name,"
				+ " d.hostname, d.vendor, d.category, d.device_type, d.remark, d.tag,"
				+ " w.first_scan_time, w.update_scan_time, w.is_new FROM device d"
				+ " LEFT JOIN wifi_device w ON w.mac = d.mac AND w.ssid = ? WHERE d.mac = ?",
				new String[] {ssid != null ? ssid : "", mac});
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			DeviceBean bean = new DeviceBean();
			bean.mac = cursor.getString(0);
			bean.netbiosName = cursor.getString(1);
			bean.mdnsName = cursor.getString(2);
			bean.vendor = cursor.getString(3);
			bean.category = cursor.getInt(4);
			bean.deviceType = cursor.getInt(5);
			bean.remark = cursor.getString(6);
			bean.tag = cursor.getInt(7);
			bean.firstScanTime = cursor.getLong(8);
			bean.updateScanTime = cursor.getLong(9);
			bean.isNew = cursor.getInt(10) == 1;
			bean.ip = currentIp(bean.mac);
			return bean;
		} finally {
			cursor.close();
		}
	}

	/**
	 * The devices seen on the network ssid, last seen first; with newOnly, only those still new
	 * there.
	 */
	public List<EventScanWifiDeviceUpdate.DeviceInfo> queryDeviceInfoList(String ssid,
			boolean newOnly) {
		List<EventScanWifiDeviceUpdate.DeviceInfo> list =
				new ArrayList<EventScanWifiDeviceUpdate.DeviceInfo>();
		if (ssid == null) {
			return list;
		}
		Cursor cursor = getReadableDatabase().rawQuery("SELECT d.mac, d.netbios_name,"
				+ " d.hostname, d.vendor, d.category FROM wifi_device w"
				+ " JOIN device d ON d.mac = w.mac WHERE w.ssid = ?"
				+ (newOnly ? " AND w.is_new = 1" : "") + " ORDER BY w.update_scan_time DESC",
				new String[] {ssid});
		try {
			while (cursor.moveToNext()) {
				EventScanWifiDeviceUpdate.DeviceInfo info = new EventScanWifiDeviceUpdate.DeviceInfo();
				info.mac = cursor.getString(0);
				info.customName = cursor.getString(1);
				info.hostname = cursor.getString(2);
				info.vendor = cursor.getString(3);
				info.category = cursor.getInt(4);
				info.ip = currentIp(info.mac);
				list.add(info);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * The number of unread protection records of one type (1 new device, 2 blacklisted device)
	 * on the network ssid.
	 */
	public int getProtectRecordUnreadCount(String ssid, int recordType) {
		if (ssid == null) {
			return 0;
		}
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "protect_record",
				"ssid = ? AND record_type = ? AND is_read = 0",
				new String[] {ssid, String.valueOf(recordType)});
	}

	/**
	 * The protection records of the network ssid with their devices' details, latest day first
	 * and, within a day, new-device records before blacklist records, latest first.
	 */
	public List<ProtectRecord> queryProtectRecords(String ssid) {
		List<ProtectRecord> list = new ArrayList<ProtectRecord>();
		if (ssid == null) {
			return list;
		}
		Cursor cursor = getReadableDatabase().rawQuery("SELECT p.mac, p.record_type,"
				+ " p.record_time, p.is_read, d.remark, d.category, d.vendor, d.netbios_name,"
				+ " d.hostname, w.update_scan_time, w.connect_count FROM protect_record p"
				+ " LEFT JOIN device d ON d.mac = p.mac"
				+ " LEFT JOIN wifi_device w ON w.ssid = p.ssid AND w.mac = p.mac"
				+ " WHERE p.ssid = ? ORDER BY date(p.record_time / 1000, 'unixepoch', 'localtime')"
				+ " DESC, p.record_type ASC, p.record_time DESC",
				new String[] {ssid});
		try {
			while (cursor.moveToNext()) {
				ProtectRecord record = new ProtectRecord();
				record.setMac(cursor.getString(0));
				record.setRecordType(cursor.getInt(1));
				record.setRecordTime(cursor.getLong(2));
				record.setRead(cursor.getInt(3) == 1);
				record.setRemark(cursor.getString(4));
				record.setCategory(cursor.getInt(5));
				record.setVendor(cursor.getString(6));
				String name = cursor.getString(7);
				record.setDisplayName(TextUtils.isEmpty(name) ? cursor.getString(8) : name);
				// A new device shows when it was found, a blacklisted one when it was last seen.
				record.setLastConnectTime(record.getRecordType() == RECORD_NEW_DEVICE
						? record.getRecordTime() : cursor.getLong(9));
				record.setConnectRate(cursor.getInt(10));
				list.add(record);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Marks every protection record of the network ssid as read.
	 */
	public void setProtectRecordsRead(String ssid) {
		if (ssid == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("is_read", 1);
		getWritableDatabase().update("protect_record", values, "ssid = ? AND is_read = 0",
				new String[] {ssid});
	}

	/**
	 * The address of the device in the latest scan result, or null when it is not in it.
	 */
	private static String currentIp(String mac) {
		EventScanWifiDeviceUpdate scan = EventBus.getDefault()
				.getStickyEvent(EventScanWifiDeviceUpdate.class);
		if (scan == null || scan.devices == null || mac == null) {
			return null;
		}
		for (EventScanWifiDeviceUpdate.DeviceInfo device : new ArrayList<EventScanWifiDeviceUpdate.DeviceInfo>(scan.devices)) {
			if (device != null && mac.equalsIgnoreCase(device.mac)) {
				return device.ip;
			}
		}
		return null;
	}
}
