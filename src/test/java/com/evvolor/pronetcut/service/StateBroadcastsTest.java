package com.evvolor.pronetcut.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.evvolor.pronetcut.StartApp;
import com.evvolor.pronetcut.dao.TrafficDb;
import com.evvolor.pronetcut.eventbus.message.EventConnectionTypeChanged;
import com.evvolor.pronetcut.eventbus.message.EventVpnFirewall;
import com.evvolor.pronetcut.eventbus.message.EventWifiStateChanged;
import com.evvolor.pronetcut.manager.PreferenceStore;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/**
 * The service turns the system's broadcasts into the sticky events the screens start from.
 */
@RunWith(RobolectricTestRunner.class)
public class StateBroadcastsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private List<ServiceController<?>> services;

    @After
    public void stop() throws Exception {
        StartApp.stopServices(services);
    }

    private static <T> T sticky(Class<T> type) {
        return EventBus.getDefault().getStickyEvent(type);
    }

    @Test
    public void connectivityWifiAndScreenBroadcastsLeaveStickyEvents() throws Exception {
        TrafficDb.reopen();
        StartApp.connect(app, true);
        services = StartApp.startServices();
        assertTrue(sticky(EventConnectionTypeChanged.class).isMobile());

        StartApp.connect(app, false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0x1000, sticky(EventConnectionTypeChanged.class).networkType);
        assertEquals(WifiManager.WIFI_STATE_DISABLING, sticky(EventWifiStateChanged.class).state);

        // With the firewall on, turning the screen on reports it standing by (state 2).
        new PreferenceStore(app).setBoolean("nm_vpnfw_enabled", true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, sticky(EventVpnFirewall.class).state);
    }
}
