package com.evvolor.pronetcut.eventbus.message;

/**
 * Fieldless marker; its class alone is the message. The news list and detail pages finish on it.
 */
public final class EventCloseNewsPages {

}
