/*
 * Lists installed apps that have a cleaning record in the CleanedAppInfo table, and shows an
 * empty-state view when none match. Each record is joined with its installed package, this month's
 * traffic report and a white-list ignore map. onCreateView builds the layout, adapter, row click
 * handling and ad manager once and caches them, and onResume rebuilds the shared cleanedApps list
 * on each visit. Each app's storage size is requested through a PackageManager method found by
 * reflection, and an observer writes the total into the row's bean afterwards. A single detail
 * dialog is reused for clicked rows, with this fragment registered as its IgnoreListener.
 */
package com.evvolor.pronetcut.clean;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.adapter.CleanHistoryAdapter;
import com.evvolor.pronetcut.beans.AppItemBean;
import com.evvolor.pronetcut.dao.CleanedAppInfoDao;
import com.evvolor.pronetcut.dao.DaoSession2;
import com.evvolor.pronetcut.dao.DaoSessionFactory;
import com.evvolor.pronetcut.dialog.CleanHistoryDialog;
import com.evvolor.pronetcut.domain.CleanedAppInfo;
import com.evvolor.pronetcut.domain.TrafficRankInfo;
import com.evvolor.pronetcut.manager.AdManager;
import com.evvolor.pronetcut.manager.TrafficDataManager;
import com.evvolor.pronetcut.utils.AppUtils;
import com.evvolor.pronetcut.utils.AdConfig2;
import com.evvolor.pronetcut.utils.LogUtils;
import com.evvolor.pronetcut.activity.BaseActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CleanHistoryFragment extends Fragment implements CleanHistoryDialog.IgnoreListener {
    /**
     * 未被清理的包名
     */
    Map<String, String> ignoreMap;
    private ListView listView;
    private CleanHistoryAdapter adapter;
    /**
     * 已清理且仍安装的应用列表
     */
    List<AppItemBean> cleanedApps;
    /**
     * Created on the first row click and reused after that.
     */
    CleanHistoryDialog detailDialog;
    /**
     * 无清理历史
     */
    private View noHistoryView;
    private AdManager adManager;
    LinearLayout nativeAdContainer;
    private View sizeChangeLayout;
    private View rootView;
    /**
     * Looked up once by reflection in onResume and cached. It stays null if the lookup fails, and
     * setPacakgeSize then does nothing.
     */
    private Method getPackageSizeInfoMethod;

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // Later calls return the cached view without rebuilding the adapter, listeners or ad
        // manager.
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(R.layout.fragment_clean_history, null);
            this.listView = (ListView) this.findViewInRoot(R.id.clean_history_listview);
            this.noHistoryView = this.findViewInRoot(R.id.no_history);
            this.nativeAdContainer = (LinearLayout) this.findViewInRoot(R.id.nativeAdContainer);
            this.sizeChangeLayout = this.findViewInRoot(R.id.sizeChangeLinearLayout);
            this.cleanedApps = new ArrayList<AppItemBean>();
            this.adapter = new CleanHistoryAdapter(this.getActivity(), (List) this.cleanedApps);
            this.listView.setAdapter(this.adapter);
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                    // The first click builds the dialog with the clicked bean and the current
                    // ignore map, then registers this fragment as its listener. Later clicks only
                    // pass the new bean through initData.
                    if(CleanHistoryFragment.this.detailDialog == null) {
                        (CleanHistoryFragment.this.detailDialog = new CleanHistoryDialog(CleanHistoryFragment.this.getActivity(), CleanHistoryFragment.this.cleanedApps.get(position), (Map) CleanHistoryFragment.this.ignoreMap)).setListener((CleanHistoryDialog.IgnoreListener) CleanHistoryFragment.this);
                        CleanHistoryFragment.this.detailDialog.show();
                        return;
                    }
                    CleanHistoryFragment.this.detailDialog.initData(CleanHistoryFragment.this.cleanedApps.get(position));
                    CleanHistoryFragment.this.detailDialog.show();
                }
            });
            (this.adManager = new AdManager()).context = this.getActivity();
            this.adManager.activity = this.getActivity();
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

                @Override
                public final void onFbLoaded() {
                    CleanHistoryFragment.this.nativeAdContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public final void onFbClicked() {
                    final Activity activity = CleanHistoryFragment.this.getActivity();
                    if(activity != null && activity instanceof BaseActivity) {
                        ((BaseActivity) activity).fbAdLog();
                    }
                }
            });
            this.adManager.initAd();
            // An ad is requested as soon as the view is built, in addition to any later loadAd
            // calls.
            this.adManager.refreshAd();
        }
        return this.rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        final List<TrafficRankInfo> appToDataList = TrafficDataManager.getInstance(this.getActivity()).getMonthReport();
        this.ignoreMap = AppUtils.getWhiteListAppIgnorePg();
        final HashMap<String, TrafficRankInfo> trafficMap = new HashMap<String, TrafficRankInfo>();
        if(appToDataList != null) {
            for (final TrafficRankInfo trafficRankInfo:appToDataList){
                trafficMap.put(trafficRankInfo.getPname(), trafficRankInfo);
            }
        }
        // A null session returns before any view is touched, so whatever was shown last stays on
        // screen.
        final DaoSession2 daoSession = DaoSessionFactory.createDaoSession(this.getActivity(), true);
        if(daoSession == null) {
            return;
        }
        final CleanedAppInfoDao cleanedAppInfoDao = daoSession.getCleanedAppInfoDao();
        final List<PackageInfo> installedPackages = (List<PackageInfo>) this.getActivity().getPackageManager().getInstalledPackages(0);
        final List<CleanedAppInfo> loadAll = cleanedAppInfoDao.loadAll();
        // With no records at all, the empty view is shown and the return comes before the clear
        // below. The previous contents of cleanedApps are kept, but hidden.
        if(loadAll.size() == 0) {
            this.listView.setVisibility(View.GONE);
            this.noHistoryView.setVisibility(View.VISIBLE);
            return;
        }
        this.listView.setVisibility(View.VISIBLE);
        this.noHistoryView.setVisibility(View.GONE);
        this.cleanedApps.clear();
        // From API 17 the method takes an extra int user-id argument between the package name and
        // the observer, matching the two invoke forms in setPacakgeSize.
        if (getPackageSizeInfoMethod == null){
            try{
                if (android.os.Build.VERSION.SDK_INT >= 17) {
                    getPackageSizeInfoMethod = this.getActivity().getPackageManager().getClass().getDeclaredMethod("getPackageSizeInfo", new Class[]{String.class, Integer.TYPE, IPackageStatsObserver.class});
                } else {
                    getPackageSizeInfoMethod = this.getActivity().getPackageManager().getClass().getDeclaredMethod("getPackageSizeInfo", new Class[]{String.class, IPackageStatsObserver.class});
                }
            }catch (final Exception ex){
                ex.printStackTrace();
            }
        }
        // Records are keyed by package name, and a repeated name keeps the last record.
        final Map cleanItemMap = new HashMap<String, CleanedAppInfo>();
        for(final CleanedAppInfo cleanedAppInfo : loadAll) {
            cleanItemMap.put(cleanedAppInfo.getPname(), cleanedAppInfo);
        }
        final List<AppItemBean> list = new ArrayList<AppItemBean>();
        // Only installed packages with a record become rows, so records of removed apps are
        // skipped.
        for (final PackageInfo packageInfo : installedPackages){
            final CleanedAppInfo cleanedAppInfo2 = (CleanedAppInfo) cleanItemMap.get(packageInfo.packageName);
            if (cleanedAppInfo2 != null){
                final AppItemBean appItemBean = new AppItemBean();
                if (ignoreMap.containsKey(packageInfo.packageName)){
                    appItemBean.setIgnore(true);
                }else {
                    appItemBean.setIgnore(false);
                }
                final TrafficRankInfo trafficRankInfo2 = trafficMap.get(packageInfo.packageName);
                if(trafficRankInfo2 != null) {
                    appItemBean.setUseData(trafficRankInfo2.getTotalTraffic());
                }
                appItemBean.setMaxDownloadSpeed(cleanedAppInfo2.getMaxDownloadSpeed());
                appItemBean.setCleanTimes(cleanedAppInfo2.getCleanTimes());
                appItemBean.setName("" + packageInfo.applicationInfo.loadLabel(this.getActivity().getPackageManager()));
                appItemBean.setVresion(packageInfo.versionName);
                appItemBean.setDate(packageInfo.firstInstallTime);
                // Bit 0x1 of the flags is ApplicationInfo.FLAG_SYSTEM.
                appItemBean.setSystemApp((packageInfo.applicationInfo.flags & 0x1) != 0x0);
                appItemBean.setpName(packageInfo.packageName);
                appItemBean.setUid(packageInfo.applicationInfo.uid);
                // The size request returns at once. The observer sets the size when its callback
                // arrives, which can be after the adapter is notified below.
                setPacakgeSize(appItemBean.getpName(), appItemBean, getActivity().getPackageManager());
                appItemBean.setLastRefreshTime(System.currentTimeMillis());
                list.add(appItemBean);
            }
        }
        // Records exist but none belongs to an installed app. cleanedApps stays cleared from above
        // and the empty view is shown.
        if(list.size() == 0) {
            this.listView.setVisibility(View.GONE);
            this.noHistoryView.setVisibility(View.VISIBLE);
            return;
        }
        this.listView.setVisibility(View.VISIBLE);
        this.noHistoryView.setVisibility(View.GONE);
        this.cleanedApps.clear();
        this.cleanedApps.addAll(list);
        this.adapter.notifyDataSetChanged();
    }

    private View findViewInRoot(final int id) {
        return this.rootView.findViewById(id);
    }

    /**
     * The dialog calls this so a changed ignore state is redrawn. It does nothing if the adapter
     * does not exist yet.
     */
    @Override
    public final void onClickIgnoreButton() {
        if(this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * 异步获取对应包名的存储大小
     */
    public final void setPacakgeSize(final String packageName, final AppItemBean appItemBean, final PackageManager packageManager) {
        try{
            // A null package name or a failed method lookup skips the request. Any reflection or
            // remote error is printed and swallowed, which leaves the size unset.
            if (packageName != null && getPackageSizeInfoMethod != null){
                // 旧版本的 getPackageSizeInfo 没有 userId 参数
                if (Build.VERSION.SDK_INT >= 17) {
                    // The user id passed is the caller's uid divided by 100000. For example, uid
                    // 1010123 gives 10 and uid 10123 gives 0.
                    getPackageSizeInfoMethod.invoke(packageManager, new Object[]{packageName, android.os.Process.myUid() / 100000, new PackageSizeObserver(appItemBean)});
                } else {
                    getPackageSizeInfoMethod.invoke(packageManager, new Object[]{packageName, new PackageSizeObserver(appItemBean)});
                }
            }
        }catch (final Exception ex){
            ex.printStackTrace();
        }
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
     * Each size request gets its own observer, bound to the one bean it fills.
     */
    static final class PackageSizeObserver extends IPackageStatsObserver.Stub {
        AppItemBean appItemBean = null;

        public PackageSizeObserver(final AppItemBean appItemBean) {
            this.appItemBean = appItemBean;
        }

        @SuppressLint("NewApi")
        @Override
        public final void onGetStatsCompleted(final PackageStats packageStats, final boolean succeeded) throws RemoteException {
            final long cacheSize = packageStats.cacheSize;
            final long dataSize = packageStats.dataSize;
            final long codeSize = packageStats.codeSize;
            long totalSize;
            // From API 14 the external code, cache, data, media and OBB sizes are added to the
            // internal ones. For example, cache 2 MB, data 10 MB, code 30 MB and 8 MB of external
            // data total 50 MB.
            if(Build.VERSION.SDK_INT >= 14) {
                totalSize = cacheSize + dataSize + codeSize + packageStats.externalCodeSize + packageStats.externalCacheSize + packageStats.externalDataSize + packageStats.externalMediaSize + packageStats.externalObbSize;
            } else {
                totalSize = cacheSize + dataSize + codeSize;
            }
            LogUtils.e("TAG_totalsize",String.valueOf(totalSize));
            // The bean is changed in place, and no adapter notification happens here.
            this.appItemBean.setSize(totalSize);
        }
    }
}
