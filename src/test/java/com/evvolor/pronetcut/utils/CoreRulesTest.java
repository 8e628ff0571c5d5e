package com.evvolor.pronetcut.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * The day arithmetic, size formatting and daily boost count that the data and boost screens
 * rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static long at(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void diffDaysCountsCalendarDaysNotHours() {
        assertEquals(1, DateUtils2.diffDays(at(2026, Calendar.MARCH, 2, 0), at(2026, Calendar.MARCH, 1, 23)));
        assertEquals(0, DateUtils2.diffDays(at(2026, Calendar.MARCH, 1, 0), at(2026, Calendar.MARCH, 1, 23)));
        assertEquals(31, DateUtils2.diffDays(at(2026, Calendar.JANUARY, 1, 12), at(2026, Calendar.FEBRUARY, 1, 12)));
    }

    @Test
    public void renewalIsTheNextRenewDayAfterToday() {
        Calendar today = Calendar.getInstance();
        int day = today.get(Calendar.DAY_OF_MONTH);
        Calendar renew = Calendar.getInstance();

        renew.setTimeInMillis(DateUtils2.getAssignTime(day));
        assertEquals((today.get(Calendar.MONTH) + 1) % 12, renew.get(Calendar.MONTH));
        assertEquals(0, renew.get(Calendar.HOUR_OF_DAY));

        // A renew day past the month's end falls on its last day, never today.
        renew.setTimeInMillis(DateUtils2.getAssignTime(31));
        assertEquals(true, DateUtils2.diffDays(System.currentTimeMillis(), renew.getTimeInMillis()) >= 1);
    }

    @Test
    public void sizesTakeTheLargestWholeUnit() {
        assertEquals("512 B", FileSizeUtils.formatFileSize(context, 512));
        assertEquals("1.00 KB", FileSizeUtils.formatFileSize(context, 1024));
        assertArrayEquals(new String[]{"1.5", "MB"}, FileSizeUtils.formatFileSizeValueSuffix(context, 1572864, true));
        assertEquals("150 MB", FileSizeUtils.formatFileSize(context, 150L * 1024 * 1024));
        assertEquals("1 GB", FileSizeUtils.formatFileSizeInteger(context, 1536L * 1024 * 1024));
        assertNull(FileSizeUtils.formatFileSizeValueSuffix(context, 0, true));
        assertEquals("0 B", FileSizeUtils.formatFileSize(context, 0, "0 B"));
    }

    @Test
    public void todaysBoostCountResetsOnANewDay() {
        BoostStats.setTodayBoostTimes(context, 3);
        BoostStats.setLastBoostTime(context, System.currentTimeMillis());
        assertEquals(3, BoostStats.getTodayBoostTimes(context));

        BoostStats.setLastBoostTime(context, System.currentTimeMillis() - AlarmManager.INTERVAL_DAY);
        assertEquals(0, BoostStats.getTodayBoostTimes(context));
    }
}
