package com.evvolor.pronetcut.clean;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.ListView;

import com.evvolor.pronetcut.TestApps;
import com.evvolor.pronetcut.activity.ScreenLockProtectActivity;
import com.evvolor.pronetcut.dao.TrafficDb;
import com.evvolor.pronetcut.service.NotificationMonitorService;
import com.internet.security.evvolor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The lock page's notification page: the notifications waiting, and the filter that hides an app's. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ScreenLockNotificationFragmentTest {

    private final List<ServiceController<?>> services = new ArrayList<>();
    private ActivityController<ScreenLockProtectActivity> controller;

    @After
    public void stop() throws Exception {
        TestApps.stop(controller, services);
    }

    private static Notification notification(Context context, String title, String text) {
        return new Notification.Builder(context).setContentTitle(title).setContentText(text)
                .setSmallIcon(R.drawable.ic_launcher).build();
    }

    @Test
    public void listsTheNotificationsAndFiltersAnApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TrafficDb.reopen();
        TestApps.install("com.example.chat", 10301);
        TestApps.install("com.example.mail", 10302);
        // Notification access granted, with a chat message and a mail waiting.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMonitorService.class).flattenToString());
        ServiceController<NotificationMonitorService> monitor = Robolectric.buildService(NotificationMonitorService.class).create();
        services.add(monitor);
        // The chat message has a contact picture.
        Notification chat = new Notification.Builder(app).setContentTitle("Anna").setContentText("See you at 8")
                .setSmallIcon(R.drawable.ic_launcher).setLargeIcon(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)).build();
        shadowOf(monitor.get()).addActiveNotification("com.example.chat", 1, chat);
        shadowOf(monitor.get()).addActiveNotification("com.example.mail", 2, notification(app, "Invoice", "Due Friday"));

        controller = Robolectric.buildActivity(ScreenLockProtectActivity.class).setup();
        ScreenLockProtectActivity page = controller.get();
        page.gotoNotification();
        ListView list = (ListView) page.findViewById(R.id.lv_notification);
        assertTrue(TestApps.await(() -> list.getChildCount() == 2));
        String shown = TestApps.texts(list);
        assertTrue(shown, shown.startsWith("Anna | ") && shown.contains("See you at 8") && shown.contains("Invoice | ")
                && shown.contains("Due Friday"));

        // The filter opens once the installed apps have loaded; mail is ticked in it.
        assertTrue(TestApps.await(() -> {
            page.findViewById(R.id.font_icon_filter).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        }));
        Dialog filter = ShadowDialog.getLatestDialog();
        GridView apps = (GridView) filter.findViewById(R.id.apps);
        assertTrue(TestApps.await(() -> TestApps.texts(apps).contains("mail")));
        for (int i = 0; i < apps.getChildCount(); i++) {
            if (TestApps.texts(apps.getChildAt(i)).contains("mail")) {
                apps.performItemClick(apps.getChildAt(i), i, i);
            }
        }
        filter.findViewById(R.id.ok_button).performClick();
        assertTrue(TestApps.await(() -> list.getChildCount() == 1));
        assertTrue(TestApps.texts(list), TestApps.texts(list).startsWith("Anna | ") && !TestApps.texts(list).contains("Invoice"));
    }
}
