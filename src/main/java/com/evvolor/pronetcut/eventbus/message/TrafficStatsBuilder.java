package com.evvolor.pronetcut.eventbus.message;

/**
 * Counters start at zero; setType returns this for chaining.
 */
@SuppressWarnings("unused")
public final class TrafficStatsBuilder {
	public int count = 0;
	public long upload = 0;
	public long download = 0;
    public int type;
	public final TrafficStatsBuilder setType(int type) {
		this.type = type;
		return this;
	}
}
