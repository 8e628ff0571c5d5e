package com.evvolor.pronetcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evvolor.pronetcut.StartApp;
import com.evvolor.pronetcut.TestApps;
import com.evvolor.pronetcut.dao.TrafficDb;
import com.evvolor.pronetcut.manager.NetControlManager;
import com.evvolor.pronetcut.manager.TrafficDataManager;
import com.evvolor.pronetcut.service.VpnFirewallService;
import com.evvolor.pronetcut.shadows.EstablishingVpnBuilder;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The firewall's app list with protection off: the heaviest background users come ticked, the
 * open button asks for VPN consent and starts the firewall service, whose answer opens the result
 * screen; with nothing ticked it refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EstablishingVpnBuilder.class, qualifiers = "w360dp-h1200dp")
public class FirewallAppListActivityTest {

    private static final String[] APPS = {"com.example.video", "com.example.music", "com.example.chat", "com.example.game"};
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<ServiceController<?>> services = new ArrayList<>();
    private ActivityController<FirewallAppListActivity> controller;
    private ListView list;

    @Before
    public void open() throws Exception {
        EstablishingVpnBuilder.reset();
        ShadowVpnService.reset();
        TrafficDb.reopen();
        StartApp.connect(app, true);
        // Background mobile data: video 3 MB, music 1 MB, chat 50 KB, game none.
        long[] bytes = {3 << 20, 1 << 20, 50 << 10, 0};
        long now = System.currentTimeMillis();
        for (int i = 0; i < APPS.length; i++) {
            TestApps.install(APPS[i], 10301 + i);
            for (long read : new long[] {0, bytes[i]}) {
                TrafficDataManager.getInstance(app).recordSample(Arrays.asList(
                        new TrafficDataManager.UidCounters(APPS[i], 10301 + i, read, 0)), true, true, now - 60000 + read);
            }
        }
        controller = Robolectric.buildActivity(FirewallAppListActivity.class).setup();
        list = (ListView) controller.get().findViewById(R.id.app_listview);
        assertTrue(TestApps.await(() -> list.getChildCount() == APPS.length));
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
    }

    @After
    public void stop() throws Exception {
        TestApps.stop(controller, services);
    }

    private CheckBox box(int row) {
        return (CheckBox) list.getChildAt(row).findViewById(R.id.app_vpn_check);
    }

    private String name(int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.app_vpn_name)).getText().toString();
    }

    @Test
    public void consentStartsTheFirewallForTheTickedAppsAndShowsTheResult() throws Exception {
        assertEquals("video music chat game", name(0) + " " + name(1) + " " + name(2) + " " + name(3));
        assertTrue(box(0).isChecked() && box(1).isChecked() && box(2).isChecked() && !box(3).isChecked());
        box(2).performClick();

        Intent consent = new Intent("android.net.vpn.action.CONSENT");
        ShadowVpnService.setPrepareResult(consent);
        Activity activity = controller.get();
        activity.findViewById(R.id.fire_open).performClick();
        assertEquals(consent, shadowOf(activity).getNextStartedActivityForResult().intent);
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);

        Intent enable = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("enable", enable.getStringExtra("actiontype"));
        services.add(Robolectric.buildService(VpnFirewallService.class, enable).create().startCommand(0, 1));
        assertTrue(TestApps.await(activity::isFinishing));
        assertEquals(Arrays.asList("com.example.video", "com.example.music"), EstablishingVpnBuilder.allowedApps);
        assertTrue(NetControlManager.getInstance(app).isEnableNMVPN());

        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveResultActivity.class.getName(), result.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(SaveResultActivity.class, result).setup().get();
        assertEquals("Firewall is on", ((TextView) screen.findViewById(R.id.tv_data_plan_success)).getText().toString());
    }

    @Test
    public void openingWithNothingTickedIsRefused() {
        for (int row = 0; row < 3; row++) {
            box(row).performClick();
        }
        controller.get().findViewById(R.id.fire_open).performClick();
        assertEquals("Check at least one app to block.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertTrue(NetControlManager.getInstance(app).getBlockedPkgList().isEmpty());
    }
}
