package com.evvolor.pronetcut.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * A package was uninstalled (not replaced); its name, without the "package:" scheme, is parceled
 * as one string.
 */
public class EventPackageRemove implements Parcelable {

	public EventPackageRemove(String packageName) {
		this.packageName = packageName;
	}

	protected EventPackageRemove(Parcel in) {
		packageName = in.readString();
	}

	public static final Creator<EventPackageRemove> CREATOR = new Creator<EventPackageRemove>() {
		@Override
		public EventPackageRemove createFromParcel(Parcel in) {
			return new EventPackageRemove(in);
		}

		@Override
		public EventPackageRemove[] newArray(int size) {
			return new EventPackageRemove[size];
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
