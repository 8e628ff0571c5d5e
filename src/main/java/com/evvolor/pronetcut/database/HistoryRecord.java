package com.evvolor.pronetcut.database;

import java.util.ArrayList;

/**
 * One clean-history entry: its type (41 a battery-saving boost), a description, when it ran and
 * the packages it stopped.
 */
public class HistoryRecord {

	int type;

	String description;

	long timestamp;

	ArrayList<PackageRecord> packageinfo;

	public void setType(int type) {
		this.type = type;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setPackageinfo(ArrayList<PackageRecord> packageinfo) {
		this.packageinfo = packageinfo;
	}
}
