package com.evvolor.pronetcut.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * Tells the remote service whether any app screen is resumed; foreground is parceled as one byte.
 */
public class EventForeground implements Parcelable {

	public EventForeground(boolean foreground) {
		this.foreground = foreground;
	}

	protected EventForeground(Parcel in) {
		foreground = in.readByte() != 0;
	}

	public static final Creator<EventForeground> CREATOR = new Creator<EventForeground>() {
		@Override
		public EventForeground createFromParcel(Parcel in) {
			return new EventForeground(in);
		}

		@Override
		public EventForeground[] newArray(int size) {
			return new EventForeground[size];
		}
	};

	public boolean foreground;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (foreground ? 1 : 0));
	}

}
