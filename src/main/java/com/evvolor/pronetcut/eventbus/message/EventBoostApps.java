package com.evvolor.pronetcut.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;


/**
 * Package names of the apps a boost has just stopped, parceled as a string list.
 */
public class EventBoostApps implements Parcelable {

	public EventBoostApps(List<String> packageNames) {
		this.packageNames = packageNames;
	}

	protected EventBoostApps(Parcel in) {
		packageNames = in.createStringArrayList();
	}

	public static final Creator<EventBoostApps> CREATOR = new Creator<EventBoostApps>() {
		@Override
		public EventBoostApps createFromParcel(Parcel in) {
			return new EventBoostApps(in);
		}

		@Override
		public EventBoostApps[] newArray(int size) {
			return new EventBoostApps[size];
		}
	};

	public List<String> packageNames;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(packageNames);
	}

}
