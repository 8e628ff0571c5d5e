/*
 * Parcelable marker event with no fields. writeToParcel writes nothing and the Parcel constructor
 * reads nothing, so a received instance only signals that the event happened.
 */
package com.evvolor.pronetcut.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;


public class EventWeakerSignal implements Parcelable {

	protected EventWeakerSignal(Parcel in) {
	}

	public static final Creator<EventWeakerSignal> CREATOR = new Creator<EventWeakerSignal>() {
		@Override
		public EventWeakerSignal createFromParcel(Parcel in) {
			return new EventWeakerSignal(in);
		}

		@Override
		public EventWeakerSignal[] newArray(int size) {
			return new EventWeakerSignal[size];
		}
	};

	public EventWeakerSignal() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

}
