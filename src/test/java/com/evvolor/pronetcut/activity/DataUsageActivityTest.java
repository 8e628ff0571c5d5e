package com.evvolor.pronetcut.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evvolor.pronetcut.RunningApps;
import com.evvolor.pronetcut.StartApp;
import com.evvolor.pronetcut.dao.TrafficDb;
import com.evvolor.pronetcut.domain.TrafficRankInfo;
import com.evvolor.pronetcut.manager.TrafficDataManager;
import com.evvolor.pronetcut.shadows.CountingTrafficStats;
import com.internet.security.evvolor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Data usage: this month's apps ranked by mobile data on one page and by all data on the other. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CountingTrafficStats.class)
public class DataUsageActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void open() throws Exception {
        CountingTrafficStats.reset();
        TrafficDb.reopen();
    }

    @Test
    public void ranksByMobileDataAndByAllData() throws Exception {
        StartApp.connect(context, true);
        // The chat app moves 10 MB on mobile data, the video app 2 MB on mobile and 30 MB on Wi-Fi.
        RunningApps.start(context, new String[]{"com.example.chat", "com.example.video"}, 10, 2);
        TrafficDataManager traffic = TrafficDataManager.getInstance(context);
        long now = System.currentTimeMillis();
        traffic.recordSample(Arrays.asList(new TrafficDataManager.UidCounters("com.example.video", 10201, 0, 0)), false, false, now);
        traffic.recordSample(Arrays.asList(new TrafficDataManager.UidCounters("com.example.video", 10201, 30L * 1024 * 1024, 0)), false, false, now);

        DataUsageActivity activity = Robolectric.buildActivity(DataUsageActivity.class).setup().get();
        for (int i = 0; i < 200 && activity.findViewById(R.id.loading_layout).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.viewpager);
        assertEquals(2, pager.getChildCount());
        assertEquals("com.example.chat", first(pager, 0));
        assertEquals("com.example.video", first(pager, 1));
    }

    /** The package of the top ranked app on a page. */
    private static String first(ViewGroup pager, int page) {
        ListView list = (ListView) ((ViewGroup) pager.getChildAt(page)).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof TrafficRankInfo) {
                return ((TrafficRankInfo) item).getPname();
            }
        }
        return null;
    }
}
