package com.evvolor.pronetcut.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.SharedPreferences;

import com.evvolor.pronetcut.ApplicationEx;
import com.evvolor.pronetcut.StandIn;
import com.evvolor.pronetcut.manager.PreferenceStore;
import com.evvolor.pronetcut.manager.ScreenLockManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsRefreshTest {

    private StandInServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The service's daily refresh stores the speed-test servers nearest to the last known place
     * with the DNS-check names, and the lock settings the lock page reads.
     */
    @Test
    public void dailyRefreshStoresSpeedTestListsAndLockSettings() throws Exception {
        ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
        server = StandIn.start();
        // Tokyo, as the weather request last located the device.
        new PreferenceStore(app).setString("weather_last_location",
                "{\"latitude\":35.6,\"longitude\":139.6,\"country\":\"JP\",\"city\":\"Tokyo\"}");

        Robolectric.buildService(WifiRemoteService.class,
                new Intent("com.sample.wifiservice.action.REFRESHNEWS")).create().startCommand(0, 1);

        SharedPreferences global = app.getGlobalSettingPreference();
        StandIn.waitFor(() -> global.contains("checkdomainurls")
                && ScreenLockManager.getProtectKill(app) == 0, 10000);
        assertEquals("JP,DE", global.getString("country", null));
        String base = "http://127.0.0.1:" + server.port() + "/download/";
        assertEquals(base + "jp?bytes=3000000&ms=3000," + base + "de?bytes=3000000&ms=3000",
                global.getString("speedtesturl", null));
        assertEquals(new HashSet<>(Arrays.asList("a.speedtest.test", "b.speedtest.test", "c.speedtest.test")),
                global.getStringSet("checkdomainurls", null));
        assertArrayEquals(new long[] {300000L, 4L, 20000L}, ScreenLockManager.getLockSetting(app));
        assertEquals(6, ScreenLockManager.getOffShowTimesDay(app));
    }
}
