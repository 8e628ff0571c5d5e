package com.evvolor.pronetcut.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.evvolor.pronetcut.RunningApps;
import com.evvolor.pronetcut.StartApp;
import com.evvolor.pronetcut.dao.TrafficDb;
import com.evvolor.pronetcut.domain.TrafficRankInfo;
import com.evvolor.pronetcut.manager.PreferenceStore;
import com.evvolor.pronetcut.manager.TrafficDataManager;
import com.internet.security.evvolor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The daily report: the newest report first, "more" adds the earlier days, and a report opens its
 * per-app detail.
 */
@RunWith(RobolectricTestRunner.class)
public class DataUsageReportActivityTest {

    private static final long MB = 1024 * 1024;

    private final Context context = RuntimeEnvironment.getApplication();

    private static void waitFor(View view, int visibility) throws Exception {
        for (int i = 0; i < 200 && view.getVisibility() != visibility; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Each clickable report's detail, package to mobile bytes, opened from its row. */
    private static Map<String, Long> details(DataUsageReportActivity activity, ListView list) {
        Map<String, Long> apps = new HashMap<String, Long>();
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.isClickable() && row.performClick()) {
                Intent detail = shadowOf(activity).getNextStartedActivity();
                for (TrafficRankInfo info : (List<TrafficRankInfo>) detail.getSerializableExtra("trafficInfo")) {
                    apps.put(info.getPname(), info.mobileTraffic);
                }
            }
        }
        return apps;
    }

    @Test
    public void moreAddsTheEarlierDaysAndAReportOpensItsDetail() throws Exception {
        TrafficDb.reopen();
        StartApp.connect(context, true);
        long now = System.currentTimeMillis();
        new PreferenceStore(context).setLong("inStall_time", now - 10L * 24 * 3600 * 1000);
        RunningApps.start(context, new String[]{"com.example.chat", "com.example.game"}, 2, 0);
        TrafficDataManager traffic = TrafficDataManager.getInstance(context);
        long twoDaysAgo = now - 2L * 24 * 3600 * 1000;
        traffic.recordSample(Arrays.asList(new TrafficDataManager.UidCounters("com.example.game", 10201, 0, 0)), true, false, twoDaysAgo - 60000);
        traffic.recordSample(Arrays.asList(new TrafficDataManager.UidCounters("com.example.game", 10201, 3 * MB, 0)), true, false, twoDaysAgo);

        DataUsageReportActivity activity = Robolectric.buildActivity(DataUsageReportActivity.class).setup().get();
        waitFor(activity.findViewById(R.id.loading_layout), View.GONE);
        ListView list = (ListView) activity.findViewById(R.id.listview_report);
        assertEquals(1, list.getFooterViewsCount());
        Map<String, Long> first = details(activity, list);
        assertEquals(Long.valueOf(2 * MB), first.get("com.example.chat"));

        View more = list.findViewById(R.id.btn_report_more);
        more.performClick();
        for (int i = 0; i < 200 && list.getFooterViewsCount() > 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, list.getFooterViewsCount());
        Map<String, Long> all = details(activity, list);
        assertEquals(Long.valueOf(3 * MB), all.get("com.example.game"));

        list.getAdapter().getView(0, null, list).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DataUsageReportDetailActivity.class.getName(), detail.getComponent().getClassName());
        DataUsageReportDetailActivity screen = Robolectric.buildActivity(DataUsageReportDetailActivity.class, detail).setup().get();
        waitFor(screen.findViewById(R.id.loading_layout), View.GONE);
        ListView apps = (ListView) screen.findViewById(R.id.listView_detail);
        boolean listed = false;
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            Object item = apps.getAdapter().getItem(i);
            listed |= item instanceof TrafficRankInfo && "com.example.chat".equals(((TrafficRankInfo) item).getPname());
        }
        assertTrue(listed);
    }
}
