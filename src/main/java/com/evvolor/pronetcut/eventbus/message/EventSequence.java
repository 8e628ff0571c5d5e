/*
 * Holds one int sequence value set by the constructor, with no accessor for it.
 */
package com.evvolor.pronetcut.eventbus.message;

public final class EventSequence {

	public EventSequence(int seq) {
		this.value = seq;
	}

	private int value = 0;
}
