package com.evvolor.pronetcut.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvolor.pronetcut.StartApp;
import com.evvolor.pronetcut.dao.TrafficDb;
import com.evvolor.pronetcut.shadows.RecordingAppWidgetManager;
import com.internet.security.evvolor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Both home-screen widgets start following the service once it announces itself ("com.kai.test"),
 * and redraw on its live speed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingAppWidgetManager.class)
public class AppWidgetProvidersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private List<ServiceController<?>> services;

    @After
    public void stop() throws Exception {
        StartApp.stopServices(services);
    }

    private String text(String provider, int id) {
        return ((TextView) RecordingAppWidgetManager.UPDATES.get(provider).apply(app, new FrameLayout(app)).findViewById(id))
                .getText().toString();
    }

    @Test
    public void bothWidgetsAreUpdatedFromTheService() throws Exception {
        TrafficDb.reopen();
        RecordingAppWidgetManager.UPDATES.clear();
        StartApp.connect(app, false);
        services = StartApp.startServices();
        String two = AppWidgetProviderTwoManager.class.getName();
        String three = AppWidgetProviderThreeManager.class.getName();
        for (int i = 0; i < 100 && RecordingAppWidgetManager.UPDATES.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("0 B/s", text(three, R.id.tv_widget_three_down));
        assertEquals("No data plan set", text(two, R.id.flow_num_up));
    }
}
