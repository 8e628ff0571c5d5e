package com.evvolor.pronetcut.beans;

/**
 * The hours of the day in which the lock-screen page may show, parsed from the server's
 * "time_show" setting.
 * <p>
 * The setting lists slots separated by commas or semicolons. A slot is "start-end" in whole hours
 * from 0 to 24 and covers start up to, not including, end: "8-12,18-23" allows 8:00 to 11:59 and
 * 18:00 to 22:59. A start after the end runs past midnight ("22-6" is 22:00 to 5:59), a single
 * hour "9" covers 9:00 to 9:59, and "0-24" the whole day. Unreadable slots are skipped. With no
 * setting, or none of its slots readable, every hour is allowed.
 */
public class ShowTimeSlots {

	/**
	 * allowed[h] is true when hour h of the day lies in a slot.
	 */
	private final boolean[] allowed = new boolean[24];

	public ShowTimeSlots(String slots) {
		boolean anySlot = false;
		if (slots != null) {
			for (String slot : slots.split("[,;]")) {
				anySlot |= addSlot(slot.trim());
			}
		}
		if (!anySlot) {
			for (int hour = 0; hour < 24; hour++) {
				allowed[hour] = true;
			}
		}
	}

	/**
	 * Marks the hours of one slot; false when the slot cannot be read.
	 */
	private boolean addSlot(String slot) {
		if (slot.length() == 0) {
			return false;
		}
		int start;
		int end;
		try {
			int dash = slot.indexOf('-');
			if (dash < 0) {
				start = Integer.parseInt(slot);
				end = start + 1;
			} else {
				start = Integer.parseInt(slot.substring(0, dash).trim());
				end = Integer.parseInt(slot.substring(dash + 1).trim());
			}
		} catch (NumberFormatException e) {
			return false;
		}
		if (start < 0 || start > 23 || end < 0 || end > 24 || start == end) {
			return false;
		}
		for (int hour = start; hour != end; hour = (hour + 1) % 24) {
			allowed[hour] = true;
			if (end == 24 && hour == 23) {
				break;
			}
		}
		return true;
	}

	/**
	 * True when the hour of the day (0 to 23) lies in one of the slots.
	 */
	public boolean isBetween(int hourOfDay) {
		if (hourOfDay < 0 || hourOfDay > 23) {
			return false;
		}
		return allowed[hourOfDay];
	}
}
