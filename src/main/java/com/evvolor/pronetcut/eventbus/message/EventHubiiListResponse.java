package com.evvolor.pronetcut.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvolor.pronetcut.beans.HubiiArticle;

import java.util.List;


/**
 * Answer to the EventHubiiRequest with the same requestCode. Parceled as requestCode, one byte for
 * success, then the articles as a typed list; a null list arrives as null.
 */
public class EventHubiiListResponse implements Parcelable {

	public EventHubiiListResponse() {
	}

	/**
	 * Reads must mirror writeToParcel's order exactly.
	 */
	protected EventHubiiListResponse(Parcel in) {
		requestCode = in.readInt();
		success = in.readByte() != 0;
		articles = in.createTypedArrayList(HubiiArticle.CREATOR);
	}

	public static final Creator<EventHubiiListResponse> CREATOR = new Creator<EventHubiiListResponse>() {
		@Override
		public EventHubiiListResponse createFromParcel(Parcel in) {
			return new EventHubiiListResponse(in);
		}

		@Override
		public EventHubiiListResponse[] newArray(int size) {
			return new EventHubiiListResponse[size];
		}
	};

	public int requestCode;

	public boolean success;

	/**
	 * May be null or empty even when success is true.
	 */
	public List<HubiiArticle> articles;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(requestCode);
		dest.writeByte((byte) (success ? 1 : 0));
		dest.writeTypedList(articles);
	}

}
