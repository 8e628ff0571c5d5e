package com.evvolor.pronetcut.database;

/**
 * One package named in a record: an ignore-list entry or an app of a clean-history entry.
 */
public class PackageRecord {

	private String packagsname;

	public String getPackagsname() {
		return packagsname;
	}

	public void setPackagsname(String packagsname) {
		this.packagsname = packagsname;
	}
}
