package com.evvolor.pronetcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvolor.pronetcut.StandIn;
import com.evvolor.pronetcut.StartApp;
import com.evvolor.pronetcut.adapter.NewsAdapter;
import com.evvolor.pronetcut.beans.HubiiArticle;
import com.evvolor.pronetcut.manager.NewsManager;
import com.evvolor.pronetcut.manager.PreferenceStore;
import com.evvolor.pronetcut.weather.TempPrefs;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;

/**
 * The news page against the stand-in server, with the services running: the list asked through
 * the service, the article page, and the weather header with its unit.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private List<ServiceController<?>> services;
    private ActivityController<NewsActivity> controller;

    @Before
    public void start() throws Exception {
        StandIn.freshDevice(app);
        server = StandIn.start();
        services = StartApp.startServices();
    }

    @After
    public void stop() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        StandIn.stop(server, services);
    }

    /** Opens the news page and waits for the list the service fetched. */
    private NewsAdapter openNews() throws Exception {
        controller = Robolectric.buildActivity(NewsActivity.class).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.lv_news);
        NewsAdapter adapter = (NewsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        StandIn.waitFor(() -> adapter.articles != null, 10000);
        return adapter;
    }

    @Test
    public void newsListIsFetchedForTheCountryAndLanguage() throws Exception {
        NewsAdapter adapter = openNews();

        List<String> headers = new ArrayList<>();
        for (HubiiArticle article : adapter.articles) {
            headers.add(article.Header);
        }
        assertEquals(Arrays.asList("City opens new bike lanes", "Rain expected this weekend"), headers);
    }

    @Test
    public void articleRowOpensTheArticlePage() throws Exception {
        NewsAdapter adapter = openNews();
        ListView list = (ListView) controller.get().findViewById(R.id.lv_news);
        adapter.getView(1, null, list).performClick();

        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        NewsDetailActivity page = Robolectric.buildActivity(NewsDetailActivity.class, started).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals("http://hdfsdfsdubii.com/article/us-2?id=" + NewsManager.getDetailClientId(app),
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void weatherOfTheLocatedCityIsShownAndItsUnitSwitched() throws Exception {
        // The place last located, which the request falls back on without a fix.
        new PreferenceStore(app).setString("weather_last_location",
                "{\"latitude\":39.8,\"longitude\":-89.6,\"country\":\"US\",\"city\":\"Springfield\"}");
        TempPrefs.initInstance(app).autoRequestWeather();
        StandIn.waitFor(() -> TempPrefs.getCacheData(app, "Springfield") != null, 10000);

        controller = Robolectric.buildActivity(NewsActivity.class).setup();
        View weather = controller.get().findViewById(R.id.weather_view);
        assertEquals(View.VISIBLE, weather.getVisibility());
        assertEquals("Springfield", ((TextView) weather.findViewById(R.id.local_city)).getText().toString());
        TextView degree = (TextView) weather.findViewById(R.id.today_degree);
        TextView unit = (TextView) weather.findViewById(R.id.CorF);
        assertEquals("70 F", degree.getText() + " " + unit.getText());

        weather.findViewById(R.id.more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_item_temp).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rbtn_temp_c).performClick();
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("21 C", degree.getText() + " " + unit.getText());
        assertTrue(TempPrefs.getTempSetting(app));
    }
}
