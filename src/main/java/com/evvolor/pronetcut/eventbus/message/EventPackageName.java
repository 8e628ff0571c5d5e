/*
 * Event carrying one package name, stored exactly as given, including null.
 */
package com.evvolor.pronetcut.eventbus.message;

public final class EventPackageName {
	
	public EventPackageName(String name) {
		this.name = name;
	}
	
	public String name;
	
}
