/*
 * Parcelable event carrying a Wi-Fi state int, which is written and read as a single int. isEnable
 * interprets the int against the WifiManager state constants.
 */
package com.evvolor.pronetcut.eventbus.message;

import android.net.wifi.WifiManager;
import android.os.Parcel;
import android.os.Parcelable;


public class EventWifiStateChanged implements Parcelable {

	
	public EventWifiStateChanged(int state) {
		this.state = state;
	}

	protected EventWifiStateChanged(Parcel in) {
		state = in.readInt();
	}

	public static final Creator<EventWifiStateChanged> CREATOR = new Creator<EventWifiStateChanged>() {
		@Override
		public EventWifiStateChanged createFromParcel(Parcel in) {
			return new EventWifiStateChanged(in);
		}

		@Override
		public EventWifiStateChanged[] newArray(int size) {
			return new EventWifiStateChanged[size];
		}
	};

	/**
	 * ENABLING counts as enabled, so a radio still turning on reports true. DISABLING, DISABLED,
	 * UNKNOWN and any other value report false.
	 */
	public boolean isEnable() {
		return state == WifiManager.WIFI_STATE_ENABLED
				|| state == WifiManager.WIFI_STATE_ENABLING;
	}

	public int state;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(state);
	}

}
