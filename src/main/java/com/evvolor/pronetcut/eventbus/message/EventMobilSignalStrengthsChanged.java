package com.evvolor.pronetcut.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * Carries SignalStrength.getGsmSignalStrength() (0-31 ASU, 99 unknown) as one int.
 */
public class EventMobilSignalStrengthsChanged implements Parcelable {

	public EventMobilSignalStrengthsChanged(int signalStrength) {
		this.signalStrength = signalStrength;
	}

	protected EventMobilSignalStrengthsChanged(Parcel in) {
		signalStrength = in.readInt();
	}

	public static final Creator<EventMobilSignalStrengthsChanged> CREATOR = new Creator<EventMobilSignalStrengthsChanged>() {
		@Override
		public EventMobilSignalStrengthsChanged createFromParcel(Parcel in) {
			return new EventMobilSignalStrengthsChanged(in);
		}

		@Override
		public EventMobilSignalStrengthsChanged[] newArray(int size) {
			return new EventMobilSignalStrengthsChanged[size];
		}
	};

	public int signalStrength;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(signalStrength);
	}

}
