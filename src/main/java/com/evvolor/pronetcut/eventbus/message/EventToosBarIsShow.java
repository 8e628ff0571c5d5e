package com.evvolor.pronetcut.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * Type 0 shows (state true) or removes the tools bar notification; types 1 and 2 cancel the push
 * notification with that id. Parceled as the int type, then one byte for state.
 */
public class EventToosBarIsShow implements Parcelable {

	public EventToosBarIsShow(int type, boolean state) {
		this.type = type;
		this.state = state;
	}

	/**
	 * Reads must mirror writeToParcel's order exactly.
	 */
	protected EventToosBarIsShow(Parcel in) {
		type = in.readInt();
		state = in.readByte() != 0;
	}

	public static final Creator<EventToosBarIsShow> CREATOR = new Creator<EventToosBarIsShow>() {
		@Override
		public EventToosBarIsShow createFromParcel(Parcel in) {
			return new EventToosBarIsShow(in);
		}

		@Override
		public EventToosBarIsShow[] newArray(int size) {
			return new EventToosBarIsShow[size];
		}
	};

	private int type;
	private boolean state;

	public int getType() {
		return type;
	}

	public boolean isState() {
		return state;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeByte((byte) (state ? 1 : 0));
	}

}
