package com.evvolor.pronetcut.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * Network speed protection switched on (protecting true) or off, parceled as one byte.
 */
public class EventNetworkProtectingChanged implements Parcelable {

	public EventNetworkProtectingChanged(boolean protecting) {
		this.protecting = protecting;
	}

	protected EventNetworkProtectingChanged(Parcel in) {
		protecting = in.readByte() != 0;
	}

	public static final Creator<EventNetworkProtectingChanged> CREATOR = new Creator<EventNetworkProtectingChanged>() {
		@Override
		public EventNetworkProtectingChanged createFromParcel(Parcel in) {
			return new EventNetworkProtectingChanged(in);
		}

		@Override
		public EventNetworkProtectingChanged[] newArray(int size) {
			return new EventNetworkProtectingChanged[size];
		}
	};

	public boolean protecting;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (protecting ? 1 : 0));
	}

}
