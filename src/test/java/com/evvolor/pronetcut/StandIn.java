package com.evvolor.pronetcut;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evvolor.pronetcut.dao.TrafficDb;
import com.evvolor.pronetcut.database.ArticleDatabase;

import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * The stand-in server (stubs/server) for a run or a test, and a bounded wait for answers that
 * arrive on the app's own threads.
 */
public final class StandIn {

    private StandIn() {
    }

    /**
     * A fresh traffic.db and article.db (both singletons keep the first test's Context) on a
     * connected Wi-Fi network "HomeNet" with a US SIM.
     */
    public static void freshDevice(Context app) throws Exception {
        TrafficDb.reopen();
        Field articles = ArticleDatabase.class.getDeclaredField("instance");
        articles.setAccessible(true);
        articles.set(null, null);
        StartApp.connect(app, false);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
    }

    /** Destroys the services, stops the server and drops the bus, whose subscribers outlive a test. */
    public static void stop(StandInServer server, List<ServiceController<?>> services) throws Exception {
        server.stop();
        StartApp.stopServices(services);
    }

    /** Starts the stand-in server on a free loopback port and points the global settings at it. */
    public static StandInServer start() throws IOException {
        StandInServer server = StandInServer.start(new File("stubs/server/data"), 0);
        SharedPreferences.Editor editor = ApplicationEx.getInstance().getGlobalSettingPreference().edit();
        for (Map.Entry<String, String> setting : server.settings().entrySet()) {
            editor.putString(setting.getKey(), setting.getValue());
        }
        editor.commit();
        return server;
    }

    /**
     * Runs the main looper, its clock moving on with real time, until done holds; fails after
     * timeoutMs.
     */
    public static void waitFor(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not done within " + timeoutMs + " ms");
            }
            Thread.sleep(20);
        }
    }
}
