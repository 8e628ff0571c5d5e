/*
 * Marker event with no state and only a no-argument constructor.
 */
package com.evvolor.pronetcut.eventbus.message;

@SuppressWarnings("unused")
public final class EventTick {	
	public EventTick() {
	}
}
