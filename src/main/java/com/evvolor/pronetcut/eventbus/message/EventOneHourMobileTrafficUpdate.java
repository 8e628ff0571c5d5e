package com.evvolor.pronetcut.eventbus.message;

/**
 * Mobile traffic of the last hour in bytes, in-process only.
 */
public final class EventOneHourMobileTrafficUpdate {

	public long trafficBytes = 0;

}
