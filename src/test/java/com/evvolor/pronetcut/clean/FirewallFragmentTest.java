package com.evvolor.pronetcut.clean;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.evvolor.pronetcut.StartApp;
import com.evvolor.pronetcut.TestApps;
import com.evvolor.pronetcut.activity.MainActivity;
import com.evvolor.pronetcut.dao.TrafficDb;
import com.evvolor.pronetcut.domain.NetControlInfo;
import com.evvolor.pronetcut.manager.NetControlManager;
import com.internet.security.evvolor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.List;

/** The firewall tab's line: background mobile data while off, blocked apps and connections while on. */
@RunWith(RobolectricTestRunner.class)
public class FirewallFragmentTest {

    private List<ServiceController<?>> services;
    private ActivityController<MainActivity> controller;
    private NetControlManager firewall;

    @Before
    public void open() throws Exception {
        TrafficDb.reopen();
        StartApp.connect(RuntimeEnvironment.getApplication(), true);
        services = StartApp.startServices();
        firewall = NetControlManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() throws Exception {
        TestApps.stop(controller, services);
    }

    private static NetControlInfo row(String pkg, long bgData, int blocks) {
        NetControlInfo info = new NetControlInfo();
        info.setPkgname(pkg);
        info.setControltype(blocks > 0 ? 1 : 0);
        info.setBg_mobile_data_end(bgData);
        info.setBlockcount(blocks);
        return info;
    }

    /** The tab's description once its figures have loaded. */
    private String firewallTab(String expected) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fragment_index", 1);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        TextView des = (TextView) controller.get().findViewById(R.id.tv_firewall_des);
        TestApps.await(() -> expected.equals(des.getText().toString()));
        return des.getText().toString();
    }

    @Test
    public void offShowsTheBackgroundMobileData() throws Exception {
        // Off, nothing is blocked: two apps used 3 MB and 1 MB in the background.
        firewall.updateBlockApps(Arrays.asList(row("com.example.video", 3 << 20, 0), row("com.example.chat", 1 << 20, 0)));
        assertEquals("Apps used 4.00 MB of mobile data in the background", firewallTab("Apps used 4.00 MB of mobile data in the background"));
    }

    @Test
    public void onShowsBlockedAppsAndConnections() throws Exception {
        firewall.enableNMVPN();
        firewall.updateBlockApps(Arrays.asList(row("com.example.video", 3 << 20, 4), row("com.example.chat", 1 << 20, 1)));
        assertEquals("Blocked 2 apps from connecting 5 times", firewallTab("Blocked 2 apps from connecting 5 times"));
    }
}
