/*
 * Parcelable event carrying a client count as a single int. writeToParcel writes it and the Parcel
 * constructor reads it back. The no-arg constructor leaves the count at zero.
 */
package com.evvolor.pronetcut.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;


public class EventWifiApClientsChanged implements Parcelable {

	public EventWifiApClientsChanged() {
	}

	protected EventWifiApClientsChanged(Parcel in) {
		clientCount = in.readInt();
	}

	public static final Creator<EventWifiApClientsChanged> CREATOR = new Creator<EventWifiApClientsChanged>() {
		@Override
		public EventWifiApClientsChanged createFromParcel(Parcel in) {
			return new EventWifiApClientsChanged(in);
		}

		@Override
		public EventWifiApClientsChanged[] newArray(int size) {
			return new EventWifiApClientsChanged[size];
		}
	};

	public EventWifiApClientsChanged(int clientCount) {
		this.clientCount = clientCount;
	}

	/**
	 * Public and writable, so a sender may set it after using the no-arg constructor.
	 */
	public int clientCount;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(clientCount);
	}

}
