package com.evvolor.pronetcut.eventbus.message;

/**
 * Data-plan warning: type 1 no plan set, 2 plan used up. usedPercent is the share of the plan
 * used, subplus the bytes over the plan, todayFlow today's mobile bytes. Counters start at zero;
 * setType returns this for chaining.
 */
@SuppressWarnings("unused")
public final class TrafficStatsBuilder {
	public int usedPercent = 0;
	public long subplus = 0;
	public long todayFlow = 0;
    public int type;
	public final TrafficStatsBuilder setType(int type) {
		this.type = type;
		return this;
	}
}
