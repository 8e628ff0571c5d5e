package com.evvolor.pronetcut.eventbus.message;

import android.content.Intent;

/**
 * The raw CONNECTIVITY_CHANGE broadcast, in-process only (an Intent is not sent across).
 */
public final class EventConnectivityChanged {

	public EventConnectivityChanged(Intent intent) {
		this.intent = intent;
	}

	public Intent intent;

}
