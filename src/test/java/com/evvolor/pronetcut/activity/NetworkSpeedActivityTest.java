package com.evvolor.pronetcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.evvolor.pronetcut.TestApps;
import com.evvolor.pronetcut.database.DatabaseManager;
import com.evvolor.pronetcut.shadows.CountingTrafficStats;
import com.internet.security.evvolor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The network speed screen: running apps ranked by how fast their counters grow, the app dialog's
 * ignore toggle, and network protection with and without usage access.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CountingTrafficStats.class, qualifiers = "w360dp-h1200dp")
public class NetworkSpeedActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<NetworkSpeedActivity> controller;

    @Before
    public void open() throws Exception {
        CountingTrafficStats.reset();
        // records.db, which holds the ignore list, opens on the current test's application.
        Field records = DatabaseManager.class.getDeclaredField("instance");
        records.setAccessible(true);
        records.set(null, null);
        List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();
        String[] apps = {"com.example.chat", "com.example.video"};
        for (int i = 0; i < apps.length; i++) {
            TestApps.install(apps[i], 10301 + i);
            CountingTrafficStats.add(10301 + i, 0, 0, true);
            running.add(new ActivityManager.RunningAppProcessInfo(apps[i], 2000 + i, null));
        }
        // The app itself runs too, but is never a row.
        running.add(new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1999, null));
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(running);
    }

    @After
    public void stop() throws Exception {
        TestApps.stop(controller, Collections.emptyList());
    }

    private Activity speedScreen() {
        controller = Robolectric.buildActivity(NetworkSpeedActivity.class).setup();
        return controller.get();
    }

    private static String name(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_name)).getText().toString();
    }

    /** Waits, while video receives 20 KB and chat 2 KB every 10 ms, until video leads the list. */
    private ListView rankedList(Activity screen) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.listview);
        assertTrue(TestApps.await(() -> {
            CountingTrafficStats.add(10302, 20000, 0, true);
            CountingTrafficStats.add(10301, 2000, 0, true);
            return list.getChildCount() >= 2 && "video".equals(name(list, 0)) && "chat".equals(name(list, 1));
        }));
        return list;
    }

    @Test
    public void ranksRunningAppsByTheirGrowingCounters() throws Exception {
        ListView list = rankedList(speedScreen());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, list.getCount() - list.getFooterViewsCount());
    }

    @Test
    public void appDialogTogglesTheIgnoreList() throws Exception {
        ListView list = rankedList(speedScreen());
        for (String expected : new String[] {"Ignored", ""}) {
            list.performItemClick(list.getChildAt(0), 0, 0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.add_to_ignore_list_layout).performClick();
            assertTrue(TestApps.await(() -> expected.equals(
                    ((TextView) list.getChildAt(0).findViewById(R.id.ignore_text)).getText().toString())));
        }
    }

    private void usageAccess(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OP_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void protectionTurnsOnWithUsageAccess() throws Exception {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        Activity screen = speedScreen();
        // The protect button sits under the list of apps.
        rankedList(screen);
        screen.findViewById(R.id.btn_open_protable_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Protecting", ((TextView) screen.findViewById(R.id.state_text)).getText().toString());
    }

    @Test
    public void withoutUsageAccessProtectionStaysOff() throws Exception {
        usageAccess(AppOpsManager.MODE_IGNORED);
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "UsageAccessSettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settings);
        Activity screen = speedScreen();
        // The protect button sits under the list of apps.
        rankedList(screen);
        screen.findViewById(R.id.btn_open_protable_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_usage_access_open).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, asked.getAction());

        // The user comes back without granting access.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_CANCELED, null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Not protected", ((TextView) screen.findViewById(R.id.state_text)).getText().toString());
    }
}
