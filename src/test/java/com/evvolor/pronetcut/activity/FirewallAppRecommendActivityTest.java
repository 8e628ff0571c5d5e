package com.evvolor.pronetcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.evvolor.pronetcut.TestApps;
import com.evvolor.pronetcut.dao.TrafficDb;
import com.evvolor.pronetcut.domain.NetControlInfo;
import com.evvolor.pronetcut.manager.NetControlManager;
import com.internet.security.evvolor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The recommendations screen: removing an app takes it off the list and lets it use mobile data again. */
@RunWith(RobolectricTestRunner.class)
public class FirewallAppRecommendActivityTest {

    @Test
    public void removingARecommendationAllowsTheApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TrafficDb.reopen();
        NetControlManager firewall = NetControlManager.getInstance(app);
        // The firewall added two apps on its own, which used 1 MB and 3 MB in the background today;
        // the notification opens this screen with them.
        List<NetControlInfo> added = new ArrayList<>();
        for (String pkg : new String[] {"com.example.game", "com.example.video"}) {
            TestApps.install(pkg, 10301 + added.size());
            NetControlInfo info = new NetControlInfo();
            info.setPkgname(pkg);
            info.setControltype(1);
            info.mobileBytes = (2 * added.size() + 1) << 20;
            added.add(info);
        }
        firewall.updateBlockApps(added);
        Activity screen = Robolectric.buildActivity(FirewallAppRecommendActivity.class,
                ActivityNavigator.getFirewallRecommendIntent(app, added, true)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.app_listview);
        assertTrue(TestApps.await(() -> list.getChildCount() == 2));
        assertTrue(TestApps.texts(list.getChildAt(0)).startsWith("video | 3.00 MB"));

        list.getChildAt(0).findViewById(R.id.btn_remove_protect).performClick();
        assertTrue(TestApps.await(() -> list.getChildCount() == 1));
        assertTrue(TestApps.texts(list.getChildAt(0)), TestApps.texts(list.getChildAt(0)).startsWith("game | 1.00 MB"));
        assertEquals(Collections.singletonList("com.example.game"), firewall.getBlockedPkgList());
    }
}
