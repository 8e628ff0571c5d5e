package com.calleto.untila;

import android.content.Context;

import java.util.List;

/**
 * Ad network order per placement from the remote ad configuration. No remote configuration is
 * available to this build, so no placement has one and callers use their own defaults.
 */
public final class AdPriorityConfig {
	private static volatile AdPriorityConfig instance = null;

	private AdPriorityConfig() {
	}

	public static AdPriorityConfig getInstance(Context context) {
		if (null == instance) {
			synchronized (AdPriorityConfig.class) {
				if (null == instance) {
					instance = new AdPriorityConfig();
				}
			}
		}
		return instance;
	}

	/**
	 * Network names ("facebook", "admob", ...) in the order to ask them for the placement, or null
	 * when no remote order is known.
	 */
	public List<String> getPriorityList(String placement) {
		return null;
	}
}
