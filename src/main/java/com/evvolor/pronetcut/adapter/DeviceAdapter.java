package com.evvolor.pronetcut.adapter;

/**
 * Log labels for the tag a device gets in DeviceInfoDialog.
 */
public final class DeviceAdapter {

	/**
	 * Tag 1 marks a known device and tag 2 a blacklisted one; any other value is untagged.
	 */
	public static String getKnownActionLog(int tag) {
		switch (tag) {
			case 1:
				return "known";
			case 2:
				return "blacklist";
			default:
				return "untagged";
		}
	}
}
