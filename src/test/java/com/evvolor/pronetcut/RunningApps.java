package com.evvolor.pronetcut;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.evvolor.pronetcut.manager.TrafficDataManager;

import java.util.ArrayList;
import java.util.List;

/** Installed user apps that are running and have used data today, for the boosts to find. */
public final class RunningApps {

    private RunningApps() {
    }

    /**
     * Installs and starts the apps (uids 10200 on); app i then moves megabytes[i] MB of mobile
     * data, recorded the way the service's sampling records it.
     */
    public static void start(Context context, String[] packageNames, long... megabytes) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        List<TrafficDataManager.UidCounters> start = new ArrayList<TrafficDataManager.UidCounters>();
        List<TrafficDataManager.UidCounters> end = new ArrayList<TrafficDataManager.UidCounters>();
        for (int i = 0; i < packageNames.length; i++) {
            String pkg = packageNames[i];
            int uid = 10200 + i;
            TestApps.install(pkg, uid);
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, 2000 + i, new String[]{pkg});
            process.uid = uid;
            processes.add(process);
            start.add(new TrafficDataManager.UidCounters(pkg, uid, 0L, 0L));
            end.add(new TrafficDataManager.UidCounters(pkg, uid, megabytes[i] * 1024 * 1024, 0L));
        }
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        TrafficDataManager traffic = TrafficDataManager.getInstance(context);
        traffic.recordSample(start, true, false, System.currentTimeMillis());
        traffic.recordSample(end, true, false, System.currentTimeMillis());
    }
}
