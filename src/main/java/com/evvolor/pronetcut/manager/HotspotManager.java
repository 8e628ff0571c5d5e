package com.evvolor.pronetcut.manager;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * The portable Wi-Fi hotspot, through WifiManager's hidden isWifiApEnabled,
 * getWifiApConfiguration and setWifiApEnabled. Where the platform lacks them or refuses the
 * call, every method fails safe: the hotspot reads as off, no configuration, and open/close
 * report failure.
 */
public final class HotspotManager {

	/** WifiConfiguration.KeyMgmt.WPA2_PSK, hidden in the SDK. */
	private static final int KEY_MGMT_WPA2_PSK = 4;

	private final WifiManager wifiManager;

	public HotspotManager(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	}

	/** Whether the hotspot is on; false when it cannot be read. */
	public boolean isWifiApEnabled() {
		Object result = invoke("isWifiApEnabled", new Class<?>[0]);
		return result instanceof Boolean && (Boolean) result;
	}

	/** The hotspot's saved configuration (SSID, preSharedKey), or null when it cannot be read. */
	public WifiConfiguration getWifiApConfiguration() {
		Object result = invoke("getWifiApConfiguration", new Class<?>[0]);
		return result instanceof WifiConfiguration ? (WifiConfiguration) result : null;
	}

	/**
	 * Starts the hotspot as ssid, WPA2-protected with password when passwordEnabled, open
	 * otherwise. Wi-Fi is switched off first, as the two cannot run together. Returns whether the
	 * platform accepted the request.
	 */
	@SuppressWarnings("deprecation")
	public boolean openWifiAp(String ssid, String password, boolean passwordEnabled) {
		if (wifiManager == null) {
			return false;
		}
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = ssid;
		if (passwordEnabled) {
			config.allowedKeyManagement.set(KEY_MGMT_WPA2_PSK);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.preSharedKey = password;
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		try {
			if (wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(false);
			}
		} catch (Exception e) {
		}
		Object result = invoke("setWifiApEnabled", new Class<?>[]{WifiConfiguration.class, boolean.class}, config, true);
		return result instanceof Boolean && (Boolean) result;
	}

	/** Stops the hotspot. Returns true when it is off afterwards (also when it was not on). */
	public boolean closeWifiAp() {
		if (!isWifiApEnabled()) {
			return true;
		}
		Object result = invoke("setWifiApEnabled", new Class<?>[]{WifiConfiguration.class, boolean.class}, null, false);
		return result instanceof Boolean && (Boolean) result;
	}

	private Object invoke(String name, Class<?>[] types, Object... args) {
		if (wifiManager == null) {
			return null;
		}
		try {
			Method method = wifiManager.getClass().getMethod(name, types);
			method.setAccessible(true);
			return method.invoke(wifiManager, args);
		} catch (Throwable e) {
			return null;
		}
	}
}
