package com.evvolor.pronetcut.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * Outcome of a one-tap boost: the speed improvement in percent, the number of apps stopped and
 * their TCP connections; all zero when the boost was throttled. Parceled as three ints in that
 * order.
 */
public class EventNormalBoostResult implements Parcelable {

	public EventNormalBoostResult(int percent, int appSize, int connectSize) {
		this.percent = percent;
		this.appSize = appSize;
		this.connectSize = connectSize;
	}

	/**
	 * Reads must mirror writeToParcel's order exactly.
	 */
	protected EventNormalBoostResult(Parcel in) {
		percent = in.readInt();
		appSize = in.readInt();
		connectSize = in.readInt();
	}

	public static final Creator<EventNormalBoostResult> CREATOR = new Creator<EventNormalBoostResult>() {
		@Override
		public EventNormalBoostResult createFromParcel(Parcel in) {
			return new EventNormalBoostResult(in);
		}

		@Override
		public EventNormalBoostResult[] newArray(int size) {
			return new EventNormalBoostResult[size];
		}
	};

	public int percent;
	public int appSize;
	public int connectSize;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(percent);
		dest.writeInt(appSize);
		dest.writeInt(connectSize);
	}

}
