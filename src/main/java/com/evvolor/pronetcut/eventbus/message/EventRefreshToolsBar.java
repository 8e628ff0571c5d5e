package com.evvolor.pronetcut.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * Asks the tools bar to redraw in the given language code; the code is parceled as one string.
 */
public class EventRefreshToolsBar implements Parcelable {

	public EventRefreshToolsBar(String language) {
		this.language = language;
	}

	protected EventRefreshToolsBar(Parcel in) {
		language = in.readString();
	}

	public static final Creator<EventRefreshToolsBar> CREATOR = new Creator<EventRefreshToolsBar>() {
		@Override
		public EventRefreshToolsBar createFromParcel(Parcel in) {
			return new EventRefreshToolsBar(in);
		}

		@Override
		public EventRefreshToolsBar[] newArray(int size) {
			return new EventRefreshToolsBar[size];
		}
	};

	private String language;

	public String getLanguage() {
		return language;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(language);
	}

}
