package com.evvolor.pronetcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.evvolor.pronetcut.ApplicationEx;
import com.evvolor.pronetcut.StandIn;
import com.evvolor.pronetcut.StartApp;
import com.evvolor.pronetcut.domain.WifiConfigurationBean;
import com.evvolor.pronetcut.dao.TrafficDb;
import com.evvolor.pronetcut.dao.WifiConfigurationBeanDao;
import com.evvolor.pronetcut.dao.WifiConfigurationBeanQueries;
import com.evvolor.pronetcut.manager.WifiConfigManager;
import com.evvolor.pronetcut.shadows.CountingTrafficStats;
import com.evvolor.pronetcut.utils.BoostStats;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.SpeedTestUtils;
import com.internet.security.evvolor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import db.orm.dao.query.SelectionBuilder;
import server.StandInServer;

/**
 * The Wi-Fi check screen against the stand-in server: the speed test, the security check by
 * the network's encryption, the Wi-Fi acceleration and the full check, each to its result screen.
 * The speed tests run in name order: the second must not reuse the first one's counters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CountingTrafficStats.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CheckAllActivityTest {

    private static final String BSSID = "02:00:00:00:00:01";

    private final ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
    private StandInServer server;
    private Activity activity;

    @Before
    public void connect() throws Exception {
        StartApp.stopServices(Collections.<ServiceController<?>>emptyList());
        TrafficDb.reopen();
        CountingTrafficStats.reset();
        StartApp.connect(app, false);
        server = StandIn.start();
    }

    @After
    public void stop() {
        server.stop();
        WifiConfigManager.getInstance(app).onDestroy();
    }

    /** HomeNet, connected, with the given scan capabilities. */
    private void homeNet(String capabilities) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", BSSID, capabilities, -55, 2412)));
    }

    /** The speed-test servers the portal names for this place, as the daily refresh stores them. */
    private void fetchSpeedTestServers() throws Exception {
        SpeedTestUtils.getSwitchFromServer(app, 40.7, -74.0);
        StandIn.waitFor(() -> app.getGlobalSettingPreference().contains("speedtesturl"), 10000);
    }

    /** Opens the check screen as the Home tiles do and returns the result screen it opens. */
    private Intent runCheck(int checkTag, boolean countDownload) throws Exception {
        activity = Robolectric.buildActivity(CheckAllActivity.class,
                ActivityNavigator.getCheckAllIntent(app, 1, checkTag, false, null, false)).setup().get();
        Intent[] result = new Intent[1];
        StandIn.waitFor(() -> {
            if (countDownload) {
                // The device's receive counter while the download runs, about 1 MB/s.
                CountingTrafficStats.add(app.getApplicationInfo().uid, 20000, 0, false);
            }
            result[0] = shadowOf(activity).getNextStartedActivity();
            return result[0] != null;
        }, 60000);
        return result[0];
    }

    private List<WifiConfigurationBean> homeNetRows() {
        SelectionBuilder query = new SelectionBuilder();
        query.add(WifiConfigurationBeanDao.Properties.Ssid.eq("HomeNet"));
        query.build();
        return WifiConfigurationBeanQueries.queryWifiConfigurationBean(app, query);
    }

    @Test
    public void speedTest1ShowsTheDownloadSpeed() throws Exception {
        homeNet("[WPA2-PSK-CCMP][ESS]");
        fetchSpeedTestServers();
        Intent result = runCheck(1, true);

        assertEquals(SaveResultActivity.class.getName(), result.getComponent().getClassName());
        SpeedTestUtils.SpeedTestParams params = (SpeedTestUtils.SpeedTestParams) result.getSerializableExtra("extra");
        assertEquals(app.getTestHttpUrl(0), params.testUrl);
        assertEquals("US", params.country);
        long speed = result.getLongExtra("http_speed", 0);
        assertTrue("speed " + speed, speed > 0);
        Activity screen = Robolectric.buildActivity(SaveResultActivity.class, result).setup().get();
        TextView title = (TextView) screen.findViewById(R.id.speed_test_success_text);
        assertEquals(app.getString(R.string.speed_http_result), title.getText().toString());
        TextView desc = (TextView) screen.findViewById(R.id.speed_test_success_desc);
        assertEquals(DateUtils.formatSpeed(speed), desc.getText().toString());
    }

    @Test
    public void speedTest2WithTheServerStoppedRetriesThenFails() throws Exception {
        homeNet("[WPA2-PSK-CCMP][ESS]");
        fetchSpeedTestServers();
        server.stop();
        Intent result = runCheck(1, false);

        SpeedTestUtils.SpeedTestParams params = (SpeedTestUtils.SpeedTestParams) result.getSerializableExtra("extra");
        assertEquals(app.getTestHttpUrl(1), params.testUrl);
        assertEquals(-1, result.getLongExtra("http_speed", -1));
    }

    @Test
    public void securityCheckOnWpa2IsSafeAndStoresTheLevel() throws Exception {
        homeNet("[WPA2-PSK-CCMP][ESS]");
        Intent result = runCheck(2, false);

        assertTrue(result.getBooleanExtra("security_test_success", false));
        StandIn.waitFor(() -> homeNetRows().size() == 1, 5000);
        assertEquals(5, homeNetRows().get(0).getSafeTestResult().intValue());
    }

    @Test
    public void securityCheckOpenedIdleStartsOnANewIntentThatAsksForIt() throws Exception {
        homeNet("[WPA2-PSK-CCMP][ESS]");
        ActivityController<CheckAllActivity> screen = Robolectric.buildActivity(CheckAllActivity.class,
                ActivityNavigator.getCheckAllIntent(app, 0, 2, false, null, false)).setup();
        screen.newIntent(ActivityNavigator.getCheckAllIntent(app, 1, 2, false, null, false));
        Intent[] result = new Intent[1];
        StandIn.waitFor(() -> (result[0] = shadowOf(screen.get()).getNextStartedActivity()) != null, 30000);

        assertTrue(result[0].getBooleanExtra("security_test_success", false));
    }

    @Test
    public void securityCheckOnWepShowsTheWepFailure() throws Exception {
        homeNet("[WEP][ESS]");
        Intent result = runCheck(2, false);

        assertEquals(1, result.getIntExtra("security_step", -1));
        Activity screen = Robolectric.buildActivity(SaveResultActivity.class, result).setup().get();
        TextView subtitle = (TextView) screen.findViewById(R.id.tv_header_subtitle);
        assertEquals(app.getString(R.string.security_wep_failed_header_subtitle), subtitle.getText().toString());
    }

    @Test
    public void wifiAccelerationEndsOnTheWifiResultAndCountsAClean() throws Exception {
        homeNet("[WPA2-PSK-CCMP][ESS]");
        Intent result = runCheck(3, false);

        assertEquals(4, result.getIntExtra("start_from", -1));
        assertEquals(5, result.getIntExtra("state", -1));
        assertEquals(1, BoostStats.getCleanTimes(app));
    }

    @Test
    public void fullCheckRunsSecurityBoostAndSpeedTestToOneResult() throws Exception {
        homeNet("[WPA2-PSK-CCMP][ESS]");
        fetchSpeedTestServers();
        Intent result = runCheck(0, true);

        assertEquals(5, result.getIntExtra("start_from", -1));
        assertTrue(result.getLongExtra("http_speed", 0) > 0);
        assertEquals(1, BoostStats.getCleanTimes(app));
        assertEquals(5, homeNetRows().get(0).getSafeTestResult().intValue());
    }
}
