package com.evvolor.pronetcut.beans;

/**
 * An installed app in the notification filter: its label, its package and whether the filter
 * holds it.
 */
public class AppInfo {

	public String name;

	public String packageName;

	/**
	 * True when the app's notifications are filtered; the filter dialog toggles it.
	 */
	public boolean selected;
}
