package com.evvolor.pronetcut.domain;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.internet.security.evvolor.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Entity mapped to table "TRAFFIC_RANK_INFO": the traffic of one package on one day, one row per
 * package and day. The same class is the row of the data usage lists and reports, where the
 * fields after the table columns describe the app and the row's kind ({@link #type}).
 */
public class TrafficRankInfo implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;

    /** Row of an installed app. */
    private static final int TYPE_APP = 0;
    /** Row that sums the system packages. */
    private static final int TYPE_SYSTEM = 1;
    /** Row that sums the packages no longer installed. */
    private static final int TYPE_REMOVED = 2;

    private static final String PNAME_SYSTEM = "android.system";
    private static final String PNAME_REMOVED = "android.removed";

    private Long id;
    private String pname;
    /** The day the row counts, as "yyyy-MM-dd" in local time. */
    private String date;
    /** Bytes sent and received over Wi-Fi. */
    private long wifiTraffic;
    /** Bytes sent and received over the mobile network. */
    public long mobileTraffic;
    /** Bytes sent and received over the mobile network while the app was in the background. */
    private long bgMobileData;

    /** 0 an installed app, 1 the system packages together, 2 the removed packages together. */
    public int type;

    /** Application label. */
    public String appName;

    /** Version name of the installed app. */
    public String version;

    /** First install time of the app, in milliseconds. */
    public long installTime;

    /** Storage size of the app in bytes; 0 until it has been looked up. */
    public long packageSize;

    /** Most mobile traffic first. */
    public static final Comparator<TrafficRankInfo> gprsComparator = new Comparator<TrafficRankInfo>() {
        @Override
        public int compare(TrafficRankInfo lhs, TrafficRankInfo rhs) {
            return compareDescending(lhs.getMobileTraffic(), rhs.getMobileTraffic());
        }
    };

    /** Most traffic over all networks first. */
    public static final Comparator<TrafficRankInfo> totalComparator = new Comparator<TrafficRankInfo>() {
        @Override
        public int compare(TrafficRankInfo lhs, TrafficRankInfo rhs) {
            return compareDescending(lhs.getTotalTraffic(), rhs.getTotalTraffic());
        }
    };

    public static final Parcelable.Creator<TrafficRankInfo> CREATOR = new Parcelable.Creator<TrafficRankInfo>() {
        @Override
        public TrafficRankInfo createFromParcel(Parcel in) {
            return new TrafficRankInfo(in);
        }

        @Override
        public TrafficRankInfo[] newArray(int size) {
            return new TrafficRankInfo[size];
        }
    };

    public TrafficRankInfo(String pname) {
        this.pname = pname;
    }

    public TrafficRankInfo(Long id, String pname, String date, long wifiTraffic, long mobileTraffic, long bgMobileData) {
        this.id = id;
        this.pname = pname;
        this.date = date;
        this.wifiTraffic = wifiTraffic;
        this.mobileTraffic = mobileTraffic;
        this.bgMobileData = bgMobileData;
    }

    private TrafficRankInfo(Parcel in) {
        id = in.readByte() != 0 ? in.readLong() : null;
        pname = in.readString();
        date = in.readString();
        wifiTraffic = in.readLong();
        mobileTraffic = in.readLong();
        bgMobileData = in.readLong();
        type = in.readInt();
        appName = in.readString();
        version = in.readString();
        installTime = in.readLong();
        packageSize = in.readLong();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getWifiTraffic() {
        return wifiTraffic;
    }

    public void setWifiTraffic(long wifiTraffic) {
        this.wifiTraffic = wifiTraffic;
    }

    public long getMobileTraffic() {
        return mobileTraffic;
    }

    public void setMobileTraffic(long mobileTraffic) {
        this.mobileTraffic = mobileTraffic;
    }

    public long getBgMobileData() {
        return bgMobileData;
    }

    public void setBgMobileData(long bgMobileData) {
        this.bgMobileData = bgMobileData;
    }

    /** Wi-Fi and mobile traffic together. */
    public long getTotalTraffic() {
        return wifiTraffic + mobileTraffic;
    }

    /**
     * The two summary rows that {@link #fillAppInfo} and {@link #fillAppInfo2} move rows into:
     * first the system packages, then the removed packages, both labelled and empty.
     */
    public static List<TrafficRankInfo> createOsAAndRemoveList(Context context) {
        List<TrafficRankInfo> list = new ArrayList<TrafficRankInfo>();
        TrafficRankInfo system = new TrafficRankInfo(PNAME_SYSTEM);
        system.type = TYPE_SYSTEM;
        system.appName = context.getString(R.string.data_usage_android_os);
        list.add(system);
        TrafficRankInfo removed = new TrafficRankInfo(PNAME_REMOVED);
        removed.type = TYPE_REMOVED;
        removed.appName = context.getString(R.string.data_usage_removed_apps);
        list.add(removed);
        return list;
    }

    /**
     * Prepares rows for a traffic list: rows of installed apps get their label, version and
     * install time; rows of system packages and of packages no longer installed are removed and
     * their traffic added to the matching summary row of {@code osAndRemoveList}, which is then
     * appended. Only rows with traffic over any network stay. Summary rows left in the list by an
     * earlier call are folded into the new ones, so the list can be prepared again.
     */
    public static void fillAppInfo(List<TrafficRankInfo> list, List<TrafficRankInfo> osAndRemoveList, Context context) {
        fill(list, osAndRemoveList, context, false);
    }

    /**
     * As {@link #fillAppInfo}, but only rows with mobile traffic stay, for the lists of mobile data
     * usage.
     */
    public static void fillAppInfo2(List<TrafficRankInfo> list, List<TrafficRankInfo> osAndRemoveList, Context context) {
        fill(list, osAndRemoveList, context, true);
    }

    private static void fill(List<TrafficRankInfo> list, List<TrafficRankInfo> osAndRemoveList, Context context,
            boolean mobileOnly) {
        if (list == null || context == null) {
            return;
        }
        TrafficRankInfo system = null;
        TrafficRankInfo removed = null;
        if (osAndRemoveList != null) {
            for (TrafficRankInfo info : osAndRemoveList) {
                if (info == null) {
                    continue;
                }
                if (info.type == TYPE_SYSTEM) {
                    system = info;
                } else if (info.type == TYPE_REMOVED) {
                    removed = info;
                }
            }
        }
        PackageManager pm = context.getPackageManager();
        Iterator<TrafficRankInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            TrafficRankInfo info = iterator.next();
            if (info == null) {
                iterator.remove();
                continue;
            }
            TrafficRankInfo summary = null;
            boolean drop = false;
            if (info.type == TYPE_SYSTEM) {
                summary = system;
                drop = true;
            } else if (info.type == TYPE_REMOVED) {
                summary = removed;
                drop = true;
            } else {
                try {
                    PackageInfo packageInfo = pm.getPackageInfo(info.getPname(), 0);
                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                    // Updated system apps (browsers, mail...) keep rows of their own.
                    if (system != null && appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                            && (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                        summary = system;
                        drop = true;
                    } else {
                        info.type = TYPE_APP;
                        if (info.appName == null && appInfo != null) {
                            info.appName = appInfo.loadLabel(pm).toString();
                        }
                        info.version = packageInfo.versionName;
                        info.installTime = packageInfo.firstInstallTime;
                    }
                } catch (Exception e) {
                    // Not installed any more, or no package name.
                    summary = removed;
                    drop = true;
                }
            }
            if (summary != null) {
                summary.add(info);
            }
            if (drop || !hasTraffic(info, mobileOnly)) {
                iterator.remove();
            }
        }
        if (system != null && hasTraffic(system, mobileOnly)) {
            list.add(system);
        }
        if (removed != null && hasTraffic(removed, mobileOnly)) {
            list.add(removed);
        }
    }

    private void add(TrafficRankInfo other) {
        wifiTraffic += other.wifiTraffic;
        mobileTraffic += other.mobileTraffic;
        bgMobileData += other.bgMobileData;
    }

    private static boolean hasTraffic(TrafficRankInfo info, boolean mobileOnly) {
        return mobileOnly ? info.getMobileTraffic() > 0 : info.getTotalTraffic() > 0;
    }

    private static int compareDescending(long lhs, long rhs) {
        return lhs < rhs ? 1 : (lhs == rhs ? 0 : -1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (id != null ? 1 : 0));
        if (id != null) {
            dest.writeLong(id);
        }
        dest.writeString(pname);
        dest.writeString(date);
        dest.writeLong(wifiTraffic);
        dest.writeLong(mobileTraffic);
        dest.writeLong(bgMobileData);
        dest.writeInt(type);
        dest.writeString(appName);
        dest.writeString(version);
        dest.writeLong(installTime);
        dest.writeLong(packageSize);
    }

}
