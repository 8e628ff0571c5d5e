/*
 * Marker event with no state, so only its type carries meaning.
 */
package com.evvolor.pronetcut.eventbus.message;

public final class EventIdle {

}
