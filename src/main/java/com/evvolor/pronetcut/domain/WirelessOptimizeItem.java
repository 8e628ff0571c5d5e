package com.evvolor.pronetcut.domain;

/**
 * An optimizing step of the boost, shown by its title while it runs.
 */
public class WirelessOptimizeItem {

	/**
	 * Names the step, e.g. "system_cache".
	 */
	public final String key;

	public final String title;

	public WirelessOptimizeItem(String key, String title) {
		this.key = key;
		this.title = title;
	}
}
