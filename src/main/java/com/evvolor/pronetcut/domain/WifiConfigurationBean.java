package com.evvolor.pronetcut.domain;

/**
 * One row of the WIFI_CONFIGURATION_BEAN table: what the app remembers about a Wi-Fi network
 * (its last speed test, security check, password and connection). WifiConfigurationBeanDao names
 * the column behind each field.
 */
public class WifiConfigurationBean {

	private String RSSID;

	private String ssid;

	/**
	 * Last measured speed.
	 */
	private Long historySpeed;

	/**
	 * Time of the last speed test, in milliseconds.
	 */
	private Long historySpeedTime;

	/**
	 * Time of the last security check, in milliseconds.
	 */
	private Long safeTestTime;

	/**
	 * Last security check result: 0 not checked, 1 no encryption, 2 DNS hijacking, 3 ARP attack,
	 * 4 SSL hijacking, 5 safe.
	 */
	private Integer safeTestResult;

	/**
	 * The password as stored, that is as EncryptionUtils.encrypt returns it.
	 */
	private String passWord;

	private Double longitude;

	private Double latitude;

	/**
	 * Time of the last connection, in milliseconds.
	 */
	private Long lastDayConnectTime;

	private Integer connectTimes;

	/**
	 * 0 on a new row, 1 after a connect with a typed password, 2 after a connect as a saved
	 * network or a completed connection.
	 */
	private Integer lastConnectState;

	/**
	 * 1 open network, 2 encrypted network.
	 */
	private Integer lastEncryptionMode;

	private boolean isCommonWifi;

	public String getRSSID() {
		return RSSID;
	}

	public void setRSSID(String RSSID) {
		this.RSSID = RSSID;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public Long getHistorySpeed() {
		return historySpeed;
	}

	public void setHistorySpeed(Long historySpeed) {
		this.historySpeed = historySpeed;
	}

	public Long getHistorySpeedTime() {
		return historySpeedTime;
	}

	public void setHistorySpeedTime(Long historySpeedTime) {
		this.historySpeedTime = historySpeedTime;
	}

	public Long getSafeTestTime() {
		return safeTestTime;
	}

	public void setSafeTestTime(Long safeTestTime) {
		this.safeTestTime = safeTestTime;
	}

	public Integer getSafeTestResult() {
		return safeTestResult;
	}

	public void setSafeTestResult(Integer safeTestResult) {
		this.safeTestResult = safeTestResult;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Long getLastDayConnectTime() {
		return lastDayConnectTime;
	}

	public void setLastDayConnectTime(Long lastDayConnectTime) {
		this.lastDayConnectTime = lastDayConnectTime;
	}

	public Integer getConnectTimes() {
		return connectTimes;
	}

	public void setConnectTimes(Integer connectTimes) {
		this.connectTimes = connectTimes;
	}

	public Integer getLastConnectState() {
		return lastConnectState;
	}

	public void setLastConnectState(Integer lastConnectState) {
		this.lastConnectState = lastConnectState;
	}

	public Integer getLastEncryptionMode() {
		return lastEncryptionMode;
	}

	public void setLastEncryptionMode(Integer lastEncryptionMode) {
		this.lastEncryptionMode = lastEncryptionMode;
	}

	public boolean getIsCommonWifi() {
		return isCommonWifi;
	}

	public void setIsCommonWifi(boolean isCommonWifi) {
		this.isCommonWifi = isCommonWifi;
	}
}
