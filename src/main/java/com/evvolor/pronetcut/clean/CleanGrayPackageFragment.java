/*
 * Shows the installed apps that have a record in the CleanGrayAppInfo table. On every resume it
 * rebuilds that list from the records, this month's traffic report and the ignore records from
 * AppRecordDao. onCreateView inflates the layout once and caches it, so the list, adapter and ad
 * manager are built a single time. onResume refills the grayApps list that the adapter wraps,
 * sorts it and reports the row and unread counts to the listener. setAllRead only raises a flag,
 * which onDestroy writes into the stored records as their read state.
 */
package com.evvolor.pronetcut.clean;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.adapter.GrayListAdapter;
import com.evvolor.pronetcut.beans.GrayAppInfo;
import com.evvolor.pronetcut.dao.DaoSession2;
import com.evvolor.pronetcut.dao.DaoSessionFactory;
import com.evvolor.pronetcut.database.AppRecordDao;
import com.evvolor.pronetcut.database.IgnoreRecord;
import com.evvolor.pronetcut.domain.CleanGrayAppInfo;
import com.evvolor.pronetcut.domain.TrafficRankInfo;
import com.evvolor.pronetcut.manager.AdManager;
import com.evvolor.pronetcut.manager.TrafficDataManager;
import com.evvolor.pronetcut.utils.AdConfig2;
import com.evvolor.pronetcut.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The list contents come from the database and the package manager in onResume, while the ad area
 * is driven by callbacks from AdManager.
 */
public final class CleanGrayPackageFragment extends Fragment {
    LinearLayout nativeAdContainer;
    private ListView listView;
    private AdManager adManager;
    private View sizeChangeLayout;
    private View rootView;
    private GrayListAdapter adapter;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place rather
     * than replaced.
     */
    private List<GrayAppInfo> grayApps;
    private OnListSizeChangeListener onListSizeChangeListener;
    /**
     * Reloaded on each resume; a package in this set gets toStop = 1 on its row.
     */
    private Set<String> ignoredPackages;
    /**
     * Read only in onDestroy, and nothing in this class sets it back to false.
     */
    private boolean allRead = false;

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, Bundle bundle) {
        // The root view is cached, so later calls return it without rebuilding the adapter or the
        // ad manager.
        if(this.rootView == null) {
            this.rootView = layoutInflater.inflate(R.layout.fragment_clean_gray_package, null);
            this.listView = (ListView) this.findViewInRoot(R.id.clean_gray_package_listview);
            this.nativeAdContainer = (LinearLayout) this.findViewInRoot(R.id.nativeAdContainer);
            this.sizeChangeLayout = this.findViewInRoot(R.id.sizeChangeLinearLayout);
            this.grayApps = new ArrayList<GrayAppInfo>();
            // The adapter receives the grayApps object itself, which is why onResume mutates that
            // list and then calls notifyDataSetChanged.
            this.adapter = new GrayListAdapter(this.getActivity(), (List) this.grayApps);
            this.listView.setAdapter(this.adapter);
            this.adManager = new AdManager();
            this.adManager.context = this.getActivity();
            this.adManager.activity = this.getActivity();
            // With autoRefresh off, this class requests new ads only through loadAd.
            this.adManager.autoRefresh = false;
            AdConfig2.setAdId(this.adManager, "REAL_SPEED");
            this.adManager.facebookLayoutId = R.layout.facebook_listview_ad;
            this.adManager.admobContentLayoutId = R.layout.admob_listview_ad_content;
            this.adManager.admobInstallLayoutId = R.layout.admob_listview_ad_install;
            this.adManager.sizeChangeView = this.sizeChangeLayout;
            this.adManager.setCallback(new AdManager.AdCallback() {
                @Override
                public final void onAdmobLoaded() {
                }

                @Override
                public final void onAdmobFailed(final int errorCode) {
                }

                // The ad container is made visible only when a Facebook ad loads, and the AdMob
                // callbacks leave it as it is.
                @Override
                public final void onFbLoaded() {
                    CleanGrayPackageFragment.this.nativeAdContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public final void onFbClicked() {
                    // The click is logged only when the host is a BaseActivity, and getActivity
                    // can return null once the fragment is detached.
                    final Activity activity = CleanGrayPackageFragment.this.getActivity();
                    if(activity != null && activity instanceof com.evvolor.pronetcut.activity.BaseActivity) {
                        ((com.evvolor.pronetcut.activity.BaseActivity) activity).fbAdLog();
                    }
                }
            });
            this.adManager.initAd();
        }
        return this.rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // This month's per-app traffic is indexed by package name below, so each row can look up
        // its usage directly.
        final List<TrafficRankInfo> appToDataList = TrafficDataManager.getInstance(this.getActivity()).getMonthReport();
        if(this.getActivity() != null) {
            if(!this.getActivity().isFinishing()) {
                final HashMap<String, TrafficRankInfo> trafficMap = new HashMap<String, TrafficRankInfo>();
                this.ignoredPackages = getIgnoredPackageNames();
                if(appToDataList != null) {
                    for(final TrafficRankInfo trafficRankInfo : appToDataList) {
                        // If the report repeats a package name, the last entry wins.
                        trafficMap.put(trafficRankInfo.getPname(), trafficRankInfo);
                    }
                }
                final HashMap<String, CleanGrayAppInfo> grayAppMap = new HashMap<String, CleanGrayAppInfo>();
                // A null session returns early and leaves the shown list untouched. Any exception
                // from the DAO is swallowed and leaves grayAppMap empty, so the list is cleared
                // and the listener gets (0, 0).
                try {
                    final DaoSession2 daoSession = DaoSessionFactory.createDaoSession(this.getActivity(), true);
                    if(daoSession == null) {
                        return;
                    }
                    for(final CleanGrayAppInfo cleanGrayAppInfo : daoSession.getCleanGrayAppInfoDao().loadAll()) {
                        grayAppMap.put(cleanGrayAppInfo.getPname(), cleanGrayAppInfo);
                    }
                } catch(Exception ignored) {
                }

                final List<PackageInfo> installedPackages = this.getActivity().getPackageManager().getInstalledPackages(0);
                final ArrayList<GrayAppInfo> list = new ArrayList<GrayAppInfo>();
                int unreadCount = 0;

                // Rows come from installed packages, so a record for an uninstalled app is neither
                // shown nor counted as unread.
                for(final PackageInfo packageInfo : installedPackages) {
                    final CleanGrayAppInfo cleanGrayAppInfo = grayAppMap.get(packageInfo.packageName);
                    if(cleanGrayAppInfo != null) {
                        final GrayAppInfo grayAppInfo = new GrayAppInfo();
                        final TrafficRankInfo trafficRankInfo = trafficMap.get(packageInfo.packageName);
                        if(trafficRankInfo != null) {
                            // An app with no traffic entry keeps the bean's default usage value.
                            grayAppInfo.setUseData(trafficRankInfo.getTotalTraffic());
                        }
                        // Only listed apps are counted. For example, 5 records of which 3 are
                        // installed and 1 of those is unread gives onChange(3, 1).
                        if(!cleanGrayAppInfo.getAlreadyRead()) {
                            ++unreadCount;
                        }
                        grayAppInfo.setAlredyRead(cleanGrayAppInfo.getAlreadyRead());
                        // 1 marks a package found in the ignore records, 0 any other.
                        grayAppInfo.setToStop(this.ignoredPackages.contains(packageInfo.packageName) ? 1 : 0);
                        grayAppInfo.setMaxDownloadSpeed(cleanGrayAppInfo.getMaxDownloadSpeed());
                        grayAppInfo.setCleanTimes(cleanGrayAppInfo.getCleanTimes());
                        // Concatenation turns the CharSequence label into a String.
                        grayAppInfo.setName("" + packageInfo.applicationInfo.loadLabel(this.getActivity().getPackageManager()));
                        grayAppInfo.setVresion(packageInfo.versionName);
                        grayAppInfo.setDate(packageInfo.firstInstallTime);
                        grayAppInfo.setpName(packageInfo.packageName);
                        grayAppInfo.setUid(packageInfo.applicationInfo.uid);
                        list.add(grayAppInfo);
                    }
                }
                // The listener hears the counts before the adapter refresh, and with no listener
                // set the counts are simply dropped.
                if(this.onListSizeChangeListener != null) {
                    this.onListSizeChangeListener.onChange(list.size(), unreadCount);
                }
                this.grayApps.clear();
                this.grayApps.addAll(list);
                // Ordering comes from GrayAppInfo's Comparable implementation.
                Collections.sort(this.grayApps);
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Collects the package name of every ignore record, logging each one. A null result from
     * findAllItems gives an empty set, and repeated names collapse into one entry.
     */
    private static Set<String> getIgnoredPackageNames() {
        final HashSet<String> set = new HashSet<String>();
        final List<IgnoreRecord> allItems = new AppRecordDao().findAllItems();
        if(allItems != null) {
            for(final IgnoreRecord ignoreRecord : allItems) {
                LogUtils.js(ignoreRecord.getPackageinfo().getPackagsname());
                set.add(ignoreRecord.getPackageinfo().getPackagsname());
            }
        }
        return set;
    }

    /**
     * Nothing is written here; the records change only in onDestroy.
     */
    public final void setAllRead() {
        this.allRead = true;
    }

    /**
     * Does nothing before onCreateView has created the ad manager.
     */
    public final void loadAd() {
        if(this.adManager != null) {
            this.adManager.refreshAd();
        }
    }

    /**
     * Works only after onCreateView has inflated rootView.
     */
    private View findViewInRoot(final int id) {
        return this.rootView.findViewById(id);
    }

    public final void setOnListSizeChangeListener(final OnListSizeChangeListener listener) {
        this.onListSizeChangeListener = listener;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // A null session skips the write-back. With allRead true, every stored record is set read,
        // installed or not. Otherwise each record's own flag is written back unchanged.
        final DaoSession2 daoSession = DaoSessionFactory.createDaoSession(this.getActivity(), true);
        if(daoSession != null) {
            for(final CleanGrayAppInfo cleanGrayAppInfo : daoSession.getCleanGrayAppInfoDao().loadAll()) {
                cleanGrayAppInfo.setAlreadyRead(this.allRead ? this.allRead : cleanGrayAppInfo.getAlreadyRead().booleanValue());
                daoSession.update(cleanGrayAppInfo);
            }
        }
    }

    /**
     * Implemented by the host to receive the number of rows and how many of them are unread.
     */
    public interface OnListSizeChangeListener {
        void onChange(final int listSize, final int unreadCount);
    }
}
