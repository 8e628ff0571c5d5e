package com.evvolor.pronetcut.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.evvolor.pronetcut.ApplicationEx;
import com.evvolor.pronetcut.beans.AppInfo2;
import com.evvolor.pronetcut.dao.TrafficDb;
import com.evvolor.pronetcut.database.AppRecordDao;
import com.evvolor.pronetcut.database.IgnoreRecord;
import com.evvolor.pronetcut.database.PackageRecord;
import com.evvolor.pronetcut.manager.TrafficDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The boost list: running apps that used data today are offered for boosting, ticked unless they
 * are on the ignore list.
 */
@RunWith(RobolectricTestRunner.class)
public class AppProcessUtilsTest {

    private static final long SIX_MB = 6L * 1024 * 1024;

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void open() throws Exception {
        TrafficDb.reopen();
    }

    /** Installs and starts the user apps, each of which then moves six megabytes. */
    private void runApps(String... packageNames) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        List<TrafficDataManager.UidCounters> start = new ArrayList<TrafficDataManager.UidCounters>();
        List<TrafficDataManager.UidCounters> end = new ArrayList<TrafficDataManager.UidCounters>();
        for (int i = 0; i < packageNames.length; i++) {
            String pkg = packageNames[i];
            int uid = 10200 + i;
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.uid = uid;
            shadowOf(context.getPackageManager()).installPackage(info);
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, 2000 + i, new String[]{pkg});
            process.uid = uid;
            processes.add(process);
            start.add(new TrafficDataManager.UidCounters(pkg, uid, 0L, 0L));
            end.add(new TrafficDataManager.UidCounters(pkg, uid, SIX_MB, 0L));
        }
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        TrafficDataManager traffic = TrafficDataManager.getInstance(context);
        traffic.recordSample(start, true, false, System.currentTimeMillis());
        traffic.recordSample(end, true, false, System.currentTimeMillis());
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
