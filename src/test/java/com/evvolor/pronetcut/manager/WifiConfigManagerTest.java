package com.evvolor.pronetcut.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.evvolor.pronetcut.StartApp;
import com.evvolor.pronetcut.dao.WifiConfigurationBeanDao;
import com.evvolor.pronetcut.dao.WifiConfigurationBeanQueries;
import com.evvolor.pronetcut.domain.WifiConfigurationBean;
import com.evvolor.pronetcut.utils.EncryptionUtils;

import db.orm.dao.query.SelectionBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * The Wi-Fi store: what the Wi-Fi check and the Wi-Fi tab save through WifiConfigManager is what
 * the Home tab reads back for the network's SSID.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiConfigManagerTest {

    private static final String HOME_BSSID = "02:00:00:00:00:01";
    private static final String CAFE_BSSID = "02:00:00:00:00:02";

    private final Context context = RuntimeEnvironment.getApplication();
    private WifiConfigManager manager;

    /** Connected to "HomeNet" (WPA2, 2.4 GHz); "Cafe" (open, 5 GHz) is also in the scan. */
    @Before
    public void connect() {
        StartApp.connect(context, false);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", HOME_BSSID, "[WPA2-PSK-CCMP][ESS]", -55, 2412),
                ShadowScanResult.newInstance("Cafe", CAFE_BSSID, "[ESS]", -70, 5180)));
        manager = WifiConfigManager.getInstance(context);
    }

    @After
    public void stop() {
        manager.onDestroy();
    }

    /** Runs the jobs posted to the manager's own thread so far. */
    private void finishJobs() throws Exception {
        Field field = WifiConfigManager.class.getDeclaredField("handler");
        field.setAccessible(true);
        shadowOf(((Handler) field.get(manager)).getLooper()).idle();
    }

    /** The rows of one SSID, queried the way the Home tab does. */
    private List<WifiConfigurationBean> rowsOf(String ssid) {
        SelectionBuilder query = new SelectionBuilder();
        query.add(WifiConfigurationBeanDao.Properties.Ssid.eq(ssid));
        query.build();
        return WifiConfigurationBeanQueries.queryWifiConfigurationBean(context, query);
    }

    @Test
    public void checkResultsOfTheConnectedNetworkAreReadBackBySsid() throws Exception {
        manager.updateSafe(5);
        manager.updateSpeed(300L);
        finishJobs();

        List<WifiConfigurationBean> rows = rowsOf("HomeNet");
        assertEquals(1, rows.size());
        assertEquals(5, rows.get(0).getSafeTestResult().intValue());
        assertEquals(300L, rows.get(0).getHistorySpeed().longValue());
        assertEquals(HOME_BSSID, rows.get(0).getRSSID());
        assertEquals(2, rows.get(0).getLastEncryptionMode().intValue());
        assertEquals(0, rowsOf("Cafe").size());
    }

    @Test
    public void aPasswordIsSavedForItsOwnNetworkOnly() throws Exception {
        manager.updatePassword(HOME_BSSID, "first");
        manager.updatePassword(CAFE_BSSID, "cafe-pass");
        manager.updatePassword(HOME_BSSID, "second");
        // Not in the scan: nothing is stored.
        manager.updatePassword("02:00:00:00:00:09", "lost");
        finishJobs();

        List<WifiConfigurationBean> home = rowsOf("HomeNet");
        assertEquals(1, home.size());
        assertEquals("second", EncryptionUtils.decrypt(home.get(0).getPassWord()));
        List<WifiConfigurationBean> cafe = rowsOf("Cafe");
        assertEquals(1, cafe.size());
        assertEquals("cafe-pass", EncryptionUtils.decrypt(cafe.get(0).getPassWord()));
        assertEquals(1, cafe.get(0).getLastEncryptionMode().intValue());
        assertEquals(2, WifiConfigurationBeanQueries.queryWifiConfigurationBean(context, new SelectionBuilder()).size());
    }
}
