package com.evvolor.pronetcut.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvolor.pronetcut.StartApp;
import com.evvolor.pronetcut.activity.SettingActivity;
import com.evvolor.pronetcut.dao.TrafficDb;
import com.evvolor.pronetcut.eventbus.message.EventOneHourMobileTrafficUpdate;
import com.evvolor.pronetcut.shadows.CountingTrafficStats;
import com.internet.security.evvolor.R;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The tools bar, the service's ongoing notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CountingTrafficStats.class)
public class ToolsBarNotifierTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private List<ServiceController<?>> services;

    /** The hourly mobile bytes the service's sampling posts. */
    public final BlockingQueue<Long> hourly = new LinkedBlockingQueue<>();

    public void onEvent(EventOneHourMobileTrafficUpdate event) {
        hourly.add(event.trafficBytes);
    }

    @Before
    public void open() throws Exception {
        TrafficDb.reopen();
        CountingTrafficStats.reset();
    }

    @After
    public void stop() throws Exception {
        StartApp.stopServices(services);
    }

    private String barText(int id) {
        Notification bar = shadowOf((NotificationManager) app.getSystemService("notification")).getNotification(12003);
        assertNotNull(bar);
        return ((TextView) bar.contentView.apply(app, new FrameLayout(app)).findViewById(id)).getText().toString();
    }

    /**
     * On Wi-Fi the bar names the network and offers the device check; the settings switch, whose
     * event crosses from the app to the service through LocalService, removes and restores it.
     */
    @Test
    public void theBarNamesTheWifiAndTheSettingsSwitchTurnsItOffAndOn() {
        StartApp.connect(app, false);
        services = StartApp.startServices();
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Connected to HomeNet", barText(R.id.tv_push_title));
        assertEquals("Devices", barText(R.id.tv_tools_check));

        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        settings.get().findViewById(R.id.ll_setting_tools_bar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf((NotificationManager) app.getSystemService("notification")).getNotification(12003));
        settings.get().findViewById(R.id.ll_setting_tools_bar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Connected to HomeNet", barText(R.id.tv_push_title));
        settings.pause().stop().destroy();
    }

    /** On mobile data the bar shows the mobile bytes of the last hour, from the service's samples. */
    @Test
    public void theLastHoursMobileDataIsShownOnMobile() throws Exception {
        StartApp.connect(app, true);
        EventBus.getDefault().register(this);
        services = StartApp.startServices();
        assertEquals(Long.valueOf(0L), hourly.poll(10, TimeUnit.SECONDS));
        assertEquals("Data usage", barText(R.id.tv_tools_check));

        CountingTrafficStats.add(app.getApplicationInfo().uid, 2 * 1024 * 1024, 1024 * 1024, true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Long.valueOf(3 * 1024 * 1024), hourly.poll(10, TimeUnit.SECONDS));
        for (int i = 0; i < 100 && "Data usage".equals(barText(R.id.tv_tools_check)); i++) {
            Thread.sleep(50);
        }
        assertEquals("3.00 MB", barText(R.id.tv_tools_check));
    }
}
