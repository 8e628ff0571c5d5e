package com.evvolor.pronetcut.domain;

/**
 * A language the user can pick: its name as shown and its code ("en", or "auto" for the system
 * language).
 */
public class Device {

	private final String languageName;

	private final String shortName;

	public Device(String languageName, String shortName) {
		this.languageName = languageName;
		this.shortName = shortName;
	}

	public String getLanguageName() {
		return languageName;
	}

	public String getShortName() {
		return shortName;
	}
}
