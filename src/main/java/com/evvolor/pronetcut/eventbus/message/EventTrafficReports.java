/*
 * Parcelable flag for turning traffic reports on or off, plus a nested result type. The result
 * carries a completion flag, upload, download and total byte counts, and a list of
 * TrafficRankInfo. Parcel data is positional, so each Parcel constructor must read fields in
 * exactly the order writeToParcel writes them. The outer type writes one byte. The result writes a
 * byte, three longs, then the typed list.
 */
package com.evvolor.pronetcut.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvolor.pronetcut.domain.TrafficRankInfo;

import java.util.List;


public class EventTrafficReports implements Parcelable {

	public static class EventTrafficReportsResult implements Parcelable {

		protected EventTrafficReportsResult(Parcel in) {
			// Booleans travel as a byte, 1 for true and 0 for false, and any nonzero byte reads
			// back as true.
			complete = in.readByte() != 0;
			uploadBytes = in.readLong();
			downloadBytes = in.readLong();
			totalBytes = in.readLong();
			// Each element is rebuilt through TrafficRankInfo.CREATOR. A list written as null by
			// writeTypedList comes back null.
			rankList = in.createTypedArrayList(TrafficRankInfo.CREATOR);
		}

		public static final Creator<EventTrafficReportsResult> CREATOR = new Creator<EventTrafficReportsResult>() {
			@Override
			public EventTrafficReportsResult createFromParcel(Parcel in) {
				return new EventTrafficReportsResult(in);
			}

			@Override
			public EventTrafficReportsResult[] newArray(int size) {
				return new EventTrafficReportsResult[size];
			}
		};

		public EventTrafficReportsResult() {
		}

		/**
		 * Leaves complete false and all three byte counts at zero.
		 */
		public EventTrafficReportsResult(List<TrafficRankInfo> rankList) {
			this.rankList = rankList;
		}

		private List<TrafficRankInfo> rankList;

		public boolean complete;

		public long uploadBytes = 0;
		public long downloadBytes = 0;
		public long totalBytes = 0;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeByte((byte) (complete ? 1 : 0));
			dest.writeLong(uploadBytes);
			dest.writeLong(downloadBytes);
			dest.writeLong(totalBytes);
			// Must stay the last write to match the read order in the Parcel constructor above.
			dest.writeTypedList(rankList);
		}

	}

	public EventTrafficReports(boolean enabled) {
		this.enabled = enabled;
	}

	protected EventTrafficReports(Parcel in) {
		enabled = in.readByte() != 0;
	}

	public static final Creator<EventTrafficReports> CREATOR = new Creator<EventTrafficReports>() {
		@Override
		public EventTrafficReports createFromParcel(Parcel in) {
			return new EventTrafficReports(in);
		}

		@Override
		public EventTrafficReports[] newArray(int size) {
			return new EventTrafficReports[size];
		}
	};

	public boolean enabled;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (enabled ? 1 : 0));
	}

}
