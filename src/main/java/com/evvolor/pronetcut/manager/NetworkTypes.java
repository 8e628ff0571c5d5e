package com.evvolor.pronetcut.manager;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.evvolor.pronetcut.eventbus.message.EventConnectionTypeChanged;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URL;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * The Wi-Fi helper: connection type codes, SSID quoting, scans and saved networks through
 * WifiManager, the Wi-Fi broadcast dispatch to a WifiStateListener, and the three safety probes of
 * the Wi-Fi check (DNS hijack, ARP spoof, HTTPS interception).
 */
public final class NetworkTypes {

	/** Encryption modes, as WifiItem and createWifiInfo use them. */
	private static final int ENCRYPTION_WEP = 2;
	private static final int ENCRYPTION_WPA = 3;

	/** Encryption types, as getEncryptionType returns them to the Wi-Fi check. */
	private static final int TYPE_NONE = 0;
	private static final int TYPE_WEP = 1;
	private static final int TYPE_WPA = 2;
	private static final int TYPE_WPA2 = 3;

	/** Names resolved by checkDns; each has public addresses only. */
	private static final String[] KNOWN_HOSTS = {"www.google.com", "www.facebook.com", "www.wikipedia.org"};
	/** Page fetched by checkHttpsHook. */
	private static final String HTTPS_PROBE_URL = "https://www.google.com/";
	private static final int PROBE_TIMEOUT_MS = 5000;

	private final Context context;
	private final WifiManager wifiManager;
	private WifiStateListener listener;

	/**
	 * Callbacks for the Wi-Fi broadcasts handed to handleEvent, called on the thread that calls
	 * handleEvent.
	 */
	public interface WifiStateListener {
		void onScanning();

		void onScanResultAvailable();

		void onObtainAddress();

		void onConnected(NetworkInfo networkInfo);

		void onDisconnected();

		void onConnecting();

		void onPasswordError();

		void onEnabling();

		void onEnabled();

		void onDisabling();

		void onDisabled();

		void onUnknown();
	}

	public NetworkTypes(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * The connection type code of info, as EventConnectionTypeChanged computes it: 4096 Wi-Fi;
	 * 8193, 8194, 8196 mobile 2G, 3G, 4G; 268435457 not connected or another type; 268435458 for
	 * null (no active network).
	 */
	public static int getType(NetworkInfo info) {
		return new EventConnectionTypeChanged(info).networkType;
	}

	/**
	 * The SSID without its quotes, or "" when it is null or one of the placeholders Android reports
	 * when no SSID is known ("<unknown ssid>", "0x").
	 */
	public static String convertValidString(String ssid) {
		String plain = removeQuotedString(ssid);
		if (plain.length() == 0 || "<unknown ssid>".equals(plain) || "0x".equals(plain)) {
			return "";
		}
		return plain;
	}

	/** The string without one pair of enclosing double quotes; "" for null. */
	public static String removeQuotedString(String ssid) {
		if (ssid == null) {
			return "";
		}
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/** The string in double quotes, as WifiConfiguration.SSID holds it; kept as is when already quoted. */
	public static String convertToQuotedString(String ssid) {
		if (ssid == null) {
			return "";
		}
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid;
		}
		return "\"" + ssid + "\"";
	}

	/** Whether the two SSIDs name the same network, quotes aside; false when either is null. */
	public static boolean isSameSSID(String first, String second) {
		if (first == null || second == null) {
			return false;
		}
		return removeQuotedString(first).equals(removeQuotedString(second));
	}

	/** Whether info carries no usable SSID (null info, empty or placeholder SSID). */
	public static boolean isInvalidSSID(WifiInfo info) {
		return info == null || TextUtils.isEmpty(convertValidString(info.getSSID()));
	}

	public void setWifiStateListener(WifiStateListener listener) {
		this.listener = listener;
	}

	/**
	 * Turns a Wi-Fi broadcast into listener calls: scan results, Wi-Fi on/off states, the network
	 * state (connecting, obtaining an address, connected, disconnected, scanning) and supplicant
	 * authentication errors (a wrong password).
	 */
	@SuppressWarnings("deprecation")
	public void handleEvent(Intent intent) {
		WifiStateListener l = listener;
		if (l == null || intent == null || intent.getAction() == null) {
			return;
		}
		String action = intent.getAction();
		if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
			l.onScanResultAvailable();
		} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
			case WifiManager.WIFI_STATE_DISABLING:
				l.onDisabling();
				break;
			case WifiManager.WIFI_STATE_DISABLED:
				l.onDisabled();
				break;
			case WifiManager.WIFI_STATE_ENABLING:
				l.onEnabling();
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				l.onEnabled();
				break;
			default:
				l.onUnknown();
				break;
			}
		} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
			NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (info == null) {
				return;
			}
			switch (info.getDetailedState()) {
			case SCANNING:
				l.onScanning();
				break;
			case CONNECTING:
			case AUTHENTICATING:
				l.onConnecting();
				break;
			case OBTAINING_IPADDR:
				l.onObtainAddress();
				break;
			case CONNECTED:
				l.onConnected(info);
				break;
			case DISCONNECTED:
				l.onDisconnected();
				break;
			default:
				break;
			}
		} else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
			if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
				l.onPasswordError();
			}
		}
	}

	/** Asks for a new scan; results arrive as SCAN_RESULTS_AVAILABLE. */
	@SuppressWarnings("deprecation")
	public void startScan() {
		try {
			if (wifiManager != null) {
				wifiManager.startScan();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The current Wi-Fi connection; never null: when WifiManager has none, an empty WifiInfo (no
	 * SSID, no BSSID, supplicant state unknown).
	 */
	public WifiInfo getConnectionInfo() {
		WifiInfo info = null;
		try {
			if (wifiManager != null) {
				info = wifiManager.getConnectionInfo();
			}
		} catch (Exception e) {
		}
		if (info == null) {
			info = emptyWifiInfo();
		}
		return info;
	}

	private static WifiInfo emptyWifiInfo() {
		try {
			Constructor<WifiInfo> constructor = WifiInfo.class.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception e) {
		}
		try {
			Class<?> builder = Class.forName("android.net.wifi.WifiInfo$Builder");
			return (WifiInfo) builder.getMethod("build").invoke(builder.newInstance());
		} catch (Exception e) {
			throw new IllegalStateException("no WifiInfo available", e);
		}
	}

	/** WifiManager's state: 0 disabling, 1 disabled, 2 enabling, 3 enabled, 4 unknown. */
	public int getWifiState() {
		try {
			if (wifiManager != null) {
				return wifiManager.getWifiState();
			}
		} catch (Exception e) {
		}
		return WifiManager.WIFI_STATE_UNKNOWN;
	}

	/** The last scan results, a new list; empty when there are none. */
	public List<ScanResult> getWifiList() {
		List<ScanResult> results = null;
		try {
			if (wifiManager != null) {
				results = wifiManager.getScanResults();
			}
		} catch (Exception e) {
		}
		return results != null ? new ArrayList<ScanResult>(results) : new ArrayList<ScanResult>();
	}

	/** The saved networks, a new list; empty when there are none or they cannot be read. */
	@SuppressWarnings("deprecation")
	public List<WifiConfiguration> getConfiguration() {
		List<WifiConfiguration> configs = null;
		try {
			if (wifiManager != null) {
				configs = wifiManager.getConfiguredNetworks();
			}
		} catch (Exception e) {
		}
		return configs != null ? new ArrayList<WifiConfiguration>(configs) : new ArrayList<WifiConfiguration>();
	}

	/**
	 * A network configuration for ssid with password, for encMode 1 (open), 2 (WEP) or 3
	 * (WPA/WPA2 personal). WEP keys of 10, 26 or 58 hex digits and WPA keys of 64 hex digits are
	 * taken as raw hex; other passwords are quoted as ASCII.
	 */
	@SuppressWarnings("deprecation")
	public WifiConfiguration createWifiInfo(String ssid, String password, int encMode) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = convertToQuotedString(removeQuotedString(ssid));
		if (password == null) {
			password = "";
		}
		switch (encMode) {
		case ENCRYPTION_WEP:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			int length = password.length();
			if ((length == 10 || length == 26 || length == 58) && isHex(password)) {
				config.wepKeys[0] = password;
			} else {
				config.wepKeys[0] = convertToQuotedString(password);
			}
			config.wepTxKeyIndex = 0;
			break;
		case ENCRYPTION_WPA:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			if (password.length() == 64 && isHex(password)) {
				config.preSharedKey = password;
			} else {
				config.preSharedKey = convertToQuotedString(password);
			}
			break;
		default:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		}
		return config;
	}

	private static boolean isHex(String text) {
		for (int i = 0; i < text.length(); i++) {
			if (Character.digit(text.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Connects to config: a saved one (networkId set) is enabled as is, a new one is added first.
	 * Returns whether the connect request was accepted.
	 */
	@SuppressWarnings("deprecation")
	public boolean connectNetwork(WifiConfiguration config) {
		if (wifiManager == null || config == null) {
			return false;
		}
		try {
			int networkId = config.networkId;
			if (networkId == -1) {
				networkId = wifiManager.addNetwork(config);
			}
			if (networkId == -1) {
				return false;
			}
			boolean enabled = wifiManager.enableNetwork(networkId, true);
			wifiManager.saveConfiguration();
			wifiManager.reconnect();
			return enabled;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Removes the saved configurations with config's SSID, then connects with config as a new
	 * network, so a changed password replaces the old one.
	 */
	@SuppressWarnings("deprecation")
	public boolean connectNetworkAndDeleteOldConfi(WifiConfiguration config) {
		if (config == null) {
			return false;
		}
		for (WifiConfiguration saved : getConfiguration()) {
			if (isSameSSID(saved.SSID, config.SSID) && saved.networkId != -1) {
				try {
					wifiManager.removeNetwork(saved.networkId);
				} catch (Exception e) {
				}
			}
		}
		config.networkId = -1;
		return connectNetwork(config);
	}

	/** Disconnects from config's network and disables it, so it does not reconnect by itself. */
	@SuppressWarnings("deprecation")
	public void disConnectionWifi(WifiConfiguration config) {
		if (wifiManager == null) {
			return;
		}
		try {
			if (config != null && config.networkId != -1) {
				wifiManager.disableNetwork(config.networkId);
			}
			wifiManager.disconnect();
		} catch (Exception e) {
		}
	}

	/**
	 * Forgets every saved network whose SSID equals ssid exactly (quoted and unquoted forms are
	 * different saved SSIDs). Returns whether at least one was removed.
	 */
	@SuppressWarnings("deprecation")
	public boolean deleteNetWork(String ssid) {
		if (wifiManager == null || ssid == null) {
			return false;
		}
		boolean removed = false;
		for (WifiConfiguration saved : getConfiguration()) {
			if (ssid.equals(saved.SSID)) {
				try {
					removed |= wifiManager.removeNetwork(saved.networkId);
				} catch (Exception e) {
				}
			}
		}
		if (removed) {
			saveConfiguration();
		}
		return removed;
	}

	/** Forgets config's saved network. Returns false when the system refuses (API 23+ for networks this app did not add). */
	public boolean deleteNetWork(WifiConfiguration config) {
		if (wifiManager == null || config == null || config.networkId == -1) {
			return false;
		}
		try {
			boolean removed = wifiManager.removeNetwork(config.networkId);
			if (removed) {
				saveConfiguration();
			}
			return removed;
		} catch (Exception e) {
			return false;
		}
	}

	@SuppressWarnings("deprecation")
	private void saveConfiguration() {
		try {
			wifiManager.saveConfiguration();
		} catch (Exception e) {
		}
	}

	/** Switches Wi-Fi on when it is off. */
	@SuppressWarnings("deprecation")
	public void openWifi() {
		try {
			if (wifiManager != null && !wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(true);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Saves config without connecting to it. A saved network with the same SSID is updated in place
	 * (its password replaced); otherwise config is added. Returns the network id, or -1.
	 */
	@SuppressWarnings("deprecation")
	public int addNetWorkNotConnect(WifiConfiguration config) {
		if (wifiManager == null || config == null) {
			return -1;
		}
		try {
			int networkId = -1;
			for (WifiConfiguration saved : getConfiguration()) {
				if (isSameSSID(saved.SSID, config.SSID) && saved.networkId != -1) {
					config.networkId = saved.networkId;
					networkId = wifiManager.updateNetwork(config);
					break;
				}
			}
			if (networkId == -1) {
				config.networkId = -1;
				networkId = wifiManager.addNetwork(config);
			}
			if (networkId != -1) {
				wifiManager.enableNetwork(networkId, false);
				wifiManager.saveConfiguration();
			}
			return networkId;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * The encryption of the connected Wi-Fi network: 0 open, 1 WEP, 2 WPA, 3 WPA2/WPA3, or -1 when no
	 * Wi-Fi network is connected or it cannot be told. Read from the scan result of the connected
	 * access point, otherwise from its saved configuration.
	 */
	@SuppressWarnings("deprecation")
	public int getEncryptionType() {
		WifiInfo info = getConnectionInfo();
		if (info.getSupplicantState() != SupplicantState.COMPLETED || isInvalidSSID(info)) {
			return -1;
		}
		String bssid = info.getBSSID();
		ScanResult byName = null;
		for (ScanResult result : getWifiList()) {
			if (bssid != null && bssid.equalsIgnoreCase(result.BSSID)) {
				return encryptionOf(result.capabilities);
			}
			if (byName == null && isSameSSID(result.SSID, info.getSSID())) {
				byName = result;
			}
		}
		if (byName != null) {
			return encryptionOf(byName.capabilities);
		}
		for (WifiConfiguration saved : getConfiguration()) {
			if (saved.networkId == info.getNetworkId()) {
				if (saved.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)
						|| saved.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
						|| saved.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
					return TYPE_WPA;
				}
				if (saved.wepKeys != null && saved.wepKeys[0] != null) {
					return TYPE_WEP;
				}
				return TYPE_NONE;
			}
		}
		return -1;
	}

	private static int encryptionOf(String capabilities) {
		String caps = capabilities == null ? "" : capabilities.toUpperCase(Locale.US);
		if (caps.contains("WPA2") || caps.contains("RSN") || caps.contains("SAE")) {
			return TYPE_WPA2;
		}
		if (caps.contains("WPA") || caps.contains("EAP")) {
			return TYPE_WPA;
		}
		if (caps.contains("WEP")) {
			return TYPE_WEP;
		}
		return TYPE_NONE;
	}

	/**
	 * DNS check: resolves well-known names and returns true when the answers look genuine, false
	 * on signs of a hijacking resolver: an answer in a private, loopback, link-local, carrier-NAT,
	 * unspecified or multicast range, or two different names answered with the very same
	 * addresses. Names that do not resolve in time prove nothing either way. Blocks for up to a
	 * few seconds per name; call off the main thread.
	 */
	public boolean checkDns() {
		Set<String> previous = null;
		for (String host : KNOWN_HOSTS) {
			InetAddress[] answers = resolve(host);
			if (answers == null || answers.length == 0) {
				continue;
			}
			Set<String> current = new HashSet<String>();
			for (InetAddress address : answers) {
				if (isBogusAnswer(address)) {
					return false;
				}
				current.add(address.getHostAddress());
			}
			if (previous != null && previous.equals(current)) {
				return false;
			}
			previous = current;
		}
		return true;
	}

	private static InetAddress[] resolve(final String host) {
		FutureTask<InetAddress[]> task = new FutureTask<InetAddress[]>(new Callable<InetAddress[]>() {
			@Override
			public InetAddress[] call() throws Exception {
				return InetAddress.getAllByName(host);
			}
		});
		Thread thread = new Thread(task, "DnsCheck");
		thread.setDaemon(true);
		thread.start();
		try {
			return task.get(PROBE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			task.cancel(true);
			return null;
		}
	}

	/** Whether a public name must never resolve to address. */
	static boolean isBogusAnswer(InetAddress address) {
		if (address.isAnyLocalAddress() || address.isLoopbackAddress() || address.isLinkLocalAddress()
				|| address.isSiteLocalAddress() || address.isMulticastAddress()) {
			return true;
		}
		byte[] raw = address.getAddress();
		if (address instanceof Inet4Address) {
			int first = raw[0] & 0xFF;
			int second = raw[1] & 0xFF;
			// 0.0.0.0/8 and the carrier-grade NAT range 100.64.0.0/10.
			return first == 0 || (first == 100 && (second & 0xC0) == 64);
		}
		if (address instanceof Inet6Address) {
			// Unique local addresses, fc00::/7.
			return (raw[0] & 0xFE) == 0xFC;
		}
		return false;
	}

	/**
	 * ARP check: returns true when an ARP spoof is seen, that is when the gateway's MAC address in
	 * the ARP table (/proc/net/arp) is also the MAC of another IP address. False when the table or
	 * the gateway cannot be read.
	 */
	@SuppressWarnings("deprecation")
	public boolean checkArp() {
		String gateway = null;
		try {
			DhcpInfo dhcp = wifiManager != null ? wifiManager.getDhcpInfo() : null;
			if (dhcp != null && dhcp.gateway != 0) {
				int g = dhcp.gateway;
				// DhcpInfo holds the address with its first octet in the low byte.
				gateway = (g & 0xFF) + "." + ((g >> 8) & 0xFF) + "." + ((g >> 16) & 0xFF) + "." + ((g >>> 24) & 0xFF);
			}
		} catch (Exception e) {
		}
		if (gateway == null) {
			return false;
		}
		try {
			return isArpSpoofed(readArpTable(), gateway);
		} catch (IOException e) {
			return false;
		}
	}

	private static String readArpTable() throws IOException {
		StringBuilder text = new StringBuilder();
		BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				text.append(line).append('\n');
			}
		} finally {
			reader.close();
		}
		return text.toString();
	}

	/**
	 * Whether, in the text of /proc/net/arp ("IP address HW type Flags HW address Mask Device"),
	 * the complete entry of gatewayIp has a MAC that another IP's complete entry shares.
	 */
	static boolean isArpSpoofed(String arpTable, String gatewayIp) {
		Map<String, String> macByIp = new HashMap<String, String>();
		try {
			BufferedReader reader = new BufferedReader(new StringReader(arpTable));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.trim().split("\\s+");
				if (fields.length < 4 || !fields[0].matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
					continue;
				}
				String mac = fields[3].toLowerCase(Locale.US);
				// Flags 0x0 is an incomplete entry; an all-zero MAC is unresolved.
				if ("0x0".equals(fields[2]) || "00:00:00:00:00:00".equals(mac)) {
					continue;
				}
				macByIp.put(fields[0], mac);
			}
		} catch (IOException e) {
			return false;
		}
		String gatewayMac = macByIp.get(gatewayIp);
		if (gatewayMac == null) {
			return false;
		}
		for (Map.Entry<String, String> entry : macByIp.entrySet()) {
			if (!entry.getKey().equals(gatewayIp) && gatewayMac.equals(entry.getValue())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * HTTPS check: returns true when an HTTPS connection is intercepted, that is when the server's
	 * certificate chain does not validate against the system's trusted CAs or does not match the
	 * host name. Other failures (no network, timeouts) count as not intercepted. Blocks for up to
	 * a few seconds; call off the main thread.
	 */
	public boolean checkHttpsHook() {
		HttpsURLConnection connection = null;
		try {
			connection = (HttpsURLConnection) new URL(HTTPS_PROBE_URL).openConnection();
			connection.setConnectTimeout(PROBE_TIMEOUT_MS);
			connection.setReadTimeout(PROBE_TIMEOUT_MS);
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(false);
			connection.connect();
			return false;
		} catch (SSLPeerUnverifiedException e) {
			return true;
		} catch (SSLHandshakeException e) {
			return causedByCertificate(e);
		} catch (Exception e) {
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static boolean causedByCertificate(Throwable error) {
		for (Throwable t = error; t != null; t = t.getCause()) {
			if (t instanceof CertificateException) {
				return true;
			}
		}
		return false;
	}
}
