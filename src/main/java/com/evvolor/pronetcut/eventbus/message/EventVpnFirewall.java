/*
 * Parcelable event with an enabled flag and an int state. writeToParcel writes a byte then an int,
 * and the Parcel constructor reads them back in that order. The no-arg constructor leaves the flag
 * false and the state 0.
 */
package com.evvolor.pronetcut.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

public class EventVpnFirewall implements Parcelable {

	public EventVpnFirewall() {
	}

	public boolean enabled;
	public int state;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(enabled ? (byte) 1 : (byte) 0);
		dest.writeInt(state);
	}

	protected EventVpnFirewall(Parcel in) {
		enabled = in.readByte() != 0;
		state = in.readInt();
	}

	public static final Creator<EventVpnFirewall> CREATOR = new Creator<EventVpnFirewall>() {
		@Override
		public EventVpnFirewall createFromParcel(Parcel in) {
			return new EventVpnFirewall(in);
		}

		@Override
		public EventVpnFirewall[] newArray(int size) {
			return new EventVpnFirewall[size];
		}
	};

}
