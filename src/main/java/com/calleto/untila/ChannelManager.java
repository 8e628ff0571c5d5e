package com.calleto.untila;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the channel the app was installed from (the Play install referrer's "channel").
 */
public final class ChannelManager {
	private static volatile ChannelManager instance = null;
	private final SharedPreferences preferences;

	private ChannelManager(Context context) {
		preferences = context.getSharedPreferences("CHANNELMANAGER", Context.MODE_PRIVATE);
	}

	public static ChannelManager getInstance(Context context) {
		if (null == instance) {
			synchronized (ChannelManager.class) {
				if (null == instance) {
					instance = new ChannelManager(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	public void setChannel(String channel) {
		preferences.edit().putString("channel", channel).apply();
	}
}
