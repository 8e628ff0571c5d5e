/*
 * Holds a connection count with a package name and app name, read through getters only. The no-arg
 * constructor leaves both names empty and the count zero, and type is stored but has no getter.
 */
package com.evvolor.pronetcut.eventbus.message;

@SuppressWarnings("unused")
public final class AppConnectInfo {

	public AppConnectInfo() {
	}

	public AppConnectInfo(int type, String pName, String appName, int connect_count) {
		super();
		this.type = type;
		this.connectCount = connect_count;
		this.pName = pName;
		this.appName = appName;
	}

	private String pName = "";
	private String appName = "";

	private int type = 0;
	
	private int connectCount = 0;

	public final int getConnect_count() {
		return connectCount;
	}

	public final String getpName() {
		return pName;
	}

	public final String getAppName() {
		return appName;
	}

}
