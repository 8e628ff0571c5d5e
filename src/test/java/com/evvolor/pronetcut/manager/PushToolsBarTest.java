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
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvolor.pronetcut.StartApp;
import com.evvolor.pronetcut.dao.TrafficDb;
import com.evvolor.pronetcut.database.DeviceDb;
import com.evvolor.pronetcut.eventbus.message.EventAppInfoList;
import com.evvolor.pronetcut.eventbus.message.EventScanWifiDeviceUpdateNew;
import com.evvolor.pronetcut.service.WifiRemoteService;
import com.evvolor.pronetcut.shadows.ArpTableFile;
import com.evvolor.pronetcut.utils.AppUtils;
import com.internet.security.evvolor.R;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The service's pushes, each behind its setting and the shared limits. The clock's zone is set to
 * noon, outside the quiet hours, and the service to have started two minutes ago.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ArpTableFile.class, instrumentedPackages = "com.evvolor.pronetcut.utils")
public class PushToolsBarTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    private NotificationManager notifications;
    private List<ServiceController<?>> services;

    @Before
    public void open() throws Exception {
        TrafficDb.reopen();
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone((12 - hour) * 3600000, "Noon"));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void stop() throws Exception {
        TimeZone.setDefault(zone);
        StartApp.stopServices(services);
    }

    private void start() {
        services = StartApp.startServices();
        ((WifiRemoteService) services.get(1).get()).createTime = System.currentTimeMillis() - 120000;
    }

    private String title(int id) {
        Notification push = shadowOf(notifications).getNotification(id);
        return push == null ? null
                : ((TextView) push.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.tv_push_title)).getText().toString();
    }

    /** The connected network's signal reported at a Wi-Fi state broadcast. */
    private void signal(int rssi) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setRssi(rssi);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aWeakSignalIsPushedWhenItsSettingIsOn() {
        StartApp.connect(app, false);
        start();
        new PreferenceStore(app).setBoolean("is_show_wifi_signal", false);
        signal(-90);
        assertNull(title(2));

        signal(-60);
        new PreferenceStore(app).setBoolean("is_show_wifi_signal", true);
        signal(-90);
        assertEquals("Weak Wi-Fi signal", title(2));
    }

    /** A kind that used up its pushes yesterday is pushed again once another kind has started the day. */
    @Test
    public void aNewDayClearsEveryKindsCount() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        app.getSharedPreferences("remote_service_config", 0).edit().putInt("push_day", today - 1).putInt("times_signal", 3).commit();
        StartApp.connect(app, false);
        start();
        // The lock-app check runs first today, with no app to name.
        EventBus.getDefault().post(new EventAppInfoList());
        signal(-90);
        assertEquals("Weak Wi-Fi signal", title(2));
    }

    /**
     * A finished device scan reminds of device protection while it is off. The scan runs from a
     * loopback address over the test's empty ARP table; a second network starts the second scan.
     */
    @Test
    public void aScanRemindsOfDeviceProtectionOnlyWhileItIsOff() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        app.getSharedPreferences("remote_service_config", 0).edit().putInt("push_day", today + 10).commit();
        DeviceDb.reopen();
        ArpTableFile.reset();
        StartApp.connect(app, false);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setInetAddress(InetAddress.getByName("127.0.0.5"));
        start();
        assertNull(afterScan());

        AppUtils.setDeviceProtectStatus(app, false);
        shadowOf(wifi.getConnectionInfo()).setBSSID("02:00:00:00:00:02");
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()));
        assertEquals("Device protection is off", afterScan());
    }

    /** Device scans that ended, seen after PushToolsBar has handled them. */
    public final BlockingQueue<EventScanWifiDeviceUpdateNew> scans = new LinkedBlockingQueue<>();

    public void onEvent(EventScanWifiDeviceUpdateNew event) {
        scans.add(event);
    }

    /** The device-protection push's title once the running scan has ended, or null. */
    private String afterScan() throws Exception {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        EventScanWifiDeviceUpdateNew scan = null;
        for (int i = 0; i < 400 && scan == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            scan = scans.poll(50, TimeUnit.MILLISECONDS);
        }
        assertNotNull(scan);
        shadowOf(Looper.getMainLooper()).idle();
        return title(9);
    }
}
