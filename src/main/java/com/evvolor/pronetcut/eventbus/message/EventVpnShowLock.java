/*
 * Parcelable event carrying whether a lock view is shown or hidden. The state travels as a single
 * int that writeToParcel writes and the Parcel constructor reads back.
 */
package com.evvolor.pronetcut.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

public class EventVpnShowLock implements Parcelable {

	/**
	 * Starts at STATE_HIDE, though both constructors overwrite it.
	 */
	public int state = STATE_HIDE;

	/**
	 * Named values for state: 1 means show and 0 means hide.
	 */
	public static int STATE_SHOW = 1;
	public static int STATE_HIDE = 0;

	public EventVpnShowLock(int state) {
		this.state = state;
	}

	protected EventVpnShowLock(Parcel in) {
		state = in.readInt();
	}

	public static final Creator<EventVpnShowLock> CREATOR = new Creator<EventVpnShowLock>() {
		@Override
		public EventVpnShowLock createFromParcel(Parcel in) {
			return new EventVpnShowLock(in);
		}

		@Override
		public EventVpnShowLock[] newArray(int size) {
			return new EventVpnShowLock[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(state);
	}
}
