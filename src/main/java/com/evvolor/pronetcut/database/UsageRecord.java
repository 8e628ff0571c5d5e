package com.evvolor.pronetcut.database;

/**
 * The traffic total of one app (or, under uid -1, of all apps), in bytes.
 */
public class UsageRecord {

	public long trafficBytes;
}
