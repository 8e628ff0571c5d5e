/*
 * Parcelable event telling whether Wi-Fi scanning should run at high frequency. The flag is
 * private, read through isHighFrequencyScanWifi, and sent as one byte, 1 for true and 0 for false.
 */
package com.evvolor.pronetcut.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;


public class EventWifiScanMode implements Parcelable {

	protected EventWifiScanMode(Parcel in) {
		highFrequency = in.readByte() != 0;
	}

	public static final Creator<EventWifiScanMode> CREATOR = new Creator<EventWifiScanMode>() {
		@Override
		public EventWifiScanMode createFromParcel(Parcel in) {
			return new EventWifiScanMode(in);
		}

		@Override
		public EventWifiScanMode[] newArray(int size) {
			return new EventWifiScanMode[size];
		}
	};

	/**
	 * The Parcel constructor overwrites this default with the byte it reads.
	 */
	private boolean highFrequency = false;

	public EventWifiScanMode(boolean highFrequency) {
		this.highFrequency = highFrequency;
	}

	public boolean isHighFrequencyScanWifi() {
		return this.highFrequency;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (highFrequency ? 1 : 0));
	}

}
