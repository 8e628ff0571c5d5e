package com.evvolor.pronetcut.clean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.calleto.untilc.AppUpdater;
import com.evvolor.pronetcut.StandIn;
import com.evvolor.pronetcut.StartApp;
import com.evvolor.pronetcut.activity.MainActivity;
import com.evvolor.pronetcut.dialog.UpdateDialog;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import server.StandInServer;

/** The Home tab's update offer against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private List<ServiceController<?>> services;
    private ActivityController<MainActivity> controller;

    @Before
    public void start() throws Exception {
        StandIn.freshDevice(app);
        server = StandIn.start();
        services = StartApp.startServices();
    }

    @After
    public void stop() throws Exception {
        controller.pause().stop().destroy();
        StandIn.stop(server, services);
    }

    @Test
    public void newerVersionIsOfferedAndItsApkDownloadedForInstalling() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog, 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Version 1.1", ((TextView) dialog.findViewById(R.id.update_titile)).getText().toString());

        dialog.findViewById(R.id.update_ok).performClick();
        Intent[] install = new Intent[1];
        StandIn.waitFor(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
                install[0] = started;
            }
            return install[0] != null;
        }, 10000);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/update.apk").toPath()),
                Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }

    @Test
    public void theInstalledVersionIsNotOffered() throws Exception {
        PackageManager packages = app.getPackageManager();
        PackageInfo info = packages.getPackageInfo(app.getPackageName(), 0);
        info.versionCode = 2;
        shadowOf(packages).installPackage(info);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity activity = controller.get();

        AppUpdater updater = new AppUpdater(activity, activity.getSharedPreferences("com.powerwifi_pref", Context.MODE_PRIVATE),
                null, null, Locale.US);
        assertFalse(updater.isUpdatable());
    }
}
