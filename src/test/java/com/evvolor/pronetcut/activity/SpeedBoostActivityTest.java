package com.evvolor.pronetcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evvolor.pronetcut.RunningApps;
import com.evvolor.pronetcut.beans.AppInfo2;
import com.evvolor.pronetcut.dao.TrafficDb;
import com.evvolor.pronetcut.utils.DateUtils;
import com.internet.security.evvolor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;

import java.time.Duration;
import java.util.Calendar;

/** Speed boost: the ticked apps are stopped and their traffic is what the result screen reports. */
@RunWith(RobolectricTestRunner.class)
public class SpeedBoostActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void open() throws Exception {
        TrafficDb.reopen();
    }

    @Test
    public void normalBoostStopsOnlyTheTickedAppAndReportsItsTraffic() throws Exception {
        RunningApps.start(context, new String[]{"com.example.chat", "com.example.game", "com.example.video"}, 100, 200, 300);
        SpeedBoostActivity activity = Robolectric.buildActivity(SpeedBoostActivity.class).setup().get();
        for (int i = 0; i < 200 && activity.findViewById(R.id.loading_layout).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR),
                activity.getSharedPreferences("com.powerwifi_pref", Context.MODE_PRIVATE).getInt("push_boostapps_day", 0));

        // Untick every app but the game.
        ListView list = (ListView) activity.findViewById(R.id.power_consumption_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View box = list.getChildAt(i).findViewById(R.id.checkbox);
            if (box != null) {
                rows++;
                if (!"com.example.game".equals(((AppInfo2) box.getTag()).packageName)) {
                    box.performClick();
                }
            }
        }
        assertEquals(3, rows);

        activity.findViewById(R.id.bt_Normal).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        ShadowActivityManager am = shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        assertTrue(am.isPackageForceStopped("com.example.game"));
        assertFalse(am.isPackageForceStopped("com.example.chat"));
        assertFalse(am.isPackageForceStopped("com.example.video"));

        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(200L * 1024 * 1024, result.getLongExtra("killed_app_flow", 0));
        SaveResultActivity screen = Robolectric.buildActivity(SaveResultActivity.class, result).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String percent = DateUtils.formatNumber(screen, DateUtils.computeSpeedimprove(200L * 1024 * 1024));
        assertTrue(texts(screen.getWindow().getDecorView()), texts(screen.getWindow().getDecorView()).contains(percent + "%"));
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
