/*
 * Parcelable event carrying one int state. writeToParcel writes it as a single int, and the Parcel
 * constructor reads that int back. The no-arg constructor leaves the state at 0 until a caller
 * sets the public field.
 */
package com.evvolor.pronetcut.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;


public class EventWifiApStateChanged implements Parcelable {

	public EventWifiApStateChanged() {
	}

	protected EventWifiApStateChanged(Parcel in) {
		state = in.readInt();
	}

	public static final Creator<EventWifiApStateChanged> CREATOR = new Creator<EventWifiApStateChanged>() {
		@Override
		public EventWifiApStateChanged createFromParcel(Parcel in) {
			return new EventWifiApStateChanged(in);
		}

		@Override
		public EventWifiApStateChanged[] newArray(int size) {
			return new EventWifiApStateChanged[size];
		}
	};

	public EventWifiApStateChanged(int state) {
		this.state = state;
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
