package com.evvolor.pronetcut.beans;

/**
 * An installed app in the clean history: package details, this month's traffic, how often it was
 * cleaned, its fastest download and whether it is on the ignore list.
 */
public class AppItemBean {

	private String pName;

	private String name;

	private String vresion;

	/**
	 * First install time in milliseconds.
	 */
	private long date;

	private boolean systemApp;

	private int uid;

	/**
	 * Package size in bytes; written from the package manager's callback thread.
	 */
	private volatile long size;

	private boolean ignore;

	/**
	 * Bytes used this month.
	 */
	private long useData;

	/**
	 * Fastest download seen, in bytes per second; null when none was recorded.
	 */
	private Long maxDownloadSpeed;

	private long cleanTimes;

	private long lastRefreshTime;

	public String getpName() {
		return pName;
	}

	public void setpName(String pName) {
		this.pName = pName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVresion() {
		return vresion;
	}

	public void setVresion(String vresion) {
		this.vresion = vresion;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setSystemApp(boolean systemApp) {
		this.systemApp = systemApp;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public boolean isIgnore() {
		return ignore;
	}

	public void setIgnore(boolean ignore) {
		this.ignore = ignore;
	}

	public long getUseData() {
		return useData;
	}

	public void setUseData(long useData) {
		this.useData = useData;
	}

	public Long getMaxDownloadSpeed() {
		return maxDownloadSpeed;
	}

	public void setMaxDownloadSpeed(Long maxDownloadSpeed) {
		this.maxDownloadSpeed = maxDownloadSpeed;
	}

	public long getCleanTimes() {
		return cleanTimes;
	}

	public void setCleanTimes(long cleanTimes) {
		this.cleanTimes = cleanTimes;
	}

	public void setLastRefreshTime(long lastRefreshTime) {
		this.lastRefreshTime = lastRefreshTime;
	}
}
