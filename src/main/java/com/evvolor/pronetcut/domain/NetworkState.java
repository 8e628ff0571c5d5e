package com.evvolor.pronetcut.domain;

import com.evvolor.pronetcut.eventbus.message.EventWifiApStateChanged;

import de.greenrobot.event.EventBus;

/**
 * What the notification tools bar shows about the connection: its type, the Wi-Fi or mobile
 * state, devices on the network, the hour's mobile traffic, the current speeds and whether speed
 * protection is on.
 */
public class NetworkState {

	/**
	 * 0 offline, 1 Wi-Fi, 2 mobile.
	 */
	private int networkType;

	/**
	 * 0 obtaining an address, 1 connected, -1 not on Wi-Fi.
	 */
	private int wifiState = -1;

	/**
	 * Never null; empty when the SSID is unknown.
	 */
	private String ssid = "";

	/**
	 * 0 unknown, 1 2G, 2 3G, 3 4G.
	 */
	private int mobiStat;

	/**
	 * Never null; empty when the operator is unknown.
	 */
	private String ispName = "";

	private int devices;

	/**
	 * Unread device-protection records of the current Wi-Fi network.
	 */
	private int devicesProtectCount;

	/**
	 * Mobile bytes of the last hour.
	 */
	private long mobileTraffic;

	/**
	 * Bytes per second.
	 */
	private long uploadSpeed;

	/**
	 * Bytes per second.
	 */
	private long downloadSpeed;

	private boolean protectedSpeed;

	public int getNetworkType() {
		return networkType;
	}

	public void setNetworkType(int networkType) {
		this.networkType = networkType;
	}

	public int getWifiState() {
		return wifiState;
	}

	public void setWifiState(int wifiState) {
		this.wifiState = wifiState;
	}

	public String getSsid() {
		return ssid;
	}

	/**
	 * A null SSID stores the empty string.
	 */
	public void setSsid(String ssid) {
		this.ssid = ssid != null ? ssid : "";
	}

	public int getMobiStat() {
		return mobiStat;
	}

	public void setMobiStat(int mobiStat) {
		this.mobiStat = mobiStat;
	}

	public String getIspName() {
		return ispName;
	}

	/**
	 * A null name stores the empty string.
	 */
	public void setIspName(String ispName) {
		this.ispName = ispName != null ? ispName : "";
	}

	public int getDevices() {
		return devices;
	}

	public void setDevices(int devices) {
		this.devices = devices;
	}

	public int getDevicesProtectCount() {
		return devicesProtectCount;
	}

	public void setDevicesProtectCount(int devicesProtectCount) {
		this.devicesProtectCount = devicesProtectCount;
	}

	public long getMobileTraffic() {
		return mobileTraffic;
	}

	public void setMobileTraffic(long mobileTraffic) {
		this.mobileTraffic = mobileTraffic;
	}

	public long getUploadSpeed() {
		return uploadSpeed;
	}

	public void setUploadSpeed(long uploadSpeed) {
		this.uploadSpeed = uploadSpeed;
	}

	public long getDownloadSpeed() {
		return downloadSpeed;
	}

	public void setDownloadSpeed(long downloadSpeed) {
		this.downloadSpeed = downloadSpeed;
	}

	public boolean isProtectedSpeed() {
		return protectedSpeed;
	}

	public void setProtectedSpeed(boolean protectedSpeed) {
		this.protectedSpeed = protectedSpeed;
	}

	/**
	 * The hotspot state (WifiManager's WIFI_AP_STATE_*, 13 enabled) from the last sticky
	 * EventWifiApStateChanged on the default bus; -1 while none was posted.
	 */
	public int getWifiApState() {
		EventWifiApStateChanged event = EventBus.getDefault().getStickyEvent(EventWifiApStateChanged.class);
		return event != null ? event.state : -1;
	}
}
