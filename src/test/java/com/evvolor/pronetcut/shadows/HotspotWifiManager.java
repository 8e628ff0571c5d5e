package com.evvolor.pronetcut.shadows;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

/**
 * Test stand-in of the device's access-point calls, which SDK 35's WifiManager no longer has: a
 * WifiManager with the hidden setWifiApEnabled, isWifiApEnabled and getWifiApConfiguration of the
 * platforms the app targets. It keeps the AP state and configuration and, like the platform,
 * sends WIFI_AP_STATE_CHANGED with the new state (13 enabled, 11 disabled).
 */
public class HotspotWifiManager extends WifiManager {

    private final Context context;
    private WifiConfiguration config;
    private int state = 11;

    private HotspotWifiManager(Context context) {
        super(context, idleService(), Looper.getMainLooper());
        this.context = context;
    }

    /** A system side that answers every call with nothing (0, false or null). */
    private static IWifiManager idleService() {
        return (IWifiManager) Proxy.newProxyInstance(IWifiManager.class.getClassLoader(),
                new Class<?>[] {IWifiManager.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) {
                        return false;
                    }
                    return type.isPrimitive() && type != void.class ? ReflectionHelpers.defaultValueForType(type.getName()) : null;
                });
    }

    /** Makes a new stand-in the application's "wifi" service. */
    public static HotspotWifiManager install(Context app) {
        HotspotWifiManager manager = new HotspotWifiManager(app);
        ShadowContextImpl base = Shadow.extract(((ContextWrapper) app).getBaseContext());
        base.setSystemService(Context.WIFI_SERVICE, manager);
        return manager;
    }

    public boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled) {
        if (wifiConfig != null) {
            config = wifiConfig;
        }
        state = enabled ? 13 : 11;
        context.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", state));
        return true;
    }

    @Override
    public boolean isWifiApEnabled() {
        return state == 13;
    }

    @Override
    public WifiConfiguration getWifiApConfiguration() {
        return config;
    }
}
