package com.evvolor.pronetcut.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * Asks the remote news service for the article list of a country and language. The answer is an
 * EventHubiiListResponse carrying the same requestCode. Parceled as country, language, then
 * requestCode.
 */
public class EventHubiiRequest implements Parcelable {

	public static EventHubiiRequest createListRequest(String country, String language, int requestCode) {
		EventHubiiRequest request = new EventHubiiRequest();
		request.country = country;
		request.language = language;
		request.requestCode = requestCode;
		return request;
	}

	private EventHubiiRequest() {
	}

	/**
	 * Reads must mirror writeToParcel's order exactly.
	 */
	protected EventHubiiRequest(Parcel in) {
		country = in.readString();
		language = in.readString();
		requestCode = in.readInt();
	}

	public static final Creator<EventHubiiRequest> CREATOR = new Creator<EventHubiiRequest>() {
		@Override
		public EventHubiiRequest createFromParcel(Parcel in) {
			return new EventHubiiRequest(in);
		}

		@Override
		public EventHubiiRequest[] newArray(int size) {
			return new EventHubiiRequest[size];
		}
	};

	public String country;
	public String language;
	public int requestCode;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(country);
		dest.writeString(language);
		dest.writeInt(requestCode);
	}

}
