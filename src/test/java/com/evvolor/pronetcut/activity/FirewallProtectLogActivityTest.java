package com.evvolor.pronetcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.evvolor.pronetcut.TestApps;
import com.evvolor.pronetcut.beans.FirewallRequest;
import com.evvolor.pronetcut.dao.TrafficDb;
import com.evvolor.pronetcut.domain.NetControlInfo;
import com.evvolor.pronetcut.manager.NetControlManager;
import com.internet.security.evvolor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The protect log: the last lock period's blocks, then every app the firewall has blocked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class FirewallProtectLogActivityTest {

    @Test
    public void listsTheLockPeriodAndAllBlockedApps() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TrafficDb.reopen();
        List<NetControlInfo> rows = new ArrayList<>();
        String[] apps = {"com.example.video", "com.example.chat", "com.example.game"};
        int[] blocks = {3, 0, 4};
        for (int i = 0; i < apps.length; i++) {
            TestApps.install(apps[i], 10301 + i);
            NetControlInfo info = new NetControlInfo();
            info.setPkgname(apps[i]);
            info.setControltype(1);
            info.setBlockcount(blocks[i]);
            rows.add(info);
        }
        NetControlManager.getInstance(app).updateBlockApps(rows);

        // Opened from the lock page, which hands over the counts of its lock period.
        Activity log = Robolectric.buildActivity(FirewallProtectLogActivity.class, ActivityNavigator.getFirewallIntent(
                app, new FirewallRequest(Collections.singletonMap("com.example.video", 2)), true)).setup().get();
        ListView list = (ListView) log.findViewById(R.id.firewall_listview);
        assertTrue(TestApps.await(() -> list.getChildCount() == 5));
        assertEquals("Blocked while the screen was locked | 1 apps, blocked 2 times | video | Blocked 2 times | Stopped"
                + " | All blocked apps | 2 apps, blocked 7 times | video | Blocked 3 times | Stopped | game | Blocked 4 times | Stopped",
                TestApps.texts(list));
    }
}
