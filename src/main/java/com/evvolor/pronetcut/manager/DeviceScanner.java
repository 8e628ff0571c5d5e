package com.evvolor.pronetcut.manager;

import android.app.Service;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evvolor.pronetcut.database.DeviceDatabase;
import com.evvolor.pronetcut.eventbus.message.EventNetworkStateChanged;
import com.evvolor.pronetcut.eventbus.message.EventPong;
import com.evvolor.pronetcut.eventbus.message.EventScanWifiDeviceUpdate;
import com.evvolor.pronetcut.eventbus.message.EventScanWifiDeviceUpdate.DeviceInfo;
import com.evvolor.pronetcut.eventbus.message.EventScanWifiDeviceUpdateNew;
import com.evvolor.pronetcut.eventbus.message.EventSendMessage;
import com.evvolor.pronetcut.utils.FileUtils;
import com.evvolor.pronetcut.utils.LogUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;

import de.greenrobot.event.EventBus;

/**
 * Finds the devices on the connected Wi-Fi network, inside WifiRemoteService. A scan sends one
 * small UDP packet to port 137 of every other address of the device's own /24 subnet, 15 ms
 * apart, so the system resolves them, then reads the resolved entries of /proc/net/arp. Each
 * device, this one included as "My Device", goes to DeviceInfoQuerier for its names, vendor and
 * category, which also saves it under the network's SSID.
 *
 * Results are posted sticky to both processes as EventScanWifiDeviceUpdate: when the addresses are
 * known and after each lookup with the device count, and once all lookups ended (or after 20 s)
 * with deviceCount -1 to mark the final list. The final list is followed by a sticky local
 * EventScanWifiDeviceUpdateNew with the network's unread new-device and blacklisted-device
 * records.
 *
 * A scan starts on connecting to a network, and again on the repeating alarm (EventPong) once 30
 * minutes have passed, while the screen is on.
 */
public final class DeviceScanner implements DeviceInfoQuerier.QueryListener {

	private static final String TAG = "DeviceScanner";

	private static final long PROBE_INTERVAL = 15L;
	private static final long ARP_SETTLE_TIME = 1500L;
	private static final long QUERY_TIMEOUT = 20000L;
	private static final long RESCAN_INTERVAL = 30 * 60 * 1000L;

	/**
	 * The name DeviceInfoQuerier.deviceClassify files as this device (category 1).
	 */
	private static final String MY_DEVICE = "My Device";

	/**
	 * What WifiInfo.getMacAddress answers when the real address is hidden.
	 */
	private static final String HIDDEN_MAC = "02:00:00:00:00:00";

	private Service service;
	private WifiManager wifiManager;
	private Handler handler;
	private DeviceInfoQuerier querier;

	private Thread scanThread;
	/**
	 * Raised for every scan started or cancelled, so results of an older scan are dropped.
	 */
	private int scanId = 0;
	private String ssid;
	private List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
	private final Set<String> pendingMacs = new HashSet<String>();
	private boolean finished = true;
	private long lastScanTime = 0L;
	private String lastNetwork;

	private final Runnable queryTimeout = new Runnable() {
		@Override
		public void run() {
			if (!finished) {
				LogUtils.d(TAG, "lookups timed out, " + pendingMacs.size() + " left");
				finishScan();
			}
		}
	};

	public void onCreate(Service service) {
		this.service = service;
		wifiManager = (WifiManager) service.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		handler = new Handler(Looper.getMainLooper());
		// Built here on the main thread, so its results arrive on the main thread too.
		querier = new DeviceInfoQuerier(service.getApplicationContext());
		querier.setOnDevicesQueryListener(this);
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		if (isWifiConnected())
			startScan();
	}

	public void onDestroy() {
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
		cancelScan();
		if (querier != null)
			querier.shutdown();
	}

	/**
	 * Connecting to a network other than the last one scanned starts a scan; a disconnect stops
	 * the running one.
	 */
	public void onEventMainThread(EventNetworkStateChanged event) {
		NetworkInfo info = event.intent == null ? null : (NetworkInfo) event.intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		if (info == null)
			return;
		if (info.isConnected()) {
			String network = currentNetwork();
			if (network != null && (!network.equals(lastNetwork) || System.currentTimeMillis() - lastScanTime >= RESCAN_INTERVAL))
				startScan();
		} else if (info.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
			cancelScan();
			lastNetwork = null;
		}
	}

	public void onEventMainThread(EventPong event) {
		if (System.currentTimeMillis() - lastScanTime >= RESCAN_INTERVAL && isWifiConnected()
				&& !ScreenLockManager.isScreenOff(service))
			startScan();
	}

	@Override
	public void onDeviceQueryFinish(DeviceInfo info) {
		if (finished || info == null || !pendingMacs.remove(info.mac))
			return;
		// The querier fills in the object it was given; a result for an object of an earlier
		// scan is copied onto this scan's entry for the same device.
		for (DeviceInfo device : devices) {
			if (device != info && info.mac.equals(device.mac)) {
				device.customName = info.customName;
				device.nickname = info.nickname;
				device.hostname = info.hostname;
				device.vendor = info.vendor;
				device.category = info.category;
			}
		}
		postDevices(devices.size());
		if (pendingMacs.isEmpty())
			finishScan();
	}

	private boolean isWifiConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * SSID and BSSID of the current network, or null when it has no address yet.
	 */
	private String currentNetwork() {
		WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
		if (wifiInfo == null || wifiInfo.getIpAddress() == 0)
			return null;
		return rawSsid(wifiInfo) + "/" + wifiInfo.getBSSID();
	}

	/**
	 * The SSID as WifiInfo gives it (quoted), the form the tools bar and the device database use;
	 * "" when it is hidden.
	 */
	private static String rawSsid(WifiInfo wifiInfo) {
		String ssid = wifiInfo.getSSID();
		return ssid == null || ssid.equals("<unknown ssid>") ? "" : ssid;
	}

	private void startScan() {
		cancelScan();
		WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
		if (wifiInfo == null || wifiInfo.getIpAddress() == 0)
			return;
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		final int id = scanId;
		final int ipAddress = wifiInfo.getIpAddress();
		final String scanSsid = rawSsid(wifiInfo);
		final String gatewayIp = dhcpInfo != null && dhcpInfo.gateway != 0 ? intToIp(dhcpInfo.gateway) : null;
		final String wifiMac = wifiInfo.getMacAddress();
		lastScanTime = System.currentTimeMillis();
		lastNetwork = currentNetwork();
		LogUtils.d(TAG, "scan " + scanSsid + " from " + intToIp(ipAddress));
		scanThread = new Thread("DeviceScanner") {
			@Override
			public void run() {
				final List<DeviceInfo> found = scanSubnet(ipAddress, wifiMac);
				if (found == null)
					return;
				handler.post(new Runnable() {
					@Override
					public void run() {
						onScanResult(id, scanSsid, gatewayIp, found);
					}
				});
			}
		};
		scanThread.start();
	}

	private void cancelScan() {
		scanId++;
		if (scanThread != null) {
			scanThread.interrupt();
			scanThread = null;
		}
		if (handler != null)
			handler.removeCallbacks(queryTimeout);
		finished = true;
		pendingMacs.clear();
	}

	private void onScanResult(int id, String scanSsid, String gatewayIp, List<DeviceInfo> found) {
		if (id != scanId)
			return;
		scanThread = null;
		ssid = scanSsid;
		devices = found;
		finished = false;
		pendingMacs.clear();
		for (DeviceInfo device : found) {
			if (!TextUtils.isEmpty(device.mac) && !TextUtils.isEmpty(device.ip))
				pendingMacs.add(device.mac);
		}
		postDevices(found.size());
		if (pendingMacs.isEmpty()) {
			finishScan();
			return;
		}
		for (DeviceInfo device : found)
			querier.addQuery(device, scanSsid, gatewayIp);
		handler.postDelayed(queryTimeout, QUERY_TIMEOUT);
	}

	private void finishScan() {
		finished = true;
		pendingMacs.clear();
		handler.removeCallbacks(queryTimeout);
		postDevices(-1);
		final Context context = service.getApplicationContext();
		final String scanSsid = ssid;
		new Thread() {
			@Override
			public void run() {
				try {
					DeviceDatabase database = DeviceDatabase.getInstance(context);
					EventScanWifiDeviceUpdateNew event = new EventScanWifiDeviceUpdateNew();
					event.ssid = scanSsid;
					event.newDeviceCount = database.getProtectRecordUnreadCount(scanSsid, 1);
					event.blackDeviceCount = database.getProtectRecordUnreadCount(scanSsid, 2);
					EventBus.getDefault().postSticky(event);
				} catch (Exception e) {
					LogUtils.e(TAG, "protect records: " + e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * Posts copies of the current list, so later lookups do not change what was sent.
	 */
	private void postDevices(int deviceCount) {
		List<DeviceInfo> copies = new ArrayList<DeviceInfo>(devices.size());
		for (DeviceInfo device : devices) {
			DeviceInfo copy = new DeviceInfo();
			copy.mac = device.mac;
			copy.ip = device.ip;
			copy.customName = device.customName;
			copy.nickname = device.nickname;
			copy.hostname = device.hostname;
			copy.vendor = device.vendor;
			copy.category = device.category;
			copies.add(copy);
		}
		EventScanWifiDeviceUpdate event = new EventScanWifiDeviceUpdate();
		event.devices = copies;
		event.deviceCount = deviceCount;
		EventSendMessage.postRemoteAndLoal(event, true);
	}

	/**
	 * Runs on the scan thread. Returns this device followed by the resolved neighbours of its /24
	 * subnet, or null when interrupted.
	 */
	private static List<DeviceInfo> scanSubnet(int ipAddress, String wifiMac) {
		String ownIp = intToIp(ipAddress);
		String prefix = ownIp.substring(0, ownIp.lastIndexOf('.') + 1);
		int ownHost = (ipAddress >>> 24) & 0xFF;
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			byte[] probe = new byte[32];
			for (int host = 1; host < 255; host++) {
				if (host == ownHost)
					continue;
				try {
					socket.send(new DatagramPacket(probe, probe.length, InetAddress.getByName(prefix + host), 137));
				} catch (IOException e) {
					// an unreachable address still gets its ARP request
				}
				Thread.sleep(PROBE_INTERVAL);
			}
			Thread.sleep(ARP_SETTLE_TIME);
		} catch (InterruptedException e) {
			return null;
		} catch (IOException e) {
			LogUtils.e(TAG, "probe socket: " + e.getMessage());
		} finally {
			if (socket != null)
				socket.close();
		}

		List<DeviceInfo> found = new ArrayList<DeviceInfo>();
		DeviceInfo self = new DeviceInfo();
		self.ip = ownIp;
		self.mac = ownMac(ownIp, wifiMac);
		self.customName = MY_DEVICE;
		found.add(self);

		Set<String> macs = new HashSet<String>();
		macs.add(self.mac);
		try {
			Scanner scanner = new Scanner(new String(FileUtils.readFile("/proc/net/arp")));
			while (scanner.hasNextLine()) {
				// IP address, HW type, Flags, HW address, Mask, Device; flags 0x2 is a resolved entry.
				String[] fields = scanner.nextLine().trim().split("\\s+");
				if (fields.length < 4 || !"0x2".equals(fields[2]))
					continue;
				String ip = fields[0];
				String mac = fields[3].toLowerCase(Locale.ENGLISH);
				if (!ip.startsWith(prefix) || ip.equals(ownIp) || mac.equals("00:00:00:00:00:00") || !macs.add(mac))
					continue;
				DeviceInfo device = new DeviceInfo();
				device.ip = ip;
				device.mac = mac;
				found.add(device);
			}
		} catch (IOException e) {
			// the ARP table is not readable on newer systems; only this device is listed then
			LogUtils.e(TAG, "arp table: " + e.getMessage());
		}
		return found;
	}

	/**
	 * The Wi-Fi MAC of this device: the one WifiInfo gives, else the interface's, else the hidden
	 * placeholder.
	 */
	private static String ownMac(String ownIp, String wifiMac) {
		if (!TextUtils.isEmpty(wifiMac) && !HIDDEN_MAC.equals(wifiMac))
			return wifiMac.toLowerCase(Locale.ENGLISH);
		try {
			NetworkInterface networkInterface = NetworkInterface.getByInetAddress(InetAddress.getByName(ownIp));
			byte[] address = networkInterface == null ? null : networkInterface.getHardwareAddress();
			if (address != null && address.length == 6) {
				StringBuilder mac = new StringBuilder();
				for (byte b : address) {
					if (mac.length() > 0)
						mac.append(':');
					mac.append(String.format(Locale.ENGLISH, "%02x", b & 0xFF));
				}
				return mac.toString();
			}
		} catch (Exception e) {
			// no interface details available
		}
		return HIDDEN_MAC;
	}

	/**
	 * WifiManager gives IPv4 addresses as an int with the first byte lowest.
	 */
	private static String intToIp(int address) {
		return (address & 0xFF) + "." + ((address >>> 8) & 0xFF) + "." + ((address >>> 16) & 0xFF) + "."
				+ ((address >>> 24) & 0xFF);
	}
}
