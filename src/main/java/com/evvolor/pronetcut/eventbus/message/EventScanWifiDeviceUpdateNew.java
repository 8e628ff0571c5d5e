package com.evvolor.pronetcut.eventbus.message;

/**
 * Unread protection records a device scan left for the network ssid: newDeviceCount for unknown
 * devices, blackDeviceCount for blacklisted ones. In-process only.
 */
public final class EventScanWifiDeviceUpdateNew {

	public String ssid;

	public int newDeviceCount = 0;
	public int blackDeviceCount = 0;

	/**
	 * Both kinds of unread records together.
	 */
	public int getAllUnreadProtectCount() {
		return newDeviceCount + blackDeviceCount;
	}

}
