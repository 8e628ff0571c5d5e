package com.evvolor.pronetcut.eventbus.message;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;


/**
 * Devices found on the current Wi-Fi network, posted sticky. A negative deviceCount marks the
 * final result of a scan. devices is null when no list is available. Parceled as deviceCount, then
 * the devices as a typed list.
 */
public class EventScanWifiDeviceUpdate implements Parcelable {

	/**
	 * One LAN device. Names and vendor stay null until a lookup finds them; category is the
	 * DeviceInfoQuerier.deviceClassify code. Parceled in field order.
	 */
	public static class DeviceInfo implements Parcelable {

		public DeviceInfo() {
		}

		/**
		 * Reads must mirror writeToParcel's order exactly.
		 */
		protected DeviceInfo(Parcel in) {
			mac = in.readString();
			ip = in.readString();
			customName = in.readString();
			nickname = in.readString();
			hostname = in.readString();
			vendor = in.readString();
			category = in.readInt();
		}

		public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
			@Override
			public DeviceInfo createFromParcel(Parcel in) {
				return new DeviceInfo(in);
			}

			@Override
			public DeviceInfo[] newArray(int size) {
				return new DeviceInfo[size];
			}
		};

		public String mac;
		public String ip;

		/**
		 * First NetBIOS name of the device.
		 */
		public String customName;

		/**
		 * Last NetBIOS name of the device (often its workgroup).
		 */
		public String nickname;

		/**
		 * Reverse DNS name; null when the lookup only gives back the IP.
		 */
		public String hostname;

		public String vendor;
		public int category;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(mac);
			dest.writeString(ip);
			dest.writeString(customName);
			dest.writeString(nickname);
			dest.writeString(hostname);
			dest.writeString(vendor);
			dest.writeInt(category);
		}

	}

	public EventScanWifiDeviceUpdate() {
	}

	/**
	 * Reads must mirror writeToParcel's order exactly.
	 */
	protected EventScanWifiDeviceUpdate(Parcel in) {
		deviceCount = in.readInt();
		devices = in.createTypedArrayList(DeviceInfo.CREATOR);
	}

	public static final Creator<EventScanWifiDeviceUpdate> CREATOR = new Creator<EventScanWifiDeviceUpdate>() {
		@Override
		public EventScanWifiDeviceUpdate createFromParcel(Parcel in) {
			return new EventScanWifiDeviceUpdate(in);
		}

		@Override
		public EventScanWifiDeviceUpdate[] newArray(int size) {
			return new EventScanWifiDeviceUpdate[size];
		}
	};

	public List<DeviceInfo> devices;

	public int deviceCount;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(deviceCount);
		dest.writeTypedList(devices);
	}

}
