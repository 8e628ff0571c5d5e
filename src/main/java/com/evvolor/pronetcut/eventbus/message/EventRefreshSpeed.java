package com.evvolor.pronetcut.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * Device-wide receive and send rates in bytes per second; (0, 0) when sampling stops. Parceled as
 * download, then upload.
 */
public class EventRefreshSpeed implements Parcelable {

	public EventRefreshSpeed(long downloadSpeed, long uploadSpeed) {
		this.downloadSpeed = downloadSpeed;
		this.uploadSpeed = uploadSpeed;
	}

	/**
	 * Reads must mirror writeToParcel's order exactly.
	 */
	protected EventRefreshSpeed(Parcel in) {
		downloadSpeed = in.readLong();
		uploadSpeed = in.readLong();
	}

	public static final Creator<EventRefreshSpeed> CREATOR = new Creator<EventRefreshSpeed>() {
		@Override
		public EventRefreshSpeed createFromParcel(Parcel in) {
			return new EventRefreshSpeed(in);
		}

		@Override
		public EventRefreshSpeed[] newArray(int size) {
			return new EventRefreshSpeed[size];
		}
	};

	public long downloadSpeed;
	public long uploadSpeed;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(downloadSpeed);
		dest.writeLong(uploadSpeed);
	}

}
