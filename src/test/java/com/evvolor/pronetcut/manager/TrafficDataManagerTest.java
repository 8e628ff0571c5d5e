package com.evvolor.pronetcut.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.evvolor.pronetcut.dao.CleanedAppInfoDao;
import com.evvolor.pronetcut.dao.DaoSessionFactory;
import com.evvolor.pronetcut.dao.TrafficDb;
import com.evvolor.pronetcut.domain.CleanedAppInfo;
import com.evvolor.pronetcut.domain.TrafficRankInfo;
import com.evvolor.pronetcut.eventbus.message.EventBoostApps;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Traffic recording: the growth of each app's byte counters between samples is what the data
 * screens total for today, the week and the month.
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficDataManagerTest {

    private TrafficDataManager traffic;

    @Before
    public void open() throws Exception {
        TrafficDb.reopen();
        traffic = TrafficDataManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private void sample(long time, int uid, long rx, long tx, boolean mobile) {
        traffic.recordSample(Collections.singletonList(new TrafficDataManager.UidCounters("com.example.video", uid, rx, tx)),
                mobile, false, time);
    }

    @Test
    public void mobileGrowthSinceTheFirstSampleCountsOnItsDay() {
        Calendar day = Calendar.getInstance();
        long now = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, -1);
        long yesterday = day.getTimeInMillis();
        sample(yesterday, 10101, 1000L, 500L, true);
        sample(yesterday, 10101, 2000L, 500L, true);
        sample(now, 10101, 4000L, 1000L, true);

        assertEquals(2500L, traffic.getTodayValue());
        assertArrayEquals(new Long[]{2500L, 2500L + 1000L, 2500L + 1000L},
                traffic.getTodayWeekMonthMobileFlowValue(Arrays.asList(0, 1), 6));
        assertArrayEquals(new Long[]{2500L, 2500L, 2500L},
                traffic.getTodayWeekMonthMobileFlowValue(Collections.singletonList(0), 0));
    }

    @Test
    public void wifiBytesAreNotMobileAndACounterThatStartedAgainIsAllNew() {
        long now = System.currentTimeMillis();
        sample(now, 10102, 1000L, 0L, true);
        sample(now, 10102, 3000L, 0L, false);
        assertEquals(0L, traffic.getTodayValue());

        // The counter went down (the device restarted), then the app got a new uid.
        sample(now, 10102, 500L, 0L, true);
        sample(now, 10999, 200L, 0L, true);
        assertEquals(700L, traffic.getTodayValue());
        List<TrafficRankInfo> month = traffic.getMonthReport();
        assertEquals(1, month.size());
        assertEquals(2000L, month.get(0).getWifiTraffic());
        assertEquals(700L, month.get(0).getMobileTraffic());
    }

    /** A boost that reached the service's process, read back as the clean-history page reads it. */
    @Test
    public void boostedAppsAreRecordedInTheCleanHistory() throws Exception {
        traffic.onCreate(null);
        try {
            EventBus.getDefault().post(new EventBoostApps(Collections.singletonList("com.example.video")));
            EventBus.getDefault().post(new EventBoostApps(Arrays.asList("com.example.video", "com.example.chat")));
            List<CleanedAppInfo> cleaned = null;
            for (int i = 0; i < 50 && (cleaned == null || cleaned.size() < 2 || cleaned.get(0).getCleanTimes() < 2); i++) {
                Thread.sleep(100);
                cleaned = DaoSessionFactory.createDaoSession(RuntimeEnvironment.getApplication(), true)
                        .getCleanedAppInfoDao().queryBuilder().orderDesc(CleanedAppInfoDao.Properties.cleanTimes).list();
            }
            assertEquals(2, cleaned.size());
            assertEquals("com.example.video", cleaned.get(0).getPname());
            assertEquals(2L, cleaned.get(0).getCleanTimes());
            assertEquals(1L, cleaned.get(1).getCleanTimes());
        } finally {
            traffic.onDestroy();
        }
    }
}
