package com.evvolor.pronetcut.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * Asks the remote service for a one-tap boost; the answer is an EventNormalBoostResult. Marker
 * event with no fields; the parcel body is empty on both sides.
 */
public class EventNormalBoost implements Parcelable {

	public EventNormalBoost() {
	}

	protected EventNormalBoost(Parcel in) {
	}

	public static final Creator<EventNormalBoost> CREATOR = new Creator<EventNormalBoost>() {
		@Override
		public EventNormalBoost createFromParcel(Parcel in) {
			return new EventNormalBoost(in);
		}

		@Override
		public EventNormalBoost[] newArray(int size) {
			return new EventNormalBoost[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

}
