package com.evvolor.pronetcut.eventbus.message;

/**
 * Byte totals default to zero.
 */
@SuppressWarnings("unused")
public final class TrafficCounters {
	public long totalBytes = 0;
	public long wifiBytes = 0;
	public long mobileBytes = 0;
}
