package com.evvolor.pronetcut.database;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One LAN device as DeviceDatabase stores it for a Wi-Fi network: what the lookups found, the
 * user's remark and tag, and when it was first and last seen on that network.
 */
public class DeviceBean {

	public String mac;

	/**
	 * The address the device has in the current scan; null when it is not online now.
	 */
	public String ip;

	/**
	 * The user's name for the device; null or empty when none was given.
	 */
	public String remark;

	public String vendor;

	/**
	 * The device's NetBIOS name.
	 */
	public String netbiosName;

	/**
	 * The host name the network resolves for the device's address.
	 */
	public String mdnsName;

	/**
	 * 0 no tag, 1 a known device, 2 a blacklisted device.
	 */
	public int tag;

	/**
	 * 2 for the network's gateway, 0 for any other device.
	 */
	public int deviceType;

	/**
	 * The DeviceInfoQuerier.deviceClassify code.
	 */
	public int category;

	/**
	 * True until the user has opened the device on this network.
	 */
	public boolean isNew;

	long firstScanTime;

	long updateScanTime;

	String customCategoryName;

	/**
	 * When the device was first seen on the network, as local date and time; empty when unknown.
	 */
	public String getFirstScanTime() {
		return formatTime(firstScanTime);
	}

	/**
	 * When the device was last seen on the network, as local date and time; empty when unknown.
	 */
	public String getUpdateScanTime() {
		return formatTime(updateScanTime);
	}

	/**
	 * The user's name for the device's category; null when the default category name applies.
	 */
	public String getCustomCategoryName() {
		return customCategoryName;
	}

	private static String formatTime(long time) {
		if (time <= 0) {
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
	}
}
