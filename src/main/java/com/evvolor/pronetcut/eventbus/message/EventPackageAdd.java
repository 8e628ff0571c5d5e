package com.evvolor.pronetcut.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * A package was installed; its name, without the "package:" scheme, is parceled as one string.
 */
public class EventPackageAdd implements Parcelable {

	public EventPackageAdd(String packageName) {
		this.packageName = packageName;
	}

	protected EventPackageAdd(Parcel in) {
		packageName = in.readString();
	}

	public static final Creator<EventPackageAdd> CREATOR = new Creator<EventPackageAdd>() {
		@Override
		public EventPackageAdd createFromParcel(Parcel in) {
			return new EventPackageAdd(in);
		}

		@Override
		public EventPackageAdd[] newArray(int size) {
			return new EventPackageAdd[size];
		}
	};

	public String packageName;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
	}

}
