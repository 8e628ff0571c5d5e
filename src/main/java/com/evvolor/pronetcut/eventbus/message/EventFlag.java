/*
 * Event carrying one boolean, set by the constructor and publicly writable.
 */
package com.evvolor.pronetcut.eventbus.message;

public final class EventFlag {

	public EventFlag(boolean flag) {
		enabled = flag;
	}

	public boolean enabled = false;

}
