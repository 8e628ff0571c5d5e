package com.evvolor.pronetcut.beans;

import android.graphics.drawable.Drawable;

/**
 * A running app in the boost list: its traffic, its TCP connections and whether it is ticked for
 * stopping. The natural order puts the most traffic first.
 */
public class AppInfo2 implements Comparable<AppInfo2> {

	/**
	 * Scale of getRate: the default maximum of BatteryProgressBar, so a rate fills the bar in
	 * proportion.
	 */
	private static final float RATE_SCALE = 10000f;

	/**
	 * Which header the boost list shows: 1 traffic of the current day, 2 traffic since the phone
	 * restarted, 3 running apps, 4 apps that connect in the background. Shared by every list, so
	 * it holds what the last loader set.
	 */
	public static int sectionType;

	/**
	 * The traffic each row's rate is measured against, set by the loader of the list.
	 */
	public static long maxTraffic;

	public String packageName;

	public String appName;

	public int pid;

	public int uid;

	public Drawable icon;

	/**
	 * Bytes the app used.
	 */
	public long traffic;

	/**
	 * Bytes of memory the app holds.
	 */
	public long memorySize;

	/**
	 * Ticked for stopping: by default a user app that is not on the ignore list.
	 */
	public boolean checked;

	private int tcpEstablishedCount;

	private int tcpListenCount;

	/**
	 * The traffic as a share of maxTraffic, from 0 to 10000; 0 while maxTraffic is not above 0.
	 * A traffic above maxTraffic gives the full 10000.
	 */
	public float getRate() {
		if (maxTraffic <= 0 || traffic <= 0) {
			return 0f;
		}
		if (traffic >= maxTraffic) {
			return RATE_SCALE;
		}
		return traffic * RATE_SCALE / maxTraffic;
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
	 * More traffic comes first; equal traffic puts more connections first.
	 */
	@Override
	public int compareTo(AppInfo2 another) {
		int byTraffic = Long.compare(another.traffic, traffic);
		if (byTraffic != 0) {
			return byTraffic;
		}
		return Integer.compare(another.tcpEstablishedCount + another.tcpListenCount,
				tcpEstablishedCount + tcpListenCount);
	}
}
