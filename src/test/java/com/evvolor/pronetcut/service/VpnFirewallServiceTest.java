package com.evvolor.pronetcut.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.evvolor.pronetcut.StartApp;
import com.evvolor.pronetcut.TestApps;
import com.evvolor.pronetcut.dao.TrafficDb;
import com.evvolor.pronetcut.domain.NetControlInfo;
import com.evvolor.pronetcut.manager.NetControlManager;
import com.evvolor.pronetcut.manager.TrafficDataManager;
import com.evvolor.pronetcut.shadows.CountingTrafficStats;
import com.evvolor.pronetcut.shadows.EstablishingVpnBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The firewall while the screen is off on mobile data: the VPN holds exactly the blocked apps,
 * and screen-on closes it and records both the blocked connections and the background data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EstablishingVpnBuilder.class, CountingTrafficStats.class})
public class VpnFirewallServiceTest {

    private static final int MB = 1 << 20;
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<ServiceController<?>> services = new ArrayList<>();
    private NetControlManager firewall;
    /** The uid of this process, which owns the loopback connections in /proc/net/tcp. */
    private int videoUid;
    private long videoBytes;

    @Before
    public void open() throws Exception {
        EstablishingVpnBuilder.reset();
        CountingTrafficStats.reset();
        TrafficDb.reopen();
        StartApp.connect(app, true);
        videoUid = (Integer) Files.getAttribute(Paths.get("/proc/self"), "unix:uid");
        TestApps.install("com.example.video", videoUid);
        shadowOf(app.getPackageManager()).setPackagesForUid(videoUid, "com.example.video");
        TestApps.install("com.example.chat", 10302);
        TestApps.install("com.example.game", 10303);
        firewall = NetControlManager.getInstance(app);
        firewall.updateBlockApps(Arrays.asList(row("com.example.video", 1), row("com.example.chat", 0), row("com.example.game", 1)));
        firewall.enableNMVPN();
        // An earlier lock period: video used 1 MB in the background.
        long now = System.currentTimeMillis();
        videoInBackground(0, now - 120000);
        videoInBackground(MB, now - 60000);
        services.addAll(StartApp.startServices());
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
    }

    @After
    public void stop() throws Exception {
        TestApps.stop(null, services);
    }

    private static NetControlInfo row(String pkg, int controltype) {
        NetControlInfo info = new NetControlInfo();
        info.setPkgname(pkg);
        info.setControltype(controltype);
        return info;
    }

    /**
     * The video app's counter reads bytes at time now, recorded as the service's sampling records
     * it, which reads the same counter.
     */
    private void videoInBackground(long bytes, long now) {
        CountingTrafficStats.add(videoUid, bytes - videoBytes, 0, true);
        videoBytes = bytes;
        TrafficDataManager.getInstance(app).recordSample(Arrays.asList(
                new TrafficDataManager.UidCounters("com.example.video", videoUid, bytes, 0)), true, true, now);
    }

    private NetControlInfo video() {
        for (NetControlInfo info : firewall.getAllList()) {
            if ("com.example.video".equals(info.getPkgname())) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void screenOffHoldsTheBlockedAppsAndScreenOnClosesAndCounts() throws Exception {
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);

        shadowOf(power).turnScreenOn(false);
        assertTrue(TestApps.await(() -> video().getBg_mobile_data_start() == MB));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VpnFirewallService.class.getName(), started.getComponent().getClassName());
        services.add(Robolectric.buildService(VpnFirewallService.class, started).create().startCommand(0, 1));
        assertTrue(TestApps.await(() -> EstablishingVpnBuilder.descriptor != null));
        assertEquals(Arrays.asList("com.example.video", "com.example.game"), EstablishingVpnBuilder.allowedApps);

        // While the screen is off the video app used 2 MB more and holds a connection.
        videoInBackground(3 * MB, System.currentTimeMillis());
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
             Socket accepted = server.accept()) {
            shadowOf(power).turnScreenOn(true);
            assertTrue(TestApps.await(() -> !EstablishingVpnBuilder.descriptor.getFileDescriptor().valid()));
            TestApps.await(() -> video().getBlockcount() > 0 && video().getBg_mobile_data_end() > 0);
        }
        assertTrue(video().getBlockcount() > 0);
        assertEquals(2L * MB, (long) video().getBg_mobile_data_end());
    }
}
