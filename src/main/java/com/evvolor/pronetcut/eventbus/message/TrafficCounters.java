package com.evvolor.pronetcut.eventbus.message;

/**
 * Byte totals default to zero. The daily-usage notification falls back to mobileBytes as today's
 * mobile usage when TrafficDataManager has no figure for today.
 */
@SuppressWarnings("unused")
public final class TrafficCounters {
	public long totalBytes = 0;
	public long wifiBytes = 0;
	public long mobileBytes = 0;
}
