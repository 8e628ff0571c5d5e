package com.evvolor.pronetcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evvolor.pronetcut.StartApp;
import com.evvolor.pronetcut.dao.TrafficDb;
import com.evvolor.pronetcut.dialog2.RatingDialog;
import com.evvolor.pronetcut.utils.BoostStats;
import com.internet.security.evvolor.R;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * The start screen: the Home tab's connection for a Wi-Fi state, the tab each "fragment_index"
 * lands on, the screens the Home tiles open, and the rating prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private List<ServiceController<?>> services;
    private ActivityController<MainActivity> controller;

    private ActivityController<MainActivity> start(boolean mobile, Intent intent) throws Exception {
        TrafficDb.reopen();
        StartApp.connect(RuntimeEnvironment.getApplication(), mobile);
        services = StartApp.startServices();
        StartApp.useData(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller;
    }

    /**
     * Stops the app as the system would, and drops the bus: subscribers such as the widgets stay
     * registered on it for the life of the process.
     */
    @After
    public void stop() throws Exception {
        controller.pause().stop().destroy();
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    private static Intent main(int index) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fragment_index", index);
    }

    @Test
    public void homeTabShowsTheConnectedWifiAndTodaysData() throws Exception {
        MainActivity activity = start(false, main(0)).get();
        TextView checked = (TextView) activity.findViewById(R.id.text_wifi_checked_activity_main);
        assertEquals("HomeNet has not been checked", checked.getText().toString());
        TextView today = (TextView) activity.findViewById(R.id.tv_report_des);
        assertTrue(today.getText().toString(), today.getText().toString().contains("4.77 MB"));
    }

    @Test
    public void fragmentIndexSelectsTheTab() throws Exception {
        start(true, main(3));
        MainActivity activity = controller.get();
        assertEquals(3, activity.getViewpager().getCurrentItem());
        assertEquals(3, activity.currentTab);

        for (int index = 0; index < 3; index++) {
            controller.newIntent(main(index));
            assertEquals(index, activity.getViewpager().getCurrentItem());
            assertEquals(index, activity.currentPage);
        }
    }

    @Test
    public void homeTilesOpenTheirScreens() throws Exception {
        Activity activity = start(false, main(0)).get();
        int[] tiles = {R.id.speed_booster, R.id.personal_hotspot, R.id.anti_rub_network, R.id.data_usage_report,
                R.id.network_speed, R.id.ll_wifi_safe, R.id.securitycheck_button, R.id.rl_sideslip_menu};
        Class<?>[] screens = {SpeedBoostActivity.class, PortableHotspotActivity.class, DevicesNeoActivity.class,
                DataUsageReportActivity.class, NetworkSpeedActivity.class, CheckAllActivity.class,
                CheckAllActivity.class, SettingActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            activity.findViewById(tiles[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertNotNull("tile " + i, started);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void homeAsksForARatingAfterTenCleans() throws Exception {
        BoostStats.setCleanTimes(RuntimeEnvironment.getApplication(), 10);
        start(false, main(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RatingDialog && dialog.isShowing());
    }
}
