package com.evvolor.pronetcut.beans;

/**
 * An installed app with a gray-app record: package details, this month's traffic, how often it
 * was cleaned, its fastest download, whether the record was read and whether the app is on the
 * ignore list. The natural order puts unread records first, then the most traffic.
 */
public class GrayAppInfo implements Comparable<GrayAppInfo> {

	private String pName;

	private String name;

	private String vresion;

	/**
	 * First install time in milliseconds.
	 */
	private long date;

	private int uid;

	/**
	 * Bytes used this month.
	 */
	private long useData;

	/**
	 * Whether the record was read; a null record value counts as unread.
	 */
	private boolean alredyRead;

	/**
	 * 1 when the app is on the ignore list, 0 otherwise.
	 */
	private int toStop;

	/**
	 * Fastest download seen, in bytes per second; null when none was recorded.
	 */
	private Long maxDownloadSpeed;

	private long cleanTimes;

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

	public void setVresion(String vresion) {
		this.vresion = vresion;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public long getUseData() {
		return useData;
	}

	public void setUseData(long useData) {
		this.useData = useData;
	}

	public boolean isAlredyRead() {
		return alredyRead;
	}

	public void setAlredyRead(Boolean alredyRead) {
		this.alredyRead = alredyRead != null && alredyRead;
	}

	public int getToStop() {
		return toStop;
	}

	public void setToStop(int toStop) {
		this.toStop = toStop;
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

	/**
	 * Unread records come before read ones; within each, more traffic comes first.
	 */
	@Override
	public int compareTo(GrayAppInfo another) {
		if (alredyRead != another.alredyRead) {
			return alredyRead ? 1 : -1;
		}
		return Long.compare(another.useData, useData);
	}
}
