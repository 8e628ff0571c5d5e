/*
 * Declares no fields or methods, so an instance carries only its type.
 */
package com.evvolor.pronetcut.eventbus.message;

public class EventBase {
}
