package com.evvolor.pronetcut.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.CompoundButton;

import com.evvolor.pronetcut.StartApp;
import com.evvolor.pronetcut.dao.TrafficDb;
import com.internet.security.evvolor.R;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.List;

/** Settings: turning the tools bar off removes its notification. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void toolsBarSwitchRemovesTheNotification() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TrafficDb.reopen();
        StartApp.connect(context, false);
        List<ServiceController<?>> services = StartApp.startServices();
        try {
            NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            assertNotNull(shadowOf(notifications).getNotification(12003));

            SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
            activity.findViewById(R.id.ll_setting_tools_bar).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertFalse(((CompoundButton) activity.findViewById(R.id.switch_tools_bar)).isChecked());
            assertNull(shadowOf(notifications).getNotification(12003));
        } finally {
            for (ServiceController<?> service : services) {
                service.destroy();
            }
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        }
    }
}
