package com.evvolor.pronetcut.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.evvolor.pronetcut.StandIn;
import com.evvolor.pronetcut.StartApp;
import com.evvolor.pronetcut.activity.NewsToastActivity;
import com.evvolor.pronetcut.beans.HubiiArticle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewsToastTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    private StandInServer server;
    private List<ServiceController<?>> services;

    @Before
    public void start() throws Exception {
        StandIn.freshDevice(app);
        server = StandIn.start();
    }

    @After
    public void stop() throws Exception {
        TimeZone.setDefault(zone);
        StandIn.stop(server, services);
    }

    /**
     * A Wi-Fi connect at 09:00 local time, the service running for two minutes, on a phone (no
     * hardware keyboard out) opens the news toast with the served articles.
     */
    @Test
    public void wifiConnectInTheMorningWindowOpensTheNewsToast() throws Exception {
        long day = 24 * 3600000L;
        long offset = Math.floorMod(9 * 3600000L - System.currentTimeMillis() % day, day);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Nine"));
        Resources res = app.getResources();
        Configuration conf = new Configuration(res.getConfiguration());
        conf.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        res.updateConfiguration(conf, res.getDisplayMetrics());
        services = StartApp.startServices();
        ((WifiRemoteService) services.get(1).get()).createTime = System.currentTimeMillis() - 120000;

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connectivity.getActiveNetworkInfo()));
        Intent[] toast = new Intent[1];
        StandIn.waitFor(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && NewsToastActivity.class.getName().equals(started.getComponent().getClassName())) {
                toast[0] = started;
            }
            return toast[0] != null;
        }, 10000);

        List<String> headers = new ArrayList<>();
        for (HubiiArticle article : toast[0].<HubiiArticle>getParcelableArrayListExtra("newsList")) {
            headers.add(article.Header);
        }
        assertEquals(Arrays.asList("Rain expected this weekend", "City opens new bike lanes"), headers);
    }
}
