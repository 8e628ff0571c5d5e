package com.calleto.untilb;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvolor.pronetcut.ApplicationEx;
import com.evvolor.pronetcut.StandIn;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The house offers of one location: a refresh that gets no answer, or a page that is not ad JSON,
 * is reported as an error and leaves the offers and their cache as they were.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseOffersTest {

    private static final String OFFERS = "{\"AD_LIST\":[{\"id\":7,\"packageName\":\"com.example.cleaner\",\"showingCount\":3}]}";

    private final ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
    private HttpServer server;

    /**
     * The manager is one per process: the test starts with a new one on this application and
     * leaves none of its offers to later tests.
     */
    @Before
    @After
    public void freshManager() throws Exception {
        Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        if (server != null) {
            server.stop(0);
        }
    }

    /** An offers server that answers every request with a sign-in page, as a captive portal does. */
    private void portal() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "<html><body>Sign in to the network</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        app.getGlobalSettingPreference().edit()
                .putString(HttpHelper.KEY_SERVER_URL, "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    @Test
    public void aFailedRefreshReportsAnErrorAndKeepsTheCachedOffers() throws Exception {
        SharedPreferences cache = app.getSharedPreferences("ADMANAGER", Context.MODE_PRIVATE);
        cache.edit().putString("HOME_PAGE", OFFERS).commit();
        AdManager manager = AdManager.getInstance(app);
        List<String> answers = new ArrayList<>();
        manager.setListener(new AdListener2() {
            @Override
            public void onAdLoaded(String hint) {
                answers.add("loaded " + hint);
            }

            @Override
            public void onAdError(String error) {
                answers.add("error");
            }
        });
        manager.initAdData("HOME_PAGE");
        StandIn.waitFor(() -> answers.size() == 1, 5000);
        assertEquals("loaded HOME_PAGE", answers.get(0));

        portal();
        manager.initAdData("HOME_PAGE", true);
        StandIn.waitFor(() -> answers.size() == 2, 10000);
        assertEquals("error", answers.get(1));
        assertEquals(OFFERS, cache.getString("HOME_PAGE", ""));
        assertEquals("com.example.cleaner", manager.getAd("HOME_PAGE").packageName);

        server.stop(0);
        server = null;
        manager.initAdData("HOME_PAGE", true);
        StandIn.waitFor(() -> answers.size() == 3, 10000);
        assertEquals("error", answers.get(2));
    }
}
