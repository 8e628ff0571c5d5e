/*
 * Event describing app usage as a map from string keys to byte counts, with a label and a type.
 * setType and setAppInfo store their argument, the map by reference, and return this for chaining.
 */
package com.evvolor.pronetcut.eventbus.message;

import java.util.HashMap;

@SuppressWarnings("unused")
public final class TrafficUsageBuilder {
	public HashMap<String, Long> appUsage;
	public String label;
    public int type;
	public final TrafficUsageBuilder setType(int type) {
		this.type = type;
		return this;
	}

	public final TrafficUsageBuilder setAppInfo(HashMap<String, Long> appInfo) {
		this.appUsage = appInfo;
		return this;
	}
}
