package com.evvolor.pronetcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvolor.pronetcut.StartApp;
import com.evvolor.pronetcut.service.WifiRemoteService;
import com.evvolor.pronetcut.shadows.ArpTableFile;
import com.evvolor.pronetcut.shadows.HotspotWifiManager;
import com.internet.security.evvolor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.time.Duration;

/**
 * The hotspot screen, on a stand-in of the device's access-point calls: the name and password
 * rules, then opening and closing, with the state coming back through the service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ArpTableFile.class, instrumentedPackages = "com.evvolor.pronetcut.utils")
public class PortableHotspotActivityTest {

    private ServiceController<WifiRemoteService> service;
    private ActivityController<PortableHotspotActivity> controller;

    @After
    public void stop() throws Exception {
        controller.pause().stop().destroy();
        StartApp.stopServices(Collections.<ServiceController<?>>singletonList(service));
    }

    @Test
    public void namesAndPasswordsAreCheckedThenTheHotspotOpensAndCloses() {
        ArpTableFile.reset();
        HotspotWifiManager hotspot = HotspotWifiManager.install(RuntimeEnvironment.getApplication());
        service = Robolectric.buildService(WifiRemoteService.class,
                new Intent(RuntimeEnvironment.getApplication(), WifiRemoteService.class)).create();
        controller = Robolectric.buildActivity(PortableHotspotActivity.class).setup();
        PortableHotspotActivity activity = controller.get();
        EditText ssid = (EditText) activity.findViewById(R.id.et_protable_ssid);
        EditText pass = (EditText) activity.findViewById(R.id.et_protable_pass);
        Button open = (Button) activity.findViewById(R.id.btn_open_protable);
        Button close = (Button) activity.findViewById(R.id.btn_close_protable);

        ssid.setText("Net");
        pass.setText("12345678");
        open.performClick();
        assertEquals("Enter a hotspot name of 4 to 30 characters", ShadowToast.getTextOfLatestToast());
        ssid.setText("Travel");
        pass.setText("1234567");
        open.performClick();
        assertEquals("Enter a password of at least 8 characters", ShadowToast.getTextOfLatestToast());
        assertFalse(hotspot.isWifiApEnabled());

        pass.setText("12345678");
        open.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(hotspot.isWifiApEnabled());
        assertEquals("Travel", hotspot.getWifiApConfiguration().SSID);
        assertEquals("12345678", ((TextView) activity.findViewById(R.id.tv_ap_pass)).getText().toString());
        assertTrue(close.isEnabled());
        assertEquals("Turn off hotspot", close.getText().toString());

        close.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(hotspot.isWifiApEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wifi_ap_open_state).getVisibility());

        // Wi-Fi comes back: the setup panel's open button is enabled and on screen again.
        activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(open.isEnabled());
        assertTrue(open.getGlobalVisibleRect(new Rect()));
    }
}
