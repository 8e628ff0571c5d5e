package com.evvolor.pronetcut.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * Shows or hides the red dot of one module: type 1001 is network boost, 1002 the firewall. Parceled
 * as the int type, then one byte for visible.
 */
public class EventRedPointChange implements Parcelable {

	public EventRedPointChange(int type, boolean visible) {
		this.type = type;
		this.visible = visible;
	}

	/**
	 * Reads must mirror writeToParcel's order exactly.
	 */
	protected EventRedPointChange(Parcel in) {
		type = in.readInt();
		visible = in.readByte() != 0;
	}

	public static final Creator<EventRedPointChange> CREATOR = new Creator<EventRedPointChange>() {
		@Override
		public EventRedPointChange createFromParcel(Parcel in) {
			return new EventRedPointChange(in);
		}

		@Override
		public EventRedPointChange[] newArray(int size) {
			return new EventRedPointChange[size];
		}
	};

	public int type;
	public boolean visible;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeByte((byte) (visible ? 1 : 0));
	}

}
