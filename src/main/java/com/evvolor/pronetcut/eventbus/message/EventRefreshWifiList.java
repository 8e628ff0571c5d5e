package com.evvolor.pronetcut.eventbus.message;

import android.net.wifi.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;


/**
 * The latest Wi-Fi scan results. The list is parceled as a typed list, so a null list arrives as
 * null.
 */
public class EventRefreshWifiList implements Parcelable {

	public EventRefreshWifiList(List<ScanResult> scanResults) {
		this.scanResults = scanResults;
	}

	protected EventRefreshWifiList(Parcel in) {
		scanResults = in.createTypedArrayList(ScanResult.CREATOR);
	}

	public static final Creator<EventRefreshWifiList> CREATOR = new Creator<EventRefreshWifiList>() {
		@Override
		public EventRefreshWifiList createFromParcel(Parcel in) {
			return new EventRefreshWifiList(in);
		}

		@Override
		public EventRefreshWifiList[] newArray(int size) {
			return new EventRefreshWifiList[size];
		}
	};

	public List<ScanResult> scanResults;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(scanResults);
	}

}
