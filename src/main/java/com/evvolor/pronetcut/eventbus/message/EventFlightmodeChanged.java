package com.evvolor.pronetcut.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * Airplane mode on (enabled true) or off, parceled as one byte.
 */
public class EventFlightmodeChanged implements Parcelable {

	public EventFlightmodeChanged(boolean enabled) {
		this.enabled = enabled;
	}

	protected EventFlightmodeChanged(Parcel in) {
		enabled = in.readByte() != 0;
	}

	public static final Creator<EventFlightmodeChanged> CREATOR = new Creator<EventFlightmodeChanged>() {
		@Override
		public EventFlightmodeChanged createFromParcel(Parcel in) {
			return new EventFlightmodeChanged(in);
		}

		@Override
		public EventFlightmodeChanged[] newArray(int size) {
			return new EventFlightmodeChanged[size];
		}
	};

	public boolean enabled;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (enabled ? 1 : 0));
	}

}
