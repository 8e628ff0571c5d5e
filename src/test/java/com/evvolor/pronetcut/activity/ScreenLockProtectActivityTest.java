package com.evvolor.pronetcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;

import com.evvolor.pronetcut.StartApp;
import com.evvolor.pronetcut.TestApps;
import com.evvolor.pronetcut.beans.FirewallRequest;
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
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lock page: started at screen-off when the last lock period used data, held back during a
 * call; its on page with the period's figures, its off page's button, and swipe to unlock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ScreenLockProtectActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private List<ServiceController<?>> services;
    private ActivityController<ScreenLockProtectActivity> controller;
    private NetControlManager firewall;

    @Before
    public void open() throws Exception {
        TrafficDb.reopen();
        StartApp.connect(app, true);
        services = StartApp.startServices();
        firewall = NetControlManager.getInstance(app);
        // The last lock period: video used 1 MB and was blocked 3 times, game was blocked twice.
        List<NetControlInfo> rows = new ArrayList<>();
        String[] apps = {"com.example.video", "com.example.game"};
        for (int i = 0; i < apps.length; i++) {
            TestApps.install(apps[i], 10301 + i);
            NetControlInfo info = new NetControlInfo();
            info.setPkgname(apps[i]);
            info.setControltype(1);
            info.setBg_mobile_data_end(i == 0 ? 1L << 20 : 0L);
            info.setPre_blockcount(3 - i);
            rows.add(info);
        }
        firewall.updateBlockApps(rows);
    }

    @After
    public void stop() throws Exception {
        TestApps.stop(controller, services);
    }

    private Activity lockPage() throws Exception {
        controller = Robolectric.buildActivity(ScreenLockProtectActivity.class).setup();
        return controller.get();
    }

    /** The lock page, if the last screen-off started it. */
    private static Intent startedLockPage() {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (ScreenLockProtectActivity.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void screenOffStartsTheLockPageUnlessOnACall() {
        firewall.enableNMVPN();
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(power).turnScreenOn(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(startedLockPage());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // The screen comes on while offline, where it starts no update of the firewall's rows
        // that the next screen-off would read during, and goes off again on mobile data.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(power).turnScreenOn(true);
        shadowOf(Looper.getMainLooper()).idle();
        StartApp.connect(app, true);
        shadowOf(power).turnScreenOn(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(startedLockPage() != null);
    }

    @Test
    public void onPageShowsTheLockPeriodAndOpensTheProtectLog() throws Exception {
        firewall.enableNMVPN();
        Activity page = lockPage();
        TestApps.await(() -> TestApps.texts(page.getWindow().getDecorView()).contains("blocked background data 5 times"));
        assertTrue(TestApps.texts(page.getWindow().getDecorView()), TestApps.texts(page.getWindow().getDecorView())
                .contains("1.0MB | The firewall blocked background data 5 times"));

        page.findViewById(R.id.ll_protect_on_info).performClick();
        Intent log = shadowOf(page).getNextStartedActivity();
        assertEquals(FirewallProtectLogActivity.class.getName(), log.getComponent().getClassName());
        Map<String, Integer> blocks = new HashMap<>();
        blocks.put("com.example.video", 3);
        blocks.put("com.example.game", 2);
        assertEquals(blocks, ((FirewallRequest) log.getSerializableExtra("firewall_screen_lock_log")).getMap());
        assertTrue(page.isFinishing());
    }

    @Test
    public void offPageButtonOpensTheAppList() throws Exception {
        Activity page = lockPage();
        assertTrue(TestApps.texts(page.getWindow().getDecorView()), TestApps.texts(page.getWindow().getDecorView())
                .contains("1 apps used 1.0MB of data while the screen was locked"));

        page.findViewById(R.id.btn_protect_off_open).performClick();
        assertEquals(FirewallAppListActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void swipeToUnlockResetsTheLockPeriodCounters() throws Exception {
        firewall.enableNMVPN();
        Activity page = lockPage();
        ((ViewPager) page.findViewById(R.id.viewpager)).setCurrentItem(0, false);
        assertTrue(page.isFinishing());
        assertTrue(TestApps.await(() -> firewall.getBlockAppAndCount().isEmpty() && firewall.getAppData().isEmpty()));
        assertEquals(Arrays.asList("com.example.video", "com.example.game"), firewall.getBlockedPkgList());
    }
}
