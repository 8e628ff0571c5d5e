package com.evvolor.pronetcut.database;

/**
 * One app on the boost ignore list: the package, how it was added (type 203 from the boost
 * list, 204 from an app detail dialog), a description and when it was added.
 */
public class IgnoreRecord {

	int type;

	String description;

	long timestamp;

	private PackageRecord packageinfo;

	public void setType(int type) {
		this.type = type;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public PackageRecord getPackageinfo() {
		return packageinfo;
	}

	public void setPackageinfo(PackageRecord packageinfo) {
		this.packageinfo = packageinfo;
	}
}
