package com.evvolor.pronetcut.eventbus.message;

import android.content.Intent;

/**
 * The raw Wi-Fi NETWORK_STATE_CHANGED broadcast, in-process only; readers take its "networkInfo"
 * extra.
 */
public final class EventNetworkStateChanged {

	public EventNetworkStateChanged(Intent intent) {
		this.intent = intent;
	}

	public Intent intent;

}
