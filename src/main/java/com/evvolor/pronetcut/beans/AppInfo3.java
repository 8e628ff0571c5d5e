package com.evvolor.pronetcut.beans;

/**
 * A running app on the network speed screen: package details, the byte counts and time of the
 * last measurement, the speeds measured from them and the TCP connection counts. The natural
 * order puts the fastest app first.
 */
public class AppInfo3 implements Comparable<AppInfo3> {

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

	private boolean ignoreApp;

	private long lastRefreshTime;

	private long lastDownData;

	private long lastUpData;

	private String downSpeed = "";

	private long downSpeedLong;

	private String upSpeed = "";

	private long upSpeedLong;

	private int tcpEstablishedCount;

	private int tcpListenCount;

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

	public int getUid() {
		return uid;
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

	public boolean isIgnoreApp() {
		return ignoreApp;
	}

	public void setIgnoreApp(boolean ignoreApp) {
		this.ignoreApp = ignoreApp;
	}

	public long getLastRefreshTime() {
		return lastRefreshTime;
	}

	public void setLastRefreshTime(long lastRefreshTime) {
		this.lastRefreshTime = lastRefreshTime;
	}

	/**
	 * Bytes the app had received at the last measurement.
	 */
	public long getLastDownData() {
		return lastDownData;
	}

	public void setLastDownData(long lastDownData) {
		this.lastDownData = lastDownData;
	}

	/**
	 * Bytes the app had sent at the last measurement.
	 */
	public long getLastUpData() {
		return lastUpData;
	}

	public void setLastUpData(long lastUpData) {
		this.lastUpData = lastUpData;
	}

	/**
	 * The download speed as display text, e.g. "12 KB/s".
	 */
	public String getDownSpeed() {
		return downSpeed;
	}

	public void setDownSpeed(String downSpeed) {
		this.downSpeed = downSpeed;
	}

	/**
	 * The download speed in bytes per second.
	 */
	public long getDownSpeedLong() {
		return downSpeedLong;
	}

	public void setDownSpeedLong(long downSpeedLong) {
		this.downSpeedLong = downSpeedLong;
	}

	public String getUpSpeed() {
		return upSpeed;
	}

	public void setUpSpeed(String upSpeed) {
		this.upSpeed = upSpeed;
	}

	public long getUpSpeedLong() {
		return upSpeedLong;
	}

	public void setUpSpeedLong(long upSpeedLong) {
		this.upSpeedLong = upSpeedLong;
	}

	public int getTcpEstablishedCount() {
		return tcpEstablishedCount;
	}

	public void setTcpEstablishedCount(int tcpEstablishedCount) {
		this.tcpEstablishedCount = tcpEstablishedCount;
	}

	public int getTcpListenCount() {
		return tcpListenCount;
	}

	public void setTcpListenCount(int tcpListenCount) {
		this.tcpListenCount = tcpListenCount;
	}

	/**
	 * The higher download plus upload speed comes first; equal speeds put more connections first.
	 */
	@Override
	public int compareTo(AppInfo3 another) {
		int bySpeed = Long.compare(another.downSpeedLong + another.upSpeedLong, downSpeedLong + upSpeedLong);
		if (bySpeed != 0) {
			return bySpeed;
		}
		return Integer.compare(another.tcpEstablishedCount + another.tcpListenCount,
				tcpEstablishedCount + tcpListenCount);
	}
}
