package com.evvolor.pronetcut.utils;

import static org.junit.Assert.assertEquals;
import android.content.Context;

import com.evvolor.pronetcut.ApplicationEx;
import com.evvolor.pronetcut.RunningApps;
import com.evvolor.pronetcut.beans.AppInfo2;
import com.evvolor.pronetcut.dao.TrafficDb;
import com.evvolor.pronetcut.database.AppRecordDao;
import com.evvolor.pronetcut.database.IgnoreRecord;
import com.evvolor.pronetcut.database.PackageRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * The boost list: running apps that used data today are offered for boosting, ticked unless they
 * are on the ignore list.
 */
@RunWith(RobolectricTestRunner.class)
public class AppProcessUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void open() throws Exception {
        TrafficDb.reopen();
    }

    private void runApps(String... packageNames) {
        long[] megabytes = new long[packageNames.length];
        java.util.Arrays.fill(megabytes, 6);
        RunningApps.start(context, packageNames, megabytes);
    }

    /** The boost list as SpeedBoostActivity builds it, package to ticked. */
    private Map<String, Boolean> boostList() {
        AppProcessUtils utils = new AppProcessUtils();
        Map<String, Boolean> ticked = new HashMap<String, Boolean>();
        for (AppInfo2 app : utils.formatList(context, utils.getRunningAppData(context, ApplicationEx.getInstance(), null))) {
            ticked.put(app.packageName, app.checked);
        }
        return ticked;
    }

    @Test
    public void appsOnTheIgnoreListStayListedButUnticked() {
        runApps("com.example.chat", "com.example.game");
        AppRecordDao ignoreList = new AppRecordDao();
        PackageRecord chat = new PackageRecord();
        chat.setPackagsname("com.example.chat");
        IgnoreRecord record = new IgnoreRecord();
        record.setPackageinfo(chat);
        record.setTimestamp(System.currentTimeMillis());
        ignoreList.saveItem(record);

        Map<String, Boolean> ticked = boostList();
        assertEquals(2, ticked.size());
        assertEquals(false, ticked.get("com.example.chat"));
        assertEquals(true, ticked.get("com.example.game"));

        ignoreList.deleteItem(chat);
        assertEquals(true, boostList().get("com.example.chat"));
    }
}
