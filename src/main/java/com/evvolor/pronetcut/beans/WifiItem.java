package com.evvolor.pronetcut.beans;

/**
 * A row of the Wi-Fi list: a scanned network with what is stored about it, or a label row that
 * heads a group. The natural order puts the connected network first, then the stronger signal.
 */
public class WifiItem implements Comparable<WifiItem> {

	private boolean isLabel;

	private String labelText;

	/**
	 * True for the network the phone is connected to.
	 */
	private boolean title;

	private String ssid;

	private String bssid;

	/**
	 * 1 saved, 2 open, 3 needs a password.
	 */
	private int type;

	/**
	 * 2 a saved network, 1 any other, 4 connected, 5 connecting; -1 when the connection is unknown.
	 */
	private int status;

	/**
	 * 1 none, 2 WEP, 3 WPA.
	 */
	private int encryptionMode;

	/**
	 * Signal level in dBm.
	 */
	private int level;

	/**
	 * The band as text, e.g. "2.4GHZ".
	 */
	private String frequency;

	private boolean savePassword;

	private String passWord;

	/**
	 * Last measured speed; 0 when never measured.
	 */
	private long historySpeed;

	private long historySpeedTime;

	/**
	 * Time of the last safety check, in milliseconds.
	 */
	private long safeTestTime;

	/**
	 * 1 not encrypted, 2 DNS hijacking, 3 ARP attack, 4 SSL hijacking, 5 safe; 0 when never
	 * checked.
	 */
	private int safeTestResult;

	private double longitude;

	private double latitude;

	private long lastConnectTime;

	private int connectTimes;

	/**
	 * Null when nothing is stored.
	 */
	private Integer lastConnectState;

	/**
	 * Null when nothing is stored.
	 */
	private Integer lastEncryptionMode;

	public boolean isLabel() {
		return isLabel;
	}

	public void setIsLabel(boolean isLabel) {
		this.isLabel = isLabel;
	}

	public String getLabelText() {
		return labelText;
	}

	public void setLabelText(String labelText) {
		this.labelText = labelText;
	}

	public boolean isTitle() {
		return title;
	}

	public void setTitle(boolean title) {
		this.title = title;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getBssid() {
		return bssid;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getEncryptionMode() {
		return encryptionMode;
	}

	public void setEncryptionMode(int encryptionMode) {
		this.encryptionMode = encryptionMode;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public boolean isSavePassword() {
		return savePassword;
	}

	public void setSavePassword(boolean savePassword) {
		this.savePassword = savePassword;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public long getHistorySpeed() {
		return historySpeed;
	}

	/**
	 * A null value stores 0.
	 */
	public void setHistorySpeed(Long historySpeed) {
		this.historySpeed = historySpeed != null ? historySpeed : 0L;
	}

	/**
	 * A null value stores 0.
	 */
	public void setHistorySpeedTime(Long historySpeedTime) {
		this.historySpeedTime = historySpeedTime != null ? historySpeedTime : 0L;
	}

	public long getSafeTestTime() {
		return safeTestTime;
	}

	/**
	 * A null value stores 0.
	 */
	public void setSafeTestTime(Long safeTestTime) {
		this.safeTestTime = safeTestTime != null ? safeTestTime : 0L;
	}

	public int getSafeTestResult() {
		return safeTestResult;
	}

	/**
	 * A null value stores 0, which means never checked.
	 */
	public void setSafeTestResult(Integer safeTestResult) {
		this.safeTestResult = safeTestResult != null ? safeTestResult : 0;
	}

	/**
	 * A null value stores 0.
	 */
	public void setLongitude(Double longitude) {
		this.longitude = longitude != null ? longitude : 0d;
	}

	/**
	 * A null value stores 0.
	 */
	public void setLatitude(Double latitude) {
		this.latitude = latitude != null ? latitude : 0d;
	}

	/**
	 * A null value stores 0.
	 */
	public void setLastConnectTime(Long lastConnectTime) {
		this.lastConnectTime = lastConnectTime != null ? lastConnectTime : 0L;
	}

	public int getConnectTimes() {
		return connectTimes;
	}

	/**
	 * A null value stores 0, which means never connected.
	 */
	public void setConnectTimes(Integer connectTimes) {
		this.connectTimes = connectTimes != null ? connectTimes : 0;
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

	/**
	 * The connected network comes first, then the stronger signal, then the SSID in alphabetical
	 * order.
	 */
	@Override
	public int compareTo(WifiItem another) {
		if (title != another.title) {
			return title ? -1 : 1;
		}
		int byLevel = Integer.compare(another.level, level);
		if (byLevel != 0) {
			return byLevel;
		}
		if (ssid == null || another.ssid == null) {
			return ssid == null ? (another.ssid == null ? 0 : 1) : -1;
		}
		return ssid.compareToIgnoreCase(another.ssid);
	}
}
