package com.evvolor.pronetcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvolor.pronetcut.StartApp;
import com.evvolor.pronetcut.dao.TrafficDb;
import com.evvolor.pronetcut.dialog2.RatingDialog;
import com.evvolor.pronetcut.manager.PreferenceStore;
import com.evvolor.pronetcut.manager.TrafficDataManager;
import com.evvolor.pronetcut.utils.BoostStats;
import com.evvolor.pronetcut.utils.FileSizeUtils;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The start screen: the Home tab's connection for a Wi-Fi state and its house banner, the tab each
 * "fragment_index" lands on, the screens the Home tiles open, the rating prompt, and the data-plan
 * tab's figures.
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
    public void homeShowsOneHouseBannerAfterEachResume() throws Exception {
        MainActivity activity = start(false, main(0)).get();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup banner = (ViewGroup) activity.findViewById(R.id.lion_ad_container);
        assertEquals(1, banner.getChildCount());
        TextView title = (TextView) banner.findViewById(R.id.lion_ad_title);
        assertEquals(activity.getString(R.string.activity_result_pc_title), title.getText().toString());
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

    @Test
    public void dataPlanTabShowsThePlanAndTheMobileDataRecordedThisMonth() throws Exception {
        TrafficDb.reopen();
        Context app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        long yesterday = now - 24L * 3600 * 1000;
        PreferenceStore store = new PreferenceStore(app);
        store.setLong("total_data_flow", 2L * 1073741824);
        store.setLong("use_data_flow", -1);
        store.setLong("inStall_time", now - 40L * 24 * 3600 * 1000);
        // 3 MB yesterday, before the 5,000,000 bytes that start() records today.
        TrafficDataManager traffic = TrafficDataManager.getInstance(app);
        traffic.recordSample(Arrays.asList(new TrafficDataManager.UidCounters("com.example.chat", 10300, 0, 0)), true, false, yesterday - 60000);
        traffic.recordSample(Arrays.asList(new TrafficDataManager.UidCounters("com.example.chat", 10300, 3145728, 0)), true, false, yesterday);
        MainActivity activity = start(true, main(3)).get();
        long today = 5000000;
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(yesterday);
        long month = today + (day.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH) ? 3145728 : 0);
        TextView dayUsed = (TextView) activity.findViewById(R.id.tv_day_used_flow);
        for (int i = 0; i < 100 && !FileSizeUtils.formatFileSize(app, today, false).equals(dayUsed.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(FileSizeUtils.formatFileSize(app, today, false), dayUsed.getText().toString());
        assertEquals(FileSizeUtils.formatFileSize(app, month, false), ((TextView) activity.findViewById(R.id.tv_month_used_flow)).getText().toString());
        assertEquals(FileSizeUtils.formatFileSizeInteger(app, month, true), ((TextView) activity.findViewById(R.id.tv_data_plan_used)).getText().toString());
        assertEquals(app.getString(R.string.data_plan_total, FileSizeUtils.formatFileSizeInteger(app, 2L * 1073741824)),
                ((TextView) activity.findViewById(R.id.tv_total_data_plan)).getText().toString());
        assertEquals(month, store.getLong("use_data_flow", 0));
    }

    /** In a new month the month's reading starts again below the last one stored, and all of it is new use. */
    @Test
    public void dataPlanTabAddsANewMonthsDataToThePlanUse() throws Exception {
        TrafficDb.reopen();
        Context app = RuntimeEnvironment.getApplication();
        PreferenceStore store = new PreferenceStore(app);
        store.setLong("total_data_flow", 2L * 1073741824);
        store.setLong("use_data_flow", 104857600);
        store.setLong("last_total_data_flow", 1073741824);
        MainActivity activity = start(true, main(3)).get();
        TextView dayUsed = (TextView) activity.findViewById(R.id.tv_day_used_flow);
        for (int i = 0; i < 100 && !FileSizeUtils.formatFileSize(app, 5000000, false).equals(dayUsed.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(104857600 + 5000000, store.getLong("use_data_flow", 0));
    }
}
