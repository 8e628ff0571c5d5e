package com.evvolor.pronetcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evvolor.pronetcut.RunningApps;
import com.evvolor.pronetcut.StartApp;
import com.evvolor.pronetcut.dao.TrafficDb;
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

import java.time.Duration;
import java.util.List;

/**
 * The one-tap boost: opened from its launcher entry, it asks the service to stop the running apps
 * and shows the result; a second boost within 30 minutes stops nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BoostShortcutsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private List<ServiceController<?>> services;

    @Before
    public void start() throws Exception {
        TrafficDb.reopen();
        services = StartApp.startServices();
    }

    @After
    public void stop() throws Exception {
        StartApp.stopServices(services);
    }

    private BoostShortcutsActivity boost() {
        BoostShortcutsActivity activity = Robolectric.buildActivity(BoostShortcutsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return activity;
    }

    @Test
    public void launcherBoostStopsTheRunningAppsOnceInHalfAnHour() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        PackageManager pm = context.getPackageManager();
        boolean listed = false;
        for (ResolveInfo entry : pm.queryIntentActivities(launcher, 0)) {
            if (entry.activityInfo.name.equals(BoostShortcutsActivity.class.getName())) {
                listed = true;
                assertEquals(context.getString(R.string.boost_shortcut_label), entry.loadLabel(pm).toString());
            }
        }
        assertTrue(listed);

        RunningApps.start(context, new String[]{"com.example.chat", "com.example.game"}, 10, 20);
        BoostShortcutsActivity first = boost();
        assertTrue(shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).isPackageForceStopped("com.example.game"));
        String title = ((TextView) first.findViewById(R.id.tv_title)).getText().toString();
        assertTrue(title, title.startsWith(context.getString(R.string.speed_boost_result_optimized)));
        assertEquals(context.getString(R.string.boost_describe2, "2", "0"), ((TextView) first.findViewById(R.id.tv_content)).getText().toString());

        BoostShortcutsActivity second = boost();
        assertEquals(context.getString(R.string.speed_boost_result_perfect), ((TextView) second.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, second.findViewById(R.id.tv_content).getVisibility());
    }

    /** A tap on the shortcut while the result shows starts a new run, which the last run's close timer leaves open. */
    @Test
    public void aNewTapStartsARunThatTheLastRunDoesNotClose() {
        ActivityController<BoostShortcutsActivity> controller = Robolectric.buildActivity(BoostShortcutsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        controller.pause().newIntent(new Intent(context, BoostShortcutsActivity.class)).resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(controller.get().isFinishing());
    }
}
