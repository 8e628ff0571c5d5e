package com.evvolor.pronetcut.eventbus.message;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;


/**
 * The active connection reduced to one networkType code: 4096 Wi-Fi; 8193, 8194 and 8196 mobile
 * 2G, 3G and 4G (bit 0x2000 marks mobile); 268435457 a network that is not connected yet or is
 * neither Wi-Fi nor mobile; 268435458 no active network at all. label holds the mobile operator
 * name, "" until it is known. Parceled as the int type, then the label.
 */
public class EventConnectionTypeChanged implements Parcelable {

	private static final int TYPE_WIFI = 0x1000;
	private static final int TYPE_MOBILE = 0x2000;
	private static final int TYPE_MOBILE_2G = TYPE_MOBILE | 0x1;
	private static final int TYPE_MOBILE_3G = TYPE_MOBILE | 0x2;
	private static final int TYPE_MOBILE_4G = TYPE_MOBILE | 0x4;
	private static final int TYPE_OTHER = 0x10000001;
	private static final int TYPE_NONE = 0x10000002;

	public EventConnectionTypeChanged(NetworkInfo networkInfo) {
		networkType = typeOf(networkInfo);
	}

	/**
	 * Reads must mirror writeToParcel's order exactly; a null label comes back as "".
	 */
	protected EventConnectionTypeChanged(Parcel in) {
		networkType = in.readInt();
		label = in.readString();
		if (label == null) {
			label = "";
		}
	}

	public static final Creator<EventConnectionTypeChanged> CREATOR = new Creator<EventConnectionTypeChanged>() {
		@Override
		public EventConnectionTypeChanged createFromParcel(Parcel in) {
			return new EventConnectionTypeChanged(in);
		}

		@Override
		public EventConnectionTypeChanged[] newArray(int size) {
			return new EventConnectionTypeChanged[size];
		}
	};

	public int networkType = TYPE_NONE;

	public String label = "";

	/**
	 * True for the three mobile codes, whose 0x2000 bit is set.
	 */
	public boolean isMobile() {
		return (networkType & TYPE_MOBILE) != 0;
	}

	private static int typeOf(NetworkInfo info) {
		if (info == null) {
			return TYPE_NONE;
		}
		if (!info.isConnected()) {
			return TYPE_OTHER;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return TYPE_WIFI;
		case ConnectivityManager.TYPE_MOBILE:
		case ConnectivityManager.TYPE_MOBILE_MMS:
		case ConnectivityManager.TYPE_MOBILE_SUPL:
		case ConnectivityManager.TYPE_MOBILE_DUN:
		case ConnectivityManager.TYPE_MOBILE_HIPRI:
			return mobileTypeOf(info.getSubtype());
		default:
			return TYPE_OTHER;
		}
	}

	/**
	 * Maps a TelephonyManager NETWORK_TYPE_* subtype to its generation; 5G (NR) and IWLAN count as
	 * 4G, and an unknown subtype as 3G.
	 */
	private static int mobileTypeOf(int subtype) {
		switch (subtype) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return TYPE_MOBILE_2G;
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_IWLAN:
		case TelephonyManager.NETWORK_TYPE_NR:
			return TYPE_MOBILE_4G;
		default:
			return TYPE_MOBILE_3G;
		}
	}

	/**
	 * Equal when the type codes match; the label is not compared, so relabelling an event does not
	 * count as a connection change.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof EventConnectionTypeChanged)) {
			return false;
		}
		return networkType == ((EventConnectionTypeChanged) o).networkType;
	}

	@Override
	public int hashCode() {
		return networkType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(networkType);
		dest.writeString(label);
	}

}
