package com.evvolor.pronetcut.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evvolor.pronetcut.dao.DaoSessionFactory;
import com.evvolor.pronetcut.dao.TrafficDb;
import com.evvolor.pronetcut.domain.NetControlInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * The firewall list in traffic.db: an app the firewall screen blocks is one the VPN service cuts,
 * and turning the firewall off allows every app again.
 */
@RunWith(RobolectricTestRunner.class)
public class NetControlManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private NetControlManager firewall;

    @Before
    public void open() throws Exception {
        TrafficDb.reopen();
        firewall = NetControlManager.getInstance(context);
    }

    @After
    public void stop() {
        firewall.cleanUp();
    }

    /** The firewall screen's row of the package, after the list was seeded. */
    private NetControlInfo rowOf(String pkg) {
        for (NetControlInfo info : firewall.getAllList()) {
            if (pkg.equals(info.getPkgname())) {
                return info;
            }
        }
        return null;
    }

    /** Taps the package's row on the firewall screen, with the firewall on. */
    private void tap(String pkg, int controltype) {
        NetControlInfo info = rowOf(pkg);
        info.setControltype(controltype);
        firewall.updateBlockApp(info);
    }

    private List<String> vpnBlockList() {
        return DaoSessionFactory.createDaoSession(context, false).getNetControlInfoDao().getBlockedPkgs();
    }

    @Test
    public void aBlockedAppIsOnTheVpnBlockListUntilAllowedAgain() {
        // Apps seen by traffic recording seed the firewall list, all allowed.
        TrafficDataManager.getInstance(context).recordSample(Collections.singletonList(
                new TrafficDataManager.UidCounters("com.example.video", 10301, 100L, 0L)), true, false, System.currentTimeMillis());
        firewall.initDB();
        assertNotNull(rowOf("com.example.video"));
        assertEquals(0, firewall.getControlList(1).size());

        tap("com.example.video", 1);
        assertEquals(Collections.singletonList("com.example.video"), vpnBlockList());
        assertEquals("com.example.video", firewall.getControlList(1).get(0).getPkgname());

        tap("com.example.video", 0);
        assertTrue(vpnBlockList().isEmpty());
    }

    @Test
    public void turningTheFirewallOffAllowsEveryApp() {
        NetControlInfo recommended = new NetControlInfo();
        recommended.setPkgname("com.example.game");
        recommended.setControltype(1);
        firewall.updateBlockApps(Collections.singletonList(recommended));
        assertEquals(Collections.singletonList("com.example.game"), firewall.getBlockedPkgList());

        firewall.disableNMVPN();
        assertTrue(firewall.getBlockedPkgList().isEmpty());
        assertEquals(false, firewall.isEnableNMVPN());
    }
}
