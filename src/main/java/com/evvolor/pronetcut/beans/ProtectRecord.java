package com.evvolor.pronetcut.beans;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One device-protection record: a device found on the Wi-Fi network, either new (type 1) or on
 * the blacklist (type 2), with the device's details as the device list shows them and whether the
 * record was read.
 */
public class ProtectRecord {

	private String mac;

	/**
	 * 1 a new device, 2 a blacklisted device.
	 */
	private int recordType;

	/**
	 * When the record was made, in milliseconds; records are grouped by its day.
	 */
	private long recordTime;

	/**
	 * When the device was last seen connected, in milliseconds; 0 when unknown.
	 */
	private long lastConnectTime;

	/**
	 * How many times the device has connected to the network.
	 */
	private int connectRate;

	private boolean read;

	private String remark;

	private String customCategoryName;

	private int category;

	private String vendor;

	private String displayName;

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	public long getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(long recordTime) {
		this.recordTime = recordTime;
	}

	/**
	 * The local day of the record as "yyyy-MM-dd", the key records are grouped by; null when the
	 * record has no time.
	 */
	public String getRecordDay() {
		if (recordTime <= 0) {
			return null;
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(recordTime));
	}

	/**
	 * The day of the record in the user's date format; empty when the record has no time.
	 */
	public String getFormatRecordDay(Context context) {
		if (recordTime <= 0) {
			return "";
		}
		return android.text.format.DateFormat.getDateFormat(context).format(new Date(recordTime));
	}

	public long getLastConnectTime() {
		return lastConnectTime;
	}

	public void setLastConnectTime(long lastConnectTime) {
		this.lastConnectTime = lastConnectTime;
	}

	/**
	 * The time of day the device was last seen, as "HH:mm".
	 */
	public String getFormatLastConnectTime() {
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(lastConnectTime));
	}

	public int getConnectRate() {
		return connectRate;
	}

	public void setConnectRate(int connectRate) {
		this.connectRate = connectRate;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCustomCategoryName() {
		return customCategoryName;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
