/*
 * Parcelable event carrying an ssid and passphrase. writeToParcel writes both as strings and the
 * Parcel constructor reads them in the same order.
 */
package com.evvolor.pronetcut.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;


public class EventWifiHotspotChanged implements Parcelable {

	public EventWifiHotspotChanged(String ssid, String passphrase) {
		this.ssid = ssid;
		this.passphrase = passphrase;
	}

	protected EventWifiHotspotChanged(Parcel in) {
		ssid = in.readString();
		// ssid cannot be null here because writeToParcel writes an empty string in place of null.
		// An ssid that really was empty therefore also arrives as null.
		if (ssid.equals("")) {
			ssid = null;
		}
		// Unlike ssid, passphrase is written as-is, so a null passphrase reads back as null.
		passphrase = in.readString();
	}

	public static final Creator<EventWifiHotspotChanged> CREATOR = new Creator<EventWifiHotspotChanged>() {
		@Override
		public EventWifiHotspotChanged createFromParcel(Parcel in) {
			return new EventWifiHotspotChanged(in);
		}

		@Override
		public EventWifiHotspotChanged[] newArray(int size) {
			return new EventWifiHotspotChanged[size];
		}
	};

	public String ssid;
	public String passphrase;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ssid == null ? "" : ssid);
		dest.writeString(passphrase);
	}

}
