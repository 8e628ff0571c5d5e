/*
 * Writes info messages to the Android log only while the static enabled flag is true.
 */
package com.calleto.untilb;

import android.util.Log;

public final class AdLog {
	private static boolean enabled = false;

	public static void info(String tag, String msg) {
		if (enabled) {
			Log.i(tag, msg);
		}
	}

}
