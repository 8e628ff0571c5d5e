package com.evvolor.pronetcut.beans;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The firewall block counts from the lock screen, package name to times blocked, carried to the
 * firewall log as an intent extra.
 */
public class FirewallRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A copy of the caller's map, so the request serializes whatever map type it was given; null
	 * when the caller had no counts.
	 */
	private final HashMap<String, Integer> map;

	public FirewallRequest(Map<String, Integer> map) {
		this.map = map == null ? null : new HashMap<String, Integer>(map);
	}

	public Map<String, Integer> getMap() {
		return map;
	}
}
