package com.evvolor.pronetcut.domain;

/**
 * The figures one push notification shows: the app with the most traffic or connections, how many
 * apps used background traffic, and for data-plan pushes the kind, the share of the plan used,
 * the bytes left and today's bytes.
 */
public class PushInfo {

	private String trafficTopAppName;

	private String pName;

	private int connectCount;

	/**
	 * How many apps used background traffic.
	 */
	private int backTrafficTop;

	/**
	 * For data-plan pushes: 1 no plan set, 2 plan used up.
	 */
	private int pushType;

	/**
	 * Percent of the data plan used.
	 */
	private float fUsedPercent;

	/**
	 * Bytes past the data plan.
	 */
	private long lSubplus;

	/**
	 * Bytes used today.
	 */
	private long lTodayFlow;

	public String getTrafficTopAppName() {
		return trafficTopAppName;
	}

	public void setTrafficTopAppName(String trafficTopAppName) {
		this.trafficTopAppName = trafficTopAppName;
	}

	public void setpName(String pName) {
		this.pName = pName;
	}

	public int getConnectCount() {
		return connectCount;
	}

	public void setConnectCount(int connectCount) {
		this.connectCount = connectCount;
	}

	public int getBackTrafficTop() {
		return backTrafficTop;
	}

	public void setBackTrafficTop(int backTrafficTop) {
		this.backTrafficTop = backTrafficTop;
	}

	public int getPushType() {
		return pushType;
	}

	public void setPushType(int pushType) {
		this.pushType = pushType;
	}

	public float getfUsedPercent() {
		return fUsedPercent;
	}

	public void setfUsedPercent(float fUsedPercent) {
		this.fUsedPercent = fUsedPercent;
	}

	public long getlSubplus() {
		return lSubplus;
	}

	public void setlSubplus(long lSubplus) {
		this.lSubplus = lSubplus;
	}

	public long getlTodayFlow() {
		return lTodayFlow;
	}

	public void setlTodayFlow(long lTodayFlow) {
		this.lTodayFlow = lTodayFlow;
	}
}
