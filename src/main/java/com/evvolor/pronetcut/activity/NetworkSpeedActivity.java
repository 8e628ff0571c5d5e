/*
 * Shows live per-app and device-wide network speeds, with a footer for turning network protection
 * on or off. While the activity is resumed, a SpeedRefreshThread turns each running app's
 * cumulative per-UID byte counters into bytes per second, sorts the results and posts the top four
 * into displayedApps on the main thread. On the main thread the header totals are reconciled with
 * TrafficStats device counters. refreshAppList rebuilds allApps from running processes and
 * services only when their count changes or a refresh is forced, and it shares the activity lock
 * with the thread's speed pass so the list is never rebuilt mid-calculation. switchProtection
 * persists the protection state, moves the footer through a transitional state and posts an
 * EventBus event, after a usage-access check.
 */
package com.evvolor.pronetcut.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.adapter.NetworkSpeedAdapter;
import com.evvolor.pronetcut.beans.AppInfo3;
import com.evvolor.pronetcut.database.AppRecordDao;
import com.evvolor.pronetcut.database.IgnoreRecord;
import com.evvolor.pronetcut.dialog.AppInfoDialog;
import com.evvolor.pronetcut.dialog.AppInfoDialog.IgnoreClickListener;
import com.evvolor.pronetcut.dialog.UsageAccessDialog;
import com.evvolor.pronetcut.dialog.UsageAccessDialog.UsageAccessListener;
import com.evvolor.pronetcut.eventbus.message.EventConnectionTypeChanged;
import com.evvolor.pronetcut.eventbus.message.EventNetworkProtectingChanged;
import com.evvolor.pronetcut.eventbus.message.EventSendMessage;
import com.evvolor.pronetcut.eventbus.message.EventTrafficReports;
import com.evvolor.pronetcut.manager.AdManager;
import com.evvolor.pronetcut.manager.DisplayUtils;
import com.evvolor.pronetcut.manager.NetworkTypes;
import com.evvolor.pronetcut.manager.PreferenceStore;
import com.evvolor.pronetcut.manager.TcpConnectionManager;
import com.evvolor.pronetcut.service.PowerAccessibilityService;
import com.evvolor.pronetcut.utils.AdConfig2;
import com.evvolor.pronetcut.utils.AppUtils;
import com.evvolor.pronetcut.utils.CachePackageNames;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.FileSizeUtils;
import com.evvolor.pronetcut.utils.LayoutUtils;
import com.evvolor.pronetcut.utils.StatusBarUtils;
import com.evvolor.pronetcut.view.ActionBar;
import com.evvolor.pronetcut.view.RedTipTextView;
import com.evvolor.pronetcut.view.SlideToast;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkSpeedActivity extends BaseActivity implements OnClickListener, IgnoreClickListener {

    /**
     * Loop condition for SpeedRefreshThread: set in onResume and cleared in onPause, so the thread
     * stops at the end of its current round once the activity is paused.
     */
    private boolean resumed = false;
    private UsageAccessDialog usageAccessDialog;
    /**
     * Sum of running process and running service counts seen at the last rebuild; refreshAppList
     * compares against it to decide whether a rebuild is needed.
     */
    private int runningProcessCount;
    private Handler handler;
    /**
     * Device-wide TrafficStats counters and timestamp from the previous header update; the
     * main-thread part of each round derives the header speeds from the difference against these.
     */
    private long lastTxBytes;
    private long lastRxBytes;
    private long lastSpeedTime;
    /**
     * Hidden PackageManager method found by reflection in onCreate; stays null if the lookup
     * fails, and then sizes are never requested.
     */
    private Method packageSizeMethod;
    /**
     * Format suffix built in onCreate from a localized zero and the short byte unit, passed to
     * every FileSizeUtils.formatFileSize call.
     */
    private String fileSizeSuffix = "0";
    /**
     * Time of the last TCP connection table reload, used to throttle reloads to at most one every
     * 10 seconds.
     */
    long lastTcpRefreshTime = 0;
    private ProgressBar protectProgressBar;
    private TextView gettingSpeedText;
    private TextView downloadSpeedText;
    private TextView uploadSpeedText;
    private TextView downloadUnitText;
    private TextView uploadUnitText;
    private TextView protectButtonText;
    private TextView closeProtectText;
    private TextView networkNameText;
    private TextView stateText;
    private RedTipTextView cleanHistoryView;
    /**
     * Only one live instance is kept; onResume starts a new one only when the previous one has
     * exited.
     */
    private SpeedRefreshThread speedThread;
    private NetworkSpeedAdapter appAdapter;
    private LinearLayout protectButtonLayout;
    private LinearLayout cleanHistoryLayout;
    private ActivityManager activityManager;
    private List<PackageInfo> installedPackages;
    private ListView appListView;
    private View downloadIcon;
    private View footerView;
    private View uploadIcon;
    private PackageManager packageManager;
    private WifiManager wifiManager;
    /**
     * Top four apps by speed, cleared and refilled on the main thread each round; it is the
     * adapter's backing list, so it must only change on the main thread.
     */
    List<AppInfo3> displayedApps;
    /**
     * Every running, non-excluded app with its byte baselines; rebuilt by refreshAppList and read
     * by the speed thread, both under the activity lock.
     */
    private List<AppInfo3> allApps;
    /**
     * Single dialog reused for every list row: on later clicks it is re-initialised with the new
     * app instead of being recreated.
     */
    AppInfoDialog ignoreDialog;
    /**
     * Package name to total size in bytes; only non-zero results are stored, so a zero result is
     * requested again on the next rebuild.
     */
    Map<String, Long> packageSizeCache = new HashMap<String, Long>();
    /**
     * Sum of per-app speeds for the current round, accumulated on the speed thread and read and
     * reset on the main thread when the header is updated.
     */
    private long totalRxSpeed;
    private long totalTxSpeed;
    private AdManager adManager;
    /**
     * Read from preferences (default true) and passed to every FileSizeUtils byte-counter call.
     */
    private boolean supportEnabled;
    LinearLayout adContainer;
    private View sizeChangeLayout;

    /**
     * Records the entry time, binds the views, resolves the package-size method, shows the stored
     * protection state and wires up ads and EventBus; the speed thread itself is started in
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_speed);
        PreferenceStore preferenceStore = new PreferenceStore(this);
        preferenceStore.setLong("networkProtectEntryTime", System.currentTimeMillis());
        // 状态栏着色
        StatusBarUtils.translucentStatusBar(NetworkSpeedActivity.this);

        packageManager = getPackageManager();
        sizeChangeLayout = findViewById(R.id.sizeChangeLinearLayout);
        adContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        networkNameText = (TextView) findViewById(R.id.network_name);
        downloadSpeedText = (TextView) findViewById(R.id.network_speed_num);
        uploadSpeedText = (TextView) findViewById(R.id.network_upload_speed_num);
        downloadUnitText = (TextView) findViewById(R.id.network_speed_company);
        uploadUnitText = (TextView) findViewById(R.id.network_upload_speed_company);
        appListView = (ListView) findViewById(R.id.listview);
        footerView = LayoutInflater.from(NetworkSpeedActivity.this).inflate(R.layout.network_speed_footer_view, null);
        stateText = (TextView) findViewById(R.id.state_text);
        protectButtonText = (TextView) footerView.findViewById(R.id.btn_open_protable);
        protectButtonLayout = (LinearLayout) footerView.findViewById(R.id.btn_open_protable_layout);
        protectProgressBar = (ProgressBar) footerView.findViewById(R.id.title_progressBar);
        cleanHistoryView = (RedTipTextView) footerView.findViewById(R.id.view_clean_history);
        cleanHistoryLayout = (LinearLayout) footerView.findViewById(R.id.view_clean_history_layout);
        closeProtectText = (TextView) footerView.findViewById(R.id.colose_protect);
        gettingSpeedText = (TextView) findViewById(R.id.getting_speed);
        downloadIcon = findViewById(R.id.img_download);
        uploadIcon = findViewById(R.id.img_upload);

        handler = new Handler();


        // For right-to-left layouts the margins are mirrored: the download icon gets a 72 dp right
        // margin and the upload speed text a 72 dp left margin with no right margin.
        if (LayoutUtils.isLayoutReverse(this)) {
            LayoutParams layoutParams = (LayoutParams) downloadIcon.getLayoutParams();
            layoutParams.rightMargin = DisplayUtils.dp2Px(72);
            downloadIcon.setLayoutParams(layoutParams);
            LayoutParams speedLayoutParams = (LayoutParams) downloadSpeedText.getLayoutParams();
            layoutParams.leftMargin = 0;
            downloadSpeedText.setLayoutParams(speedLayoutParams);

            LayoutParams uploadLayoutParams = (LayoutParams) uploadSpeedText.getLayoutParams();
            uploadLayoutParams.leftMargin = DisplayUtils.dp2Px(72);
            uploadLayoutParams.rightMargin = 0;
            uploadSpeedText.setLayoutParams(uploadLayoutParams);
        }
        supportEnabled = preferenceStore.getBoolean("support", true);
        // Built once here so the speed thread can format every value with the same suffix without
        // reading resources again.
        fileSizeSuffix = getResources().getString(R.string.fileSizeSuffix, DateUtils.formatNumber(NetworkSpeedActivity.this, 0f), getString(R.string.byteShort));
        displayedApps = new ArrayList<>();
        allApps = new ArrayList<>();
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        appAdapter = new NetworkSpeedAdapter(NetworkSpeedActivity.this, displayedApps);
        try {
            // The hidden method has an extra int user-id parameter from API 17, so the signature
            // chosen here must match the argument lists used in setPacakgeSize.
            if (Build.VERSION.SDK_INT >= 17) {
                packageSizeMethod = packageManager.getClass().getDeclaredMethod("getPackageSizeInfo", new Class[]{String.class, Integer.TYPE, IPackageStatsObserver.class});
            } else {
                packageSizeMethod = packageManager.getClass().getDeclaredMethod("getPackageSizeInfo", new Class[]{String.class, IPackageStatsObserver.class});
            }
        } catch (Exception localException2) {
            localException2.printStackTrace();
        }
        // The protection view is forced straight to its settled state (0 = on, 2 = off) without
        // the transitional animation used by switchProtection.
        boolean isStarted = AppUtils.isNetworkProtectEnabled(this);
        updateProtectionView(isStarted ? 0 : 2);
        updateStatusText(isStarted);
        stateText.setVisibility(View.VISIBLE);
        // 点击显示应用详情对话框
        appListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row is added after the apps, so its position equals
                // displayedApps.size(); this guard keeps footer clicks from opening the dialog.
                if (position < displayedApps.size()) {
                    if (ignoreDialog == null) {
                        ignoreDialog = new AppInfoDialog(NetworkSpeedActivity.this, displayedApps.get(position));
                        ignoreDialog.setIgnoreButtonClickListener(NetworkSpeedActivity.this);
                        ignoreDialog.show();
                    } else {
                        // A dialog that is already showing is dismissed first so it can be
                        // re-initialised with the newly clicked app and shown again.
                        if (ignoreDialog.isShowing()) {
                            ignoreDialog.dismiss();
                        }
                        ignoreDialog.initData(displayedApps.get(position));
                        ignoreDialog.show();
                    }
                }
            }
        });
        // 开启网络保护
        protectButtonLayout.setOnClickListener(this);
        // 查看保护历史记录
        cleanHistoryView.setOnClickListener(this);
        findViewById(R.id.battery_saver_titleimg_add).setOnClickListener(this);
        closeProtectText.setOnClickListener(this);
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setOnBackClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        adManager = new AdManager();
        adManager.context = this;
        adManager.activity = this;
        adManager.preload = false;
        // Ad unit ids are looked up under the "REAL_SPEED" key, and the layouts below decide how
        // Facebook and AdMob native ads are inflated into adContainer.
        AdConfig2.setAdId(adManager, "REAL_SPEED");
        adManager.facebookLayoutId = R.layout.facebook_listview_ad;
        adManager.admobContentLayoutId = R.layout.admob_listview_ad_content;
        adManager.admobInstallLayoutId = R.layout.admob_listview_ad_install;
        adManager.sizeChangeView = sizeChangeLayout;
        // The ad container starts hidden and is made visible only once a Facebook ad has loaded;
        // the AdMob callbacks change nothing here.
        adManager.setCallback(new AdManager.AdCallback() {
            @Override
            public void onFbLoaded() {
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFbClicked() {
                fbAdLog();
            }

            @Override
            public void onAdmobFailed(int arg0) {
            }

            @Override
            public void onAdmobLoaded() {
            }
        });
        adManager.initAd();
        // The registration check prevents a duplicate-registration error from EventBus; the
        // matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        EventSendMessage.postRemote(new EventTrafficReports(false), true);
        // Reading the sticky event shows the current network name at once, without waiting for the
        // next EventConnectionTypeChanged to arrive in onEventMainThread.
        EventConnectionTypeChanged eventConnectionTypeChanged = EventBus.getDefault().getStickyEvent(EventConnectionTypeChanged.class);
        if (eventConnectionTypeChanged != null) {
            setNetworkState(eventConnectionTypeChanged.networkType, eventConnectionTypeChanged.label);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // If a pause and resume happen before the old thread has seen resumed go false, that
        // thread is still alive and simply keeps running, so no second thread is started.
        if (speedThread == null || !speedThread.isAlive()) {
            speedThread = new SpeedRefreshThread();
            speedThread.start();
        }
        adManager.refreshAd();
        if (isEnterToolsbar()) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from the toolbar, the main screen is opened first so that
        // going back does not leave the user with no activity.
        if (isEnterToolsbar()) {
            ActivityNavigator.toMain(this, 0);
        }
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Dispatches the footer and title-bar clicks: clean history, the ignore list (result code
     * 100), turning protection on behind a usage-access check, and turning it off.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_clean_history:
                // 清理历史记录
                ActivityNavigator.toCleanHistory(this);
                break;
            case R.id.battery_saver_titleimg_add:
                ActivityNavigator.toAppIgnoreList(this, 100);
                break;
            case R.id.btn_open_protable_layout:
                // 开启网络保护
                Map<String, String> analysisInfo = new HashMap<>();
                // On API 21+ the manufacturer is recorded under a "supported" or "unsupported"
                // key, depending on whether the device offers the usage access settings screen.
                if (Build.VERSION.SDK_INT >= 21) {
                    if (AppUtils.hasUsageAccessSetting(this)) {
                        analysisInfo.put("支持厂商", Build.MANUFACTURER);
                    } else {
                        analysisInfo.put("不支持厂商", Build.MANUFACTURER);
                    }
                }
                // 判断有没有打开使用情况设置
                if (AppUtils.isUsageStatsPermissionGranted(NetworkSpeedActivity.this)
                        || (Build.VERSION.SDK_INT >= 21 && !AppUtils.hasUsageAccessSetting(NetworkSpeedActivity.this))) {
                    // 如果有打开使用情况，则开启网络保护
                    if (Build.VERSION.SDK_INT >= 21) {
                    }
                    // Reached when usage-stats permission is granted, or on API 21+ devices that
                    // have no usage access settings screen to grant it in; otherwise the dialog
                    // below asks the user to open that screen.
                    switchProtection(true);
                } else {
                    // The dialog and its listener are created once; the listener sends the user to
                    // the usage access settings through showUsageAccessTip.
                    if (usageAccessDialog == null) {
                        usageAccessDialog = new UsageAccessDialog(this);
                        usageAccessDialog.setListener(new UsageAccessListener() {
                            @Override
                            public void opensystemsting() {
                                showUsageAccessTip();
                            }

                        });
                        usageAccessDialog.show();
                    } else {
                        usageAccessDialog.show();
                    }
                }
                break;
            case R.id.colose_protect:
                // 关闭网络保护
                Intent intent = new Intent("action_protect_change");
                // Other components are told through the "action_protect_change" broadcast with
                // protectChange=false before the local state and view are switched.
                intent.putExtra("protectChange", false);
                sendBroadcast(intent);
                switchProtection(false);
                break;
            default:
                break;
        }
    }

    /**
     * Persists the new state, shows the transitional footer (1 = turning on, 3 = turning off) and
     * settles it after 1000 ms when turning on or 500 ms when turning off. It also posts
     * EventNetworkProtectingChanged locally and remotely.
     */
    private void switchProtection(final boolean isStarted) {
        AppUtils.setNetworkProtectStatus(this, isStarted);
        updateProtectionView(isStarted ? 1 : 3);
        handler.postDelayed(new Runnable() {
            public void run() {
                updateProtectionView(isStarted ? 0 : 2);
            }
        }, isStarted ? 1000 : 500);
        EventSendMessage.postRemoteAndLoal(new EventNetworkProtectingChanged(isStarted), false);
    }

    @Override
    public void onIgnoreButtonClick() {
        refreshAppList(true);
    }

    // 获取你想看的进程信息.
    private synchronized void refreshAppList(boolean isForce) {
        // 通过调用ActivityManager的getRunningAppProcesses()方法获得系统里所有正在运行的进程
        List<RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
        // The method is synchronized on the activity instance, the same lock the speed thread
        // holds while computing speeds, so allApps is never rebuilt while the thread iterates it.
        List<ActivityManager.RunningServiceInfo> appServiceList = activityManager.getRunningServices(500);
        // A forced call always rebuilds; otherwise the rebuild runs only when both lists are
        // non-null and their combined size differs from the last one. Example: 40 processes plus
        // 25 services gives 65; if the next poll also gives 65, nothing is rebuilt.
        if (isForce || (appProcessList != null && appServiceList != null && appProcessList.size()
                + appServiceList.size() != runningProcessCount)) {

            long currentTimeMillis = System.currentTimeMillis();
            // The TCP table is reloaded at most once per 10 seconds, even if the app list is
            // rebuilt more often; the per-app counts below read from the last reload.
            if (currentTimeMillis - lastTcpRefreshTime > 10000) {
                TcpConnectionManager.getInstance(getApplicationContext()).reloadActiveTcpConnections();
                lastTcpRefreshTime = currentTimeMillis;
            }
            // 获取已安装的app
            synchronized (NetworkSpeedActivity.class) {
                try {
                    // If listing installed packages throws, the method returns before touching
                    // displayedApps, allApps or runningProcessCount, so the next poll tries again.
                    installedPackages = packageManager.getInstalledPackages(0);
                } catch (Exception e) {
                    return;
                }
            }

            // 获取已忽略的列表
            List<IgnoreRecord> ignoreList = new AppRecordDao().findAllItems();
            // Package names are used as both key and value; only key lookups are made, and
            // duplicate ignore records collapse into one entry.
            Map<String, String> ignoreMap = new HashMap<>();
            for (IgnoreRecord ignoreApp : ignoreList) {
                String pName = ignoreApp.getPackageinfo().getPackagsname();
                ignoreMap.put(pName, pName);
            }
            // 把列表中的已忽略设置好
            for (int i = 0; i < displayedApps.size(); i++) {
                // The ignore flag on rows already on screen is refreshed first, so an ignore
                // change shows up right away even before the next speed round replaces
                // displayedApps.
                AppInfo3 displayedApp = displayedApps.get(i);
                boolean isContainApp = ignoreMap.containsKey(displayedApp.getpName());
                if (isContainApp) {
                    displayedApp.setIgnoreApp(true);
                } else {
                    displayedApp.setIgnoreApp(false);
                }
            }

            // The adapter is notified on the main thread because this method can run on the speed
            // thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    appAdapter.notifyDataSetChanged();
                }
            });

            // 重新获取新的运行信息
            runningProcessCount = appProcessList.size() + appServiceList.size();
            // Running state is keyed by exact process name and by each service's package name, so
            // an installed package counts as running only if one of these equals its package name.
            // A process named like "pkg:remote" alone does not match.
            allApps.clear();
            // 以进程名和服务包名建立运行中的映射
            Map<String, Object> runningAppMap = new HashMap<>();
            for (int i = 0; i < appProcessList.size(); i++) {
                runningAppMap.put(appProcessList.get(i).processName, appProcessList.get(i));
            }
            for (int i = 0; i < appServiceList.size(); i++) {
                runningAppMap.put(appServiceList.get(i).service.getPackageName(), appServiceList.get(i));
            }

            // 获取运行的APP
            for (PackageInfo packageInfo : installedPackages) {
                // 过滤未运行的App
                if (runningAppMap.get(packageInfo.packageName) == null) {
                    // Installed packages with no running process or service of the same name are
                    // skipped.
                    continue;
                }
                // 过滤CachePackageNames里面设置好的不用显示的包名
                if (CachePackageNames.EXCLUDED_PACKAGES.contains(packageInfo.packageName)) {
                    continue;
                }
                // 符合上面条件的是需要展示的App，填充每个app信息的内容
                AppInfo3 appinfo = new AppInfo3();
                appinfo.setName(packageInfo.applicationInfo.loadLabel(packageManager) + "");
                // 版本
                appinfo.setVresion(packageInfo.versionName);
                // 首次安装时间
                appinfo.setDate(packageInfo.firstInstallTime);
                appinfo.setSystemApp((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
                appinfo.setpName(packageInfo.packageName);
                appinfo.setUid(packageInfo.applicationInfo.uid);
                // 大小
                setPacakgeSize(appinfo.getpName(), appinfo, packageManager);
                // The current per-UID byte counters and the time are stored as the baseline, so
                // the speed thread's first delta for this app is measured from this moment; each
                // rebuild restarts the baseline.
                appinfo.setLastDownData(
                        FileSizeUtils.getRxBytesManual(packageInfo.applicationInfo.uid, NetworkSpeedActivity.this.supportEnabled));
                appinfo.setLastUpData(
                        FileSizeUtils.getTxBytesManual(packageInfo.applicationInfo.uid, NetworkSpeedActivity.this.supportEnabled));
                appinfo.setLastRefreshTime(System.currentTimeMillis());
                // Established and listening TCP counts come from the shared TcpConnectionManager
                // table, looked up by package name.
                appinfo.setTcpEstablishedCount(TcpConnectionManager.getInstance(getApplicationContext()).getTcpConnections(appinfo.getpName(),
                        TcpConnectionManager.TCP_ESTABLISHED));
                appinfo.setTcpListenCount(
                        TcpConnectionManager.getInstance(getApplicationContext()).getTcpConnections(appinfo.getpName(), TcpConnectionManager.TCP_LISTEN));
                // 看应用是否在忽略列表里
                if (ignoreMap.containsKey(packageInfo.packageName)) {
                    appinfo.setIgnoreApp(true);
                } else {
                    appinfo.setIgnoreApp(false);
                }
                // 有流量却没有连接时，至少记一个连接
                if (appinfo.getDownSpeedLong() + appinfo.getUpSpeedLong() > 0 && (appinfo.getTcpEstablishedCount() + appinfo.getTcpListenCount()) <= 0) {
                    // Forces a connection count of one so an app with traffic never shows zero
                    // connections.
                    appinfo.setTcpEstablishedCount(1);
                }
                // Only the fresh AppInfo3 objects go into allApps; the rows already on screen keep
                // their old objects until the next speed round replaces displayedApps.
                allApps.add(appinfo);
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Maps a network type code from EventConnectionTypeChanged to the label shown in the header;
     * an unlisted code shows an empty string.
     */
    public void setNetworkState(int networkType, String operatorName) {
        String networkState = "";
        switch (networkType) {
            // 无网络
            case 268435458:
                networkState = getString(R.string.no_networks);
                break;
            // wifi网络
            case 4096:
                // For Wi-Fi the SSID is read from WifiManager, with its surrounding quotes removed
                // by NetworkTypes.removeQuotedString.
                networkState = NetworkTypes.removeQuotedString(wifiManager.getConnectionInfo().getSSID());
                break;
            // 2g网络
            case 8193:
                // Mobile cases prefer "<operator> <generation>", for example "X 4G"; with no
                // operator name they fall back to "<generation> <mobile network>".
                networkState = !TextUtils.isEmpty(operatorName) ? operatorName + " " + (getString(R.string.network_2g)) : getString(R.string.network_2g) + " "
                        + getString(R.string.tools_bar_mobile_network);
                break;
            // 3g/2g网络
            case 8194:
                networkState = !TextUtils.isEmpty(operatorName) ? operatorName + " " + (getString(R.string.network_3g2)) : getString(R.string.network_3g2) + " "
                        + getString(R.string.tools_bar_mobile_network);
                break;
            // 4g网络
            case 8196:
                networkState = !TextUtils.isEmpty(operatorName) ? operatorName + " " + (getString(R.string.network_4g)) : getString(R.string.network_4g) + " "
                        + getString(R.string.tools_bar_mobile_network);
                break;
            default:
                break;
        }
        networkNameText.setText(networkState);
    }

    /**
     * EventBus calls this on the main thread for each connection-type change, so the header label
     * follows the network live.
     */
    public void onEventMainThread(EventConnectionTypeChanged event) {
        setNetworkState(event.networkType, event.label);
    }

    /**
     * 跳转到设置>>安全>>应该使用情况界面,显示应用使用情况
     */
    private boolean showUsageAccessTip() {
        // Opens the usage access settings through PowerAccessibilityService and, only if that
        // screen started, shows a SlideToast hint; any error from the toast is swallowed.
        boolean startSuccess = PowerAccessibilityService.showUsageAccessSettings(this);
        if (startSuccess) {
            try {
                SlideToast slideToast = SlideToast.newInstance(NetworkSpeedActivity.this);
                slideToast.show();
            } catch (Exception localException) {
            }
        }
        return startSuccess;
    }

    /**
     * 通过包名和PackageManager设置包的大小和信息
     *
     * @param pName 包名
     */
    public void setPacakgeSize(String pName, AppInfo3 appInfo, PackageManager packageManager) {
        // A cached size is applied at once; otherwise the size is requested asynchronously and
        // filled in later by PackageSizeObserver.
        Long s = packageSizeCache.get(pName);
        if (s != null) {
            appInfo.setSize(s);
        } else {
            try {
                // Nothing is requested when the reflective lookup in onCreate failed, so the app's
                // size stays unset.
                if (pName != null && packageSizeMethod != null) {
                    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                    // 参数需与获取方法时的签名一致，17及以上带userId
                    if (currentapiVersion >= 17) {
                        // Android UIDs are userId * 100000 + appId, so dividing gives the current
                        // user id; for example, uid 10123 gives user 0, and uid 1010123 gives user
                        // 10.
                        packageSizeMethod.invoke(packageManager, pName, android.os.Process.myUid() / 100000, new PackageSizeObserver(appInfo));
                    } else {
                        packageSizeMethod.invoke(packageManager, pName, new PackageSizeObserver(appInfo));
                    }
                }
            } catch (Exception localException) {
                // Reflection failures are only logged, so a size error never stops the app list
                // from being built.
                localException.printStackTrace();
            }
        }
    }

    /**
     * 使用情况设置返回结果
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 returns from the ignore list and forces a rebuild; request 4436 re-checks
        // usage-stats permission and turns protection on or off to match.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                refreshAppList(true);
                break;
            case 4436:
                getBaseContext();
                // 使用情况设置返回后，看使用情况是否打开成功
                if (!AppUtils.isUsageStatsPermissionGranted(NetworkSpeedActivity.this)) {
                    // 如果使用情况没有打开成功，则关闭网络保护
                    switchProtection(false);
                } else {
                    // 如果使用情况有打开成功，则开启网络保护
                    Intent intent = new Intent("action_protect_change");
                    // When permission is now granted, other components are told through the same
                    // "action_protect_change" broadcast, with protectChange=true, before
                    // protection is switched on.
                    intent.putExtra("protectChange", true);
                    sendBroadcast(intent);
                    switchProtection(true);
                }
                getBaseContext();
                break;
            default:
                break;
        }
    }

    /**
     * 显示保护效果布局
     */
    private void updateProtectionView(int layoutId) {
        // Footer states: 0 = protection on (history link only), 1 = turning on, 2 = off (orange
        // button), 3 = turning off. In states 1 and 3 the button shows a spinner and cannot be
        // clicked.
        switch (layoutId) {
            case 0:
                // 网络保护已开启
                cleanHistoryLayout.setVisibility(View.VISIBLE);
                protectButtonLayout.setVisibility(View.GONE);
                protectButtonLayout.setClickable(true);
                updateStatusText(true);
                break;
            case 1:
                // 正在开启网络保护
                cleanHistoryLayout.setVisibility(View.GONE);
                protectButtonLayout.setVisibility(View.VISIBLE);
                protectProgressBar.setVisibility(View.VISIBLE);
                protectButtonText.setText(R.string.opening_protect);
                protectButtonLayout.setBackgroundResource(R.drawable.shape_gray2_bg);
                protectButtonLayout.setClickable(false);
                break;
            case 2:
                // 网络保护未开启
                cleanHistoryLayout.setVisibility(View.GONE);
                protectButtonLayout.setVisibility(View.VISIBLE);
                protectProgressBar.setVisibility(View.GONE);
                protectButtonLayout.setClickable(true);
                protectButtonText.setText(R.string.open_protect);
                protectButtonLayout.setBackgroundResource(R.drawable.shape_orange_bg);
                updateStatusText(false);
                break;
            case 3:
                // 正在关闭网络保护
                cleanHistoryLayout.setVisibility(View.GONE);
                protectButtonLayout.setVisibility(View.VISIBLE);
                protectProgressBar.setVisibility(View.VISIBLE);
                protectButtonText.setText(R.string.closing_protect);
                protectButtonLayout.setBackgroundResource(R.drawable.shape_gray2_bg);
                protectButtonLayout.setClickable(false);
                break;
        }
    }

    /**
     * 更新状态栏状态字段
     */
    private void updateStatusText(boolean isStarted) {
        // Green "protecting" text when started, yellow "not protected" text otherwise; also called
        // from states 0 and 2 of updateProtectionView.
        if (isStarted) {
            stateText.setText(R.string.tools_bar_protecting);
            stateText.setTextColor(getResources().getColor(R.color.toolbar_green_color));
        } else {
            stateText.setText(R.string.tools_bar_notprotected);
            stateText.setTextColor(getResources().getColor(R.color.protect_yellow_color));
        }
    }

    /**
     * 包大小回调
     */
    final class PackageSizeObserver extends IPackageStatsObserver.Stub {
        /**
         * The AppInfo3 whose size is filled in when the stats arrive; its package name is also
         * used as the cache key.
         */
        public AppInfo3 appInfo = null;

        public PackageSizeObserver(AppInfo3 appInfo) {
            this.appInfo = appInfo;
        }

        /**
         * Adds all internal and, from API 14, external sizes. Example: code 20 MB + data 5 MB +
         * cache 1 MB + external 4 MB gives 30 MB; a total of zero is applied to the row but not
         * cached.
         */
        @SuppressLint("NewApi")
        @Override
        public final void onGetStatsCompleted(final PackageStats pStats, boolean succeeded) throws RemoteException {
            long cacheSize = pStats.cacheSize;
            long dataSize = pStats.dataSize;
            long codeSize = pStats.codeSize;
            long totalSize = 0;
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            if (currentapiVersion >= 14) {
                long externalCodeSize = pStats.externalCodeSize;
                long externalCacheSize = pStats.externalCacheSize;
                long externalDataSize = pStats.externalDataSize;
                long externalMediaSize = pStats.externalMediaSize;
                long externalObbSize = pStats.externalObbSize;
                totalSize = cacheSize + dataSize + codeSize + externalCodeSize + externalCacheSize + externalDataSize + externalMediaSize + externalObbSize;
            } else {
                totalSize = cacheSize + dataSize + codeSize;
            }
            if (totalSize != 0) {
                packageSizeCache.put(appInfo.getpName(), totalSize);
            }
            appInfo.setSize(totalSize);
        }
    }

    // 刷新流量列表界面
    private final class SpeedRefreshThread extends Thread {
        /**
         * Runs rounds about one second apart while the activity is resumed and not finishing:
         * per-app speeds under the lock, then sorting and a possible list rebuild, then the
         * main-thread update.
         */
        @Override
        public void run() {
            try {
                // Re-checked at the start of each round, so clearing resumed in onPause stops the
                // loop only after the round in progress has finished.
                while (NetworkSpeedActivity.this != null && resumed == true && !isFinishing()) {
                    long lastTime = System.currentTimeMillis();
                    final List<AppInfo3> sortedAppList = new ArrayList<AppInfo3>();

                    // Holding the activity lock keeps refreshAppList from clearing or refilling
                    // allApps while it is iterated here.
                    synchronized (NetworkSpeedActivity.this) {
                    for (int i = 0; i < allApps.size(); i++) {
                        AppInfo3 appinfo = allApps.get(i);
                        // 当前时间
                        long currentTime = System.currentTimeMillis();
                        // 和上次刷新的时间差
                        long diffTime = (currentTime - appinfo.getLastRefreshTime());
                        // An app whose baseline was taken in the same millisecond is skipped this
                        // round, which both avoids dividing by zero and keeps it out of the sorted
                        // list until the next round.
                        if (diffTime != 0) {
                            // 下载速度
                            long rxBytes = FileSizeUtils.getRxBytesManual(appinfo.getUid(), supportEnabled);
                            // Speed in bytes per second is the byte delta scaled to one second;
                            // for example, 50,000 new bytes over 500 ms gives 50,000 * 1000 / 500
                            // = 100,000 B/s.
                            long downSpeed = (rxBytes - appinfo.getLastDownData()) * 1000 / diffTime;
                            appinfo.setDownSpeed(FileSizeUtils.formatFileSize(NetworkSpeedActivity.this, downSpeed, fileSizeSuffix) + "/s");
                            appinfo.setDownSpeedLong(downSpeed);
                            // 上传速度

                            long txBytes = FileSizeUtils.getTxBytesManual(appinfo.getUid(), supportEnabled);
                            long upSpeed = (txBytes - appinfo.getLastUpData()) * 1000 / diffTime;
                            appinfo.setUpSpeed(FileSizeUtils.formatFileSize(NetworkSpeedActivity.this, upSpeed, fileSizeSuffix) + "/s");
                            appinfo.setUpSpeedLong(upSpeed);
                            appinfo.setLastRefreshTime(System.currentTimeMillis());
                            // The new counters become the baseline for the next round, so each
                            // speed covers only the interval since the previous round.
                            appinfo.setLastDownData(rxBytes);
                            appinfo.setLastUpData(txBytes);
                            sortedAppList.add(appinfo);
                            totalRxSpeed = totalRxSpeed + appinfo.getDownSpeedLong();
                            totalTxSpeed = totalTxSpeed + appinfo.getUpSpeedLong();
                        }
                    }
                    }
                    // Ordered by AppInfo3's own compareTo; only the first four of this order are
                    // displayed.
                    Collections.sort(sortedAppList); // 速度排序
                    // 新的App
                    refreshAppList(false);
                    // Replaces the adapter data with the top four and updates the header. This
                    // must run on the main thread because displayedApps backs the ListView
                    // adapter.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            displayedApps.clear();
                            int i = 0;
                            while (i < 4 && i < sortedAppList.size()) {
                                displayedApps.add(sortedAppList.get(i));
                                i++;
                            }
                            // Device-wide counters are compared against the sum of per-app speeds.
                            // Example: the device shows 300 KB/s while the apps add up to 250
                            // KB/s, so the top app gets the extra 50 KB/s and the header shows 300
                            // KB/s; otherwise the header shows the app sum.
                            long currentTxBytes = TrafficStats.getTotalTxBytes();
                            long currentRxBytes = TrafficStats.getTotalRxBytes();
                            // When no time has passed since the last header update, the header,
                            // the baselines and the per-round totals are all left unchanged, so
                            // the totals carry into the next round.
                            long lastTime = System.currentTimeMillis() - lastSpeedTime;
                            String pcurrentRxSpeed = "0";
                            String pcurrentTxSpeed = "0";
                            if (lastTime != 0) {
                                // 系统总速度高于各应用之和时，差值计入第一个应用
                                long currentRxSpeed = (currentRxBytes - lastRxBytes) * 1000 / lastTime;
                                if (currentRxSpeed > totalRxSpeed) {
                                    if (displayedApps.size() > 0) {
                                        displayedApps.get(0).setDownSpeedLong((displayedApps.get(0).getDownSpeedLong()
                                                + currentRxSpeed - totalRxSpeed));
                                        displayedApps.get(0)
                                                .setDownSpeed(FileSizeUtils.formatFileSize(NetworkSpeedActivity.this, displayedApps.get(0).getDownSpeedLong(),
                                                        fileSizeSuffix) + "/s");
                                    }
                                    pcurrentRxSpeed = FileSizeUtils.formatFileSize(NetworkSpeedActivity.this, currentRxSpeed, fileSizeSuffix);
                                } else {
                                    pcurrentRxSpeed = FileSizeUtils.formatFileSize(NetworkSpeedActivity.this, totalRxSpeed, fileSizeSuffix);
                                }
                                long currentTxSpeed = (currentTxBytes - lastTxBytes) * 1000 / lastTime;
                                if (currentTxSpeed > totalTxSpeed) {
                                    if (displayedApps.size() > 0) {
                                        displayedApps.get(0)
                                                .setUpSpeedLong(displayedApps.get(0).getUpSpeedLong() + currentTxSpeed - totalTxSpeed);
                                        displayedApps.get(0).setUpSpeed(FileSizeUtils.formatFileSize(NetworkSpeedActivity.this, displayedApps.get(0).getUpSpeedLong(),
                                                fileSizeSuffix) + "/s");
                                    }
                                    pcurrentTxSpeed = FileSizeUtils.formatFileSize(NetworkSpeedActivity.this, currentTxSpeed, fileSizeSuffix);
                                } else {
                                    pcurrentTxSpeed = FileSizeUtils.formatFileSize(NetworkSpeedActivity.this, totalTxSpeed, fileSizeSuffix);
                                }
                                uploadSpeedText.setText(pcurrentTxSpeed + "/s");
                                downloadSpeedText.setText(pcurrentRxSpeed + "/s");
                                lastSpeedTime = System.currentTimeMillis();
                                lastRxBytes = currentRxBytes;
                                lastTxBytes = currentTxBytes;
                                totalRxSpeed = 0;
                                totalTxSpeed = 0;
                            }
                            // The footer is added only once, the first time apps are available.
                            // Adding it before setAdapter wraps the adapter so the footer shows on
                            // older ListView versions, and the "getting speed" text is hidden
                            // then.
                            if (displayedApps.size() == 0 || appListView.getFooterViewsCount() != 0) {
                                appAdapter.notifyDataSetChanged();
                            } else {
                                appListView.addFooterView(footerView);
                                appListView.setAdapter(appAdapter);
                                gettingSpeedText.setVisibility(View.GONE);
                            }
                        }
                    });
                    long currentTime = System.currentTimeMillis();
                    // Rounds are paced to about one second: a round that took 300 ms sleeps the
                    // remaining 700 ms. While nothing is displayed yet it sleeps only 20 ms, so
                    // the first results appear quickly.
                    if (currentTime - lastTime < 1000) {
                        if (displayedApps.size() == 0) {
                            Thread.sleep(20);
                        } else {
                            Thread.sleep(1000 - currentTime + lastTime);
                        }
                    }
                }
                // The per-round totals are cleared when the loop exits, so a thread started on the
                // next resume begins its sums from zero.
                totalTxSpeed = 0;
                totalRxSpeed = 0;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
