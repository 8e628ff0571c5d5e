/*
 * Scans apps, lists them with checkboxes, and then stops the ticked ones in a way that depends on
 * the button pressed, with animations along the way. onCreate builds the views and calls
 * startScan. Its background thread fills appList and posts REFRESH_FINISH to uiHandler, which
 * binds processAdapter and sets up the gauge, or goes straight to the result screen when nothing
 * was found. A separate scanThread sums cache sizes through hidden PackageManager calls, feeding
 * systemCacheSize through REDRAW_SYSTEM_CACHE. startBoost copies the ticked apps into selectedApps
 * and either hands them to PowerBoostWindow or kills them one at a time every 200 ms, ending in
 * finishWithResult.
 */
package com.evvolor.pronetcut.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.ApplicationEx;
import com.evvolor.pronetcut.adapter.BatterySaverAdapter;
import com.evvolor.pronetcut.adapter.SectionedListAdapter;
import com.evvolor.pronetcut.beans.AppInfo2;
import com.evvolor.pronetcut.dao.DaoMaster;
import com.evvolor.pronetcut.dialog.PopupGuildDialog;
import com.evvolor.pronetcut.dialog.SettingGuildDialog;
import com.evvolor.pronetcut.database.AppRecordDao;
import com.evvolor.pronetcut.database.DatabaseManager;
import com.evvolor.pronetcut.database.HistoryRecord;
import com.evvolor.pronetcut.database.IgnoreRecord;
import com.evvolor.pronetcut.database.ItemDao2;
import com.evvolor.pronetcut.database.PackageRecord;
import com.evvolor.pronetcut.domain.WirelessOptimizeItem;
import com.evvolor.pronetcut.eventbus.message.EventBoostApps;
import com.evvolor.pronetcut.eventbus.message.EventSendMessage;
import com.evvolor.pronetcut.manager.PowerBoostWindow;
import com.evvolor.pronetcut.manager.PreferenceStore;
import com.evvolor.pronetcut.manager.RedPointManager;
import com.evvolor.pronetcut.manager.DisplayUtils;
import com.evvolor.pronetcut.service.PowerAccessibilityService;
import com.evvolor.pronetcut.utils.AppProcessUtils;
import com.evvolor.pronetcut.utils.AppUtils;
import com.evvolor.pronetcut.utils.BoostStats;
import com.evvolor.pronetcut.utils.CachePackageNames;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.FileSizeUtils;
import com.evvolor.pronetcut.utils.MiuiUtils;
import com.evvolor.pronetcut.utils.StatusBarUtils;
import com.evvolor.pronetcut.view.ActionBar;
import com.evvolor.pronetcut.view.BatteryProgressBar;
import com.evvolor.pronetcut.view.PinnedHeaderListView;
import com.evvolor.pronetcut.view.PullToScaleLayout;
import com.evvolor.pronetcut.view.SlideToast;
import com.evvolor.pronetcut.view.SpeedBoostCleanRote;
import com.evvolor.pronetcut.view.SpeedBoostView;
import com.evvolor.pronetcut.view.WifiWaveView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Besides the button clicks, it receives the MIUI popup-permission callback from PopupGuildDialog
 * through openPopupWindow.
 */
public class SpeedBoostActivity extends BaseActivity implements View.OnClickListener, PopupGuildDialog.PopupGuildListener {

    /**
     * Set to true by the first kill step of the in-activity chain. While it is true, the
     * action-bar back button and the ignore-list icon do nothing, and onBackPressed skips its own
     * navigation.
     */
    boolean isCleaning = false;
    private ApplicationEx app5;
    private boolean isPushMode;
    /**
     * Passed unchanged to the PowerBoostWindow constructor; nothing in this class assigns it after
     * initialisation.
     */
    private int boostMode = 0;
    /**
     * Sum of traffic over the scanned apps, written on the scan thread before REFRESH_FINISH is
     * posted. The handler adds a fixed 52428800 bytes when the system-cache box is ticked, then
     * turns the total into the gauge percent.
     */
    private long totalSize = 0;
    private LinearLayout listContainer;
    private PullToScaleLayout pullLayout;
    private ActionBar actionBar;
    /**
     * Becomes true only after the first automatic header collapse (REFRESH_NETSPEED), so user
     * drag-up gestures are ignored until then.
     */
    boolean canDragUp = false;
    /**
     * isHeaderUp and isHeaderDown together track the collapse animation: both are flipped at the
     * start or end of each animation so a second drag in the same direction is ignored while one
     * runs.
     */
    boolean isHeaderUp = false;
    boolean isHeaderDown = true;
    private ListView processList;
    private ListView cleanList;
    private RelativeLayout headerLayout;
    /**
     * Created by startBoost for the normal and save paths and recycled in onDestroy; it stays null
     * on the strong path.
     */
    private BatterySaverAdapter cleanAdapter = null;
    private PackageManager packageManager;
    /**
     * Filled by scanThread; its size is the number of stats callbacks the scan waits for.
     */
    List<ApplicationInfo> installedApps;
    /**
     * Replaced by the scan thread's result and read on the UI thread after REFRESH_FINISH.
     */
    List<AppInfo2> appList = new ArrayList<AppInfo2>();
    private AQuery query;
    /**
     * -1 when the launching intent has no PushToolsBar_type extra. Any other value makes the
     * section header describe the push reason, unless push mode (type 10) is active.
     */
    private int pushType;
    private Button saveButton;
    private Button normalButton;
    private Button strongButton;
    /**
     * Passed unchanged to PowerBoostWindow together with boostMode and boostRatio.
     */
    private int boostFlag = 0;
    private double boostRatio = 0;
    /**
     * True from startScan until REFRESH_FINISH finds apps. Only the save button checks it and
     * shows a toast instead of boosting.
     */
    private boolean scanning = true;
    /**
     * Chosen by onClick: the normal button sets both flags, the strong button sets useBoostMode
     * only, and the save button clears useBoostMode, which sends startBoost to its third branch.
     */
    private boolean useNormalMode = false;
    private boolean useBoostMode = false;
    private ViewGroup.LayoutParams listLayoutParams;
    private SpeedBoostView speedBoostView;
    private TextView titleText;
    private TextView speedPercentText;
    /**
     * These fields hold the list height and view positions captured at the start of the collapse
     * animation. The expand animation uses them as its targets, so a collapse has to run before
     * any expand.
     */
    int listHeight;
    /**
     * Captured only while still 0, so repeated collapses measure from the list's first resting Y
     * and not from a shifted position.
     */
    float listY;
    int speedViewX;
    int speedViewY;
    int titleX;
    int titleY;
    int percentX;
    int percentY;
    private LinearLayout batteryLayout;
    private View headerView;
    private View footerView;
    private View accessLayout;
    private Button openAccessButton;
    private WifiWaveView waveView;
    ImageView bitOne;
    ImageView bitTwo;
    ImageView bitThree;
    private View emptyView;
    private View loadingLayout;
    private SpeedBoostCleanRote cleanRote;
    private AppRecordDao ignoreDao;
    private View titleImageAdd;
    /** The ticked apps; the kill chain empties it by removing from the head. */
    List<AppInfo2> selectedApps;

    /**
     * Exposes appList as a single section. The header text depends on the static
     * AppInfo2.sectionType and on pushType, and each row shows traffic, a rate bar, a connection
     * count and a tick box.
     */
    private SectionedListAdapter processAdapter = new SectionedListAdapter() {

        // Persists the tick state. Ticking deletes the package from the ignore records and
        // unticking saves an ignore record, so onActivityResult case 0 and later scans can rebuild
        // the same choice.
        private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The tag is the AppInfo2 bound by getItemView; a box that has not been bound yet
                // has no tag and is skipped.
                AppInfo2 infoTemp = (AppInfo2) buttonView.getTag();
                if (infoTemp != null) {
                    infoTemp.checked = isChecked;
                    if (isChecked) {
                        PackageRecord apptemp = new PackageRecord();
                        apptemp.setPackagsname(infoTemp.packageName);
                        ignoreDao.deleteItem(apptemp);
                    } else {
                        IgnoreRecord ignoretemp = new IgnoreRecord();
                        PackageRecord apptemp = new PackageRecord();
                        apptemp.setPackagsname(infoTemp.packageName);
                        ignoretemp.setPackageinfo(apptemp);
                        ignoreDao.saveItem(ignoretemp);

                    }

                }
            }
        };

        private class ViewHolder {
            ImageView icon;
            CheckBox checkBox;
            TextView nameText;
            TextView sizeText;
            BatteryProgressBar progressBar;
            TextView connectCountText;
        }

        @Override
        public int getSectionCount() {
            // 1 when appList has at least one entry, otherwise 0, so an empty scan draws no
            // header.
            int ret = appList != null && appList.size() > 0 ? 1 : 0;
            return ret == 0 ? 0 : 1;
        }

        @Override
        public int getCountForSection(int section) {
            // The section index is ignored because there is never more than one section.
            return appList.size();
        }

        @Override
        public Object getItem(int section, int position) {
            return appList == null ? null : appList.get(position);
        }

        @Override
        public long getItemId(int section, int position) {
            return 0;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            // A new header view is inflated on every call and convertView is not reused.
            View view = getLayoutInflater().inflate(
                    R.layout.battery_saver_section, parent, false);

            TextView tv = (TextView) view.findViewById(R.id.tv_runningProcessTxt);
            // Only values 1 to 4 set a text; any other value keeps the text from the layout.
            // loadExtraApps sets 4.
            switch (AppInfo2.sectionType) {
                case 1:
                    tv.setText(R.string.recent_current_day);
                    break;
                case 2:
                    tv.setText(R.string.recent_restart_phone);
                    break;
                case 3:
                    tv.setText(R.string.running_apps);
                    break;
                case 4:
                    tv.setText(R.string.back_connect_network_app);
                    break;
            }

            // Example: launched with type 5 but not 10 gives the half-hour header; type 7 gives
            // the over-limit header; no extra (-1) or push mode (10) keeps the switch result.
            if (pushType != -1 && !isPushMode) {
                if (pushType == 5) {
                    tv.setText(R.string.recent_halfhour);
                } else {
                    tv.setText(R.string.recent_overproof);
                }
            }

            TextView tvPowerApp = (TextView) view
                    .findViewById(R.id.power_consuming_number);
            tvPowerApp.setVisibility(View.VISIBLE);
            tvPowerApp.setText(DateUtils.formatNumber(SpeedBoostActivity.this, appList.size()));

            TextView tvPowerApp2 = (TextView) view
                    .findViewById(R.id.power_consuming_number2);
            // Example: 1 app shows "App", 2 or more show "Apps"; the count itself comes from
            // DateUtils.formatNumber.
            if (appList.size() > 1) {
                tvPowerApp2.setText("Apps");
            } else {
                tvPowerApp2.setText("App");
            }


            return view;
        }

        @Override
        public int getClickSubViewResId() {
            return 0;
        }

        @Override
        public View getItemView(int section, int position, View convertView,
                                ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through a ViewHolder. The check listener is attached once per
            // inflated row and reads its target from the box's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.item_flowlist_speed, parent, false);

                holder = new ViewHolder();

                holder.sizeText = (TextView) convertView.findViewById(R.id.flow_size);
                holder.icon = (ImageView) convertView.findViewById(R.id.process_icon);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_processname);
                holder.progressBar = (BatteryProgressBar) convertView.findViewById(R.id.ranking_battery_progress);
                holder.icon.setTag(holder.checkBox);
                holder.checkBox.setOnCheckedChangeListener(checkChangeListener);
                holder.connectCountText = (TextView) convertView.findViewById(R.id.connect_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AppInfo2 info = (AppInfo2) appList.get(position);

            holder.sizeText.setText(FileSizeUtils.formatFileSize(SpeedBoostActivity.this, info.traffic));
            holder.icon.setImageDrawable(info.icon);
            holder.nameText.setText(info.appName);

            // The tag is set before setChecked so that a listener call fired by rebinding a
            // recycled box applies to the new item with that item's own value and not to the
            // previous row's app.
            holder.checkBox.setTag(info);
            holder.checkBox.setChecked(info.checked);
            holder.progressBar.setProgress(info.getRate());
            // Connection count shown is established plus listening sockets; example 3 established
            // and 2 listening shows 5.
            holder.connectCountText.setText(DateUtils.formatNumber(SpeedBoostActivity.this, info.getTcpEstablishedCount() + info.getTcpListenCount()));
            return convertView;
        }

        @Override
        public PinnedHeaderListView.SubViewClickListener getOnSubViewClickListener() {
            return null;
        }

    };

    /**
     * Accessibility-based strong boost needs API 16 or higher; below it, the strong button, its
     * footer row and the accessibility banner are hidden after the scan.
     */
    public boolean isSupportAccessibility() {
        return Build.VERSION.SDK_INT >= 16;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup order matters: views are looked up before startScan runs, because the scan's
        // result message touches many of them.
        RedPointManager.getInstance(this).tryDismissRedpointModBoost();
        pushType = getIntent().getIntExtra("PushToolsBar_type", -1);
        app5 = (ApplicationEx) getApplication();
        // Opened here and closed in onDestroy.
        dbHelper = new DaoMaster.DevOpenHelper(getApplicationContext(), "traffic.db", null);

        packageManager = getPackageManager();

        setContentView(R.layout.activity_speed_boost);

        PreferenceStore store = new PreferenceStore(this);
        // Stores the entry time under speedBoostEntryTime each time the screen is created.
        store.setLong("speedBoostEntryTime", System.currentTimeMillis());
        StatusBarUtils.translucentStatusBar(SpeedBoostActivity.this);
        loadingLayout = findViewById(R.id.loading_layout);
        listContainer = (LinearLayout) findViewById(R.id.ll_list_source);
        titleText = (TextView) findViewById(R.id.ll_text_info);
        processList = (ListView) findViewById(R.id.power_consumption_list);
        headerLayout = (RelativeLayout) findViewById(R.id.ll_speed_header);
        pullLayout = (PullToScaleLayout) findViewById(R.id.pcl_scale_layout);
        pullLayout.setmHeader(headerLayout);
        pullLayout.setmListView(processList);
        speedBoostView = (SpeedBoostView) findViewById(R.id.speed_boost);
        speedPercentText = (TextView) findViewById(R.id.tv_network_promotion);
        saveButton = (Button) findViewById(R.id.bt_saver);
        normalButton = (Button) findViewById(R.id.bt_Normal);
        strongButton = (Button) findViewById(R.id.bt_Strong);
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        titleImageAdd = findViewById(R.id.battery_saver_titleimg_add);
        accessLayout = findViewById(R.id.ll_layout_access);
        openAccessButton = (Button) findViewById(R.id.btn_open_access);
        waveView = (WifiWaveView) findViewById(R.id.wifiWaveView);
        waveView.setCircleRadius(64);
        cleanRote = (SpeedBoostCleanRote) findViewById(R.id.power_boost_clean_rote);

        appHelper = new AppProcessUtils();
        // Push mode means the extra equals 10; the default here is 0 while pushType uses -1, and
        // both mean a normal launch.
        isPushMode = getIntent().getIntExtra("PushToolsBar_type", 0) == 10;
        ignoreDao = new AppRecordDao();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);


        emptyView = findViewById(R.id.empty_view);
        batteryLayout = (LinearLayout) findViewById(R.id.LinearLayout_battery);

        query = new AQuery(this);


        // A normal launch gets the battery-saver header and footer around the list; push mode gets
        // only the speed-boost footer.
        if (!isPushMode) {
            headerView = inflater.inflate(R.layout.battery_saver_header, null);
            processList.addHeaderView(headerView);

            footerView = inflater.inflate(R.layout.battery_saver_footer, null);
            processList.addFooterView(footerView);
        } else {

            footerView = inflater.inflate(R.layout.footer_speed_boost, null);
            processList.addFooterView(footerView);
        }

        // Collapse is allowed only when the header is fully down, not already up and canDragUp is
        // set; expand only when it is up and not yet down.
        pullLayout.setOnDragListener(new PullToScaleLayout.DragListener() {

            @Override
            public void DragUp() {
                if (!isHeaderUp && isHeaderDown && canDragUp) {
                    listHeadScaleAnimationUp();
                }
            }

            @Override
            public void DragDown() {
                if (!isHeaderDown && isHeaderUp) {
                    listHeadScaleAnimationDown();
                }
            }
        });

        saveButton.setOnClickListener(this);
        normalButton.setOnClickListener(this);
        strongButton.setOnClickListener(this);
        titleImageAdd.setOnClickListener(this);
        openAccessButton.setOnClickListener(this);
        // The action-bar back arrow is ignored while the kill chain runs.
        actionBar.setOnBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isCleaning)
                    SpeedBoostActivity.this.onBackPressed();
            }
        });
        // The list stays hidden and the loading view shown until REFRESH_FINISH swaps them.
        findViewById(R.id.power_consumption_list).setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        startScan();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.battery_saver_titleimg_add:
                if (!isCleaning)
                    ActivityNavigator
                            .toAppIgnoreList(SpeedBoostActivity.this, 0);
                break;
            case R.id.btn_open_access:
                openAccessibilitySettings();
                break;
            case R.id.bt_saver:
                // Only the save path waits for the scan; the normal and strong buttons sit in
                // batteryLayout, which REFRESH_FINISH makes visible.
                if (scanning == true) {
                    Toast.makeText(SpeedBoostActivity.this, R.string.scan_not_finished,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                useBoostMode = false;
                startBoost();
                break;
            case R.id.bt_Normal:
                // Normal: kill chain with icon animation inside this activity. Strong:
                // PowerBoostWindow driven by the accessibility service.
                useBoostMode = true;
                useNormalMode = true;

                startBoost();
                break;
            case R.id.bt_Strong:
                useBoostMode = true;
                useNormalMode = false;

                startBoost();
                break;

        }

    }

    @Override
    public void onBackPressed() {
        // When not cleaning, a launch from the toolbar first opens the main screen, then this
        // activity finishes; super.onBackPressed runs in every case.
        if (!isCleaning) {
            if (isEnterToolsbar()) {

                ActivityNavigator.toMain(this, 0);
            }
            finish();
        }

        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing the adapter shows tick changes made on other screens, and the accessibility
        // banner is rechecked on each resume so it hides after the user enables the service in
        // settings.
        if (isEnterToolsbar()) {
        }

        if (processAdapter != null) {
            processAdapter.notifyDataSetChanged();
        }
        if (PowerAccessibilityService.isEnabled(this)) {
            accessLayout.setVisibility(View.GONE);
        } else {
            accessLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onDestroy() {
        // Sends the update broadcast before the rest of teardown; clearing appList and recycling
        // cleanAdapter follow, and the database helper is closed last.
        Intent intent = new Intent("com.lionmobi.powerwifi.update");
        sendBroadcast(intent);
        super.onDestroy();
        if (appList != null) {
            appList.clear();
        }

        if (cleanAdapter != null) {
            cleanAdapter.recycle();
        }
        dbHelper.close();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 0 returns from the ignore list and rebuilds every tick: an app stays ticked only
        // if it is not in the ignore records and AppUtils.isUserApp accepts it. Example: an
        // ignored user app becomes unticked.
        switch (requestCode) {
            case 0:
                AppRecordDao ignoredao = new AppRecordDao();
                List<IgnoreRecord> list = ignoredao.findAllItems();
                Map<String, String> map = new HashMap<String, String>();
                for (IgnoreRecord temp : list) {
                    String pgname = temp.getPackageinfo().getPackagsname();
                    map.put(pgname, pgname);
                }
                for (AppInfo2 temp : appList) {
                    temp.checked = !map.containsKey(temp.packageName) && AppUtils.isUserApp(temp.packageName, this);
                }
                processAdapter.notifyDataSetChanged();
                break;

            case 1586:
                // When the accessibility service is enabled on return, a strong boost starts
                // without another button press.
                if (PowerAccessibilityService.isEnabled(SpeedBoostActivity.this.getApplicationContext())) {
                    getBaseContext();
                    useBoostMode = true;
                    useNormalMode = false;
                    startBoost();
                    getBaseContext();
                }
                break;
            default:
                break;
        }

    }

    @SuppressWarnings("unchecked")
    private List<AppInfo2> loadExtraApps() {
        AppInfo2.sectionType = 4;
        List<AppInfo2> appList = new ArrayList<AppInfo2>();
        PackageManager pm = getPackageManager();

        Intent mIntent = getIntent();
        HashMap<String, Long> map = (HashMap<String, Long>) mIntent
                .getSerializableExtra("PushToolsBar_data");
        PreferenceStore preferenceStore = new PreferenceStore(SpeedBoostActivity.this);
        boolean b = preferenceStore.getBoolean("support", true);

        // One try covers the whole loop, so a package that is no longer installed or has a null
        // count stops the loop and returns only the apps collected before it.
        try {

            if (map != null) {
                Set<String> keySet = map.keySet();
                for (String appInfo : keySet) {
                    AppInfo2 info = new AppInfo2();
                    info.checked = true;
                    info.setTcpListenCount(0);
                    info.setTcpEstablishedCount(map.get(appInfo).intValue());
                    info.appName =
                            ""
                                    + pm.getApplicationInfo(appInfo,
                                    PackageManager.GET_UNINSTALLED_PACKAGES).loadLabel(pm);
                    info.icon = pm.getApplicationIcon(appInfo);
                    info.packageName = appInfo;
                    int uid = pm.getApplicationInfo(appInfo,
                            PackageManager.GET_META_DATA).uid;
                    info.traffic = FileSizeUtils.getRxBytesManual(uid, b);
                    // Static, so it keeps the traffic of the last entry processed.
                    AppInfo2.maxTraffic = info.traffic;
                    appList.add(info);
                }
            }

        } catch (Exception e) {

        }

        return appList;

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    protected static final int REFRESH_FINISH = 1;
    /**
     * Used both on the scan thread to build the list and on the main thread to kill apps.
     */
    AppProcessUtils appHelper;

    /** Kills the first remaining app and schedules the next one. */
    protected class KillNextRunnable implements Runnable {
        /**
         * Only handed on to the next KillNextRunnable; the kill itself uses the outer activity.
         */
        SpeedBoostActivity pane;

        KillNextRunnable(SpeedBoostActivity p) {
            pane = p;
        }

        @Override
        public void run() {

            try {
                isCleaning = true;

                // Taking from the head empties selectedApps one app per step. An empty list throws
                // here, and the catch then goes straight to the result screen.
                AppInfo2 info = selectedApps.remove(0);
                appHelper.killapp(SpeedBoostActivity.this, (info.packageName));
                totalCleanedBytes += info.traffic;
                if (selectedApps.size() > 0) {
                    // The next step is posted 200 ms later on the main thread, so each kill runs
                    // separately and the UI stays responsive. Example: 4 apps finish about 800 ms
                    // after the first post.
                    new Handler().postDelayed(new KillNextRunnable(pane), 200);
                } else {
                    // After the last kill, queued optimize labels are shown first; with none
                    // queued, the end animation runs and then opens the result.
                    if (wirelessOptimizeList.size() > 0)
                        showNextOptimizeItem();
                    else
                        endAnimation((RelativeLayout) findViewById(R.id.rl_img_source));
                }
            } catch (Exception e) {
                finishWithResult(3);
            }
        }

    }

    /**
     * Queue of labels shown after the kills; startBoost fills it and showNextOptimizeItem consumes
     * it from the head.
     */
    List<WirelessOptimizeItem> wirelessOptimizeList = new ArrayList<WirelessOptimizeItem>();

    /**
     * Below API 16 the save button replaces the mode buttons, which are hidden here.
     */
    public void startScan() {
        scanning = true;
        if (!isSupportAccessibility()) {
            saveButton.setVisibility(View.VISIBLE);
            batteryLayout.setVisibility(View.GONE);
        }
        saveButton.setText(R.string.scanning);

        // Reset before the thread starts because the thread only adds to it.
        totalSize = 0;

        new Thread(new Runnable() {

            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                // Push mode uses only the intent map; otherwise the helper collects running-app
                // data, also given the intent map, and formats it into AppInfo2 rows.
                List<AppInfo2> temp = null;


                if (isPushMode) {
                    temp = loadExtraApps();
                } else {
                    temp = appHelper.formatList(SpeedBoostActivity.this,
                            appHelper.getRunningAppData(SpeedBoostActivity.this, (ApplicationEx) getApplication(),
                                    (HashMap<String, Long>) getIntent()
                                            .getSerializableExtra(
                                                    "PushToolsBar_data")));

                }

                // A null result keeps the previous appList, and its traffic is summed again.
                if (temp != null) {
                    appList = temp;
                }

                for (AppInfo2 info : appList) {
                    totalSize += info.traffic;
                }
                // Everything that touches views waits for this message to run on the main thread.
                uiHandler.sendEmptyMessage(REFRESH_FINISH);
            }
        }).start();

        // The cache-size scan runs only below Android M and outside push mode. scanReady is false
        // while a scan runs and turns true again on SCAN_READY.
        if (scanReady && Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !isPushMode) {
            scanThread.start();
        }
    }

    /**
     * Package names of every app selected by startBoost, posted as an EventBoostApps when the
     * result screen opens.
     */
    private List<String> cleanedPackageNames = new ArrayList<String>();
    /**
     * Bytes reported on the result screen: traffic of each killed app plus the fixed cache amount
     * when system cache is cleaned.
     */
    long totalCleanedBytes = 0;


    /**
     * Static, so it is shared by all instances; set only when every scanned app was selected and
     * the screen is not in push mode.
     */
    public static long lastFullBoostTime = 0;

    private void startBoost() {
        if (appList != null) {
            // A copy is used so the kill chain can remove entries without emptying appList, which
            // the adapter still reads.
            selectedApps = new ArrayList<AppInfo2>();
            selectedApps.addAll(appList);
            Iterator<AppInfo2> itemIterator = selectedApps.iterator();
            selectedTcpCount = 0;
            // Unticked apps are dropped and connections of the rest are summed. Example: apps with
            // 2+1, 0+0 (unticked) and 5+0 connections give selectedCount 2 and selectedTcpCount 8.
            while (itemIterator.hasNext()) {
                AppInfo2 item = itemIterator.next();
                if (item.checked == false) {
                    itemIterator.remove();
                } else {
                    selectedTcpCount += item.getTcpEstablishedCount() + item.getTcpListenCount();
                }
            }
            selectedCount = selectedApps.size();
            for (AppInfo2 selectedApp : selectedApps) {
                cleanedPackageNames.add(selectedApp.packageName);
            }

            wirelessOptimizeList.clear();
            // Cache cleaning needs both a measured cache size above 0 and the ticked system-cache
            // box.
            boolean cleanSystemCache = systemCacheSize > 0
                    && query.id(R.id.cbSystemCache).isChecked();

            // With no app and no cache to clean, the user only sees a toast and nothing else
            // changes.
            if ((selectedApps == null || selectedApps.size() == 0) &&
                    !cleanSystemCache) {
                Toast.makeText(this,
                        getString(R.string.activity_savebattery_no_item),
                        Toast.LENGTH_LONG).show();
                return;
            }


            // cleaningCache stops a second clean thread from starting while one runs. The fixed
            // 52428800 bytes (50 MiB) are counted before the clean thread has done anything.
            if (cleanSystemCache && !cleaningCache) {
                totalCleanedBytes += 52428800;
                CacheCleanThread cacheCleanThread = new CacheCleanThread();
                cacheCleanThread.setPriority(Thread.MIN_PRIORITY);
                cacheCleanThread.start();
                // Inserted at the head so the system-cache label is the first optimize item shown.
                wirelessOptimizeList.add(0, new WirelessOptimizeItem("system_cache", getString(R.string.clean_system_cache)));
            }


            if (this.useBoostMode) {
                if (!useNormalMode) {
                    // The strong path requires the accessibility service; without it the settings
                    // guide dialog is shown instead.
                    if (PowerAccessibilityService.isEnabled(this)) {


                        if (appList.size() == selectedApps.size() && !isPushMode)
                            lastFullBoostTime = System.currentTimeMillis();
                        // On MIUI the boost window also needs the popup permission; without it a
                        // guide dialog offers the permission screen through openPopupWindow.
                        if (MiuiUtils.isMiui()) {
                            if (MiuiUtils.isMiuiPopupAllowed(this)) {
                                try {
                                    // PowerBoostWindow receives the apps last-to-first. Stats are
                                    // recorded only if doBoost returns without throwing, and an
                                    // exception is dropped silently.
                                    Collections.reverse(selectedApps);
                                    final PowerBoostWindow savePowerWindow = new PowerBoostWindow(this, selectedApps, boostMode, boostFlag, boostRatio, isPushMode);
                                    savePowerWindow.init();
                                    savePowerWindow.setWirelessOptimizeList(wirelessOptimizeList);
                                    if (getIntent() != null) {
                                        savePowerWindow.setbFromToolbar(isEnterToolsbar());
                                    }
                                    savePowerWindow.doBoost();
                                    recordCleanStats();
                                } catch (Exception e) {

                                }
                            } else {
                                // The guide dialog is widened to the full display width after it
                                // is shown.
                                PopupGuildDialog popupGuildDialog = new PopupGuildDialog(SpeedBoostActivity.this);
                                popupGuildDialog.setListener(SpeedBoostActivity.this);
                                popupGuildDialog.show();
                                Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高

                                android.view.WindowManager.LayoutParams p = popupGuildDialog.getWindow().getAttributes();  //获取对话框当前的参数值
                                p.width = d.getWidth(); //宽度
                                popupGuildDialog.getWindow().setAttributes(p);

                            }
                        } else
                            try {
                                Collections.reverse(selectedApps);
                                final PowerBoostWindow savePowerWindow = new PowerBoostWindow(this, selectedApps, boostMode, boostFlag, boostRatio, isPushMode);
                                savePowerWindow.init();
                                savePowerWindow.setWirelessOptimizeList(wirelessOptimizeList);
                                if (getIntent() != null) {
                                    savePowerWindow.setbFromToolbar(isEnterToolsbar());
                                }
                                savePowerWindow.doBoost();
                                recordCleanStats();
                            } catch (Exception e) {

                            }

                    } else {

                        // The dialog's callback opens accessibility settings; returning with
                        // request 1586 and the service enabled restarts the strong boost in
                        // onActivityResult.
                        SettingGuildDialog dialog = new SettingGuildDialog(this);
                        dialog.setListener(new SettingGuildDialog.SettingGuildListener() {

                            @Override
                            public void opensystemsting() {
                                openAccessibilitySettings();
                            }
                        });
                        dialog.show();
                        Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高

                        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
                        p.width = d.getWidth(); //宽度
                        dialog.getWindow().setAttributes(p);

                    }

                } else {

                    // Normal path: hides the scan views and shows the rl_img_source area where the
                    // icons animate while apps are killed.
                    if (appList.size() == selectedApps.size() && !isPushMode)
                        lastFullBoostTime = System.currentTimeMillis();
                    cleanList = (ListView) findViewById(R.id.clean_list);
                    cleanAdapter = new BatterySaverAdapter(this, selectedApps);

                    headerLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    findViewById(R.id.power_consumption_list).setVisibility(View.GONE);
                    findViewById(R.id.empty_view).setVisibility(View.GONE);
                    findViewById(R.id.view_white).setVisibility(View.GONE);
                    saveButton.setVisibility(View.GONE);
                    batteryLayout.setVisibility(View.GONE);
                    findViewById(R.id.rl_img_source).setVisibility(View.VISIBLE);
                    listContainer.setVisibility(View.GONE);

                    if (selectedApps != null && selectedApps.size() > 0) {
                        // Saves one history entry listing every package that is about to be
                        // killed, before any kill removes entries from selectedApps.
                        ItemDao2 recordDao = (ItemDao2) DatabaseManager.getInstance().createItemDao(3);
                        HistoryRecord history = new HistoryRecord();
                        ArrayList<PackageRecord> packageInfo = new ArrayList<PackageRecord>();
                        history.setType(41);
                        history.setDescription(getString(R.string.activity_historyrecord_savebattery_description));
                        history.setTimestamp(System.currentTimeMillis());
                        for (int i = 0; i < selectedApps.size(); i++) {
                            AppInfo2 info = selectedApps.get(i);
                            PackageRecord record = new PackageRecord();
                            record.setPackagsname(info.packageName);
                            packageInfo.add(record);
                        }
                        history.setPackageinfo(packageInfo);
                        recordDao.saveItem(history);

                        recordCleanStats();
                        // Animates up to the first three selected icons while cleanRote spins.
                        cleanAnimation(selectedApps);
                        cleanRote.setVisibility(View.VISIBLE);
                        cleanRote.duang();


                        // The first kill runs after 200 ms; KillNextRunnable chains the rest until
                        // selectedApps is empty.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Package names are gathered before the first remove, so every
                                // selected app is passed to addSavePkgNameList.
                                List<String> pkgs = new ArrayList<String>();
                                for (AppInfo2 app : selectedApps)
                                    pkgs.add(app.packageName);
                                app5.addSavePkgNameList(pkgs);

                                try {
                                    isCleaning = true;

                                    AppInfo2 info = selectedApps.remove(0);
                                    appHelper.killapp(SpeedBoostActivity.this, (info.packageName));
                                    totalCleanedBytes += info.traffic;
                                    if (selectedApps.size() > 0) {
                                        new Handler().postDelayed(new KillNextRunnable(SpeedBoostActivity.this), 200);
                                    } else {
                                        if (wirelessOptimizeList.size() > 0)
                                            showNextOptimizeItem();
                                        else
                                            endAnimation((RelativeLayout) findViewById(R.id.rl_img_source));
                                    }
                                } catch (Exception e) {
                                    finishWithResult(3);
                                }

                            }
                        }, 200);


                    } else {
                        // No apps ticked but the cache is being cleaned: show the cache label;
                        // otherwise open the result screen directly.
                        if (wirelessOptimizeList.size() != 0) {
                            showNextOptimizeItem();
                        } else finishWithResult(3);
                    }
                }
            } else {
                // Save path: the same kill chain as the normal path, with selectedApps shown in
                // cleanList instead of the icon animation.
                cleanList = (ListView) findViewById(R.id.clean_list);
                cleanAdapter = new BatterySaverAdapter(this, selectedApps);

                cleanList.setAdapter(cleanAdapter);
                loadingLayout.setVisibility(View.GONE);

                findViewById(R.id.power_consumption_list).setVisibility(View.GONE);
                findViewById(R.id.empty_view).setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                if (selectedApps != null && selectedApps.size() > 0) {
                    ItemDao2 recordDao = (ItemDao2) DatabaseManager.getInstance().createItemDao(3);
                    HistoryRecord history = new HistoryRecord();
                    ArrayList<PackageRecord> packageInfo = new ArrayList<PackageRecord>();
                    history.setType(41);
                    history.setDescription(getString(R.string.activity_historyrecord_savebattery_description));
                    history.setTimestamp(System.currentTimeMillis());
                    for (int i = 0; i < selectedApps.size(); i++) {
                        AppInfo2 info = selectedApps.get(i);
                        PackageRecord record = new PackageRecord();
                        record.setPackagsname(info.packageName);
                        packageInfo.add(record);
                    }
                    history.setPackageinfo(packageInfo);
                    recordDao.saveItem(history);

                    recordCleanStats();

                    // The first kill is delayed 200 ms after the view switch, and KillNextRunnable
                    // carries on from the second app.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            List<String> pkgs = new ArrayList<String>();
                            for (AppInfo2 info : selectedApps) {
                                pkgs.add(info.packageName);
                            }
                            app5.addSavePkgNameList(pkgs);

                            try {
                                isCleaning = true;

                                AppInfo2 info = selectedApps.remove(0);
                                appHelper.killapp(SpeedBoostActivity.this, (info.packageName));
                                totalCleanedBytes += info.traffic;
                                if (selectedApps.size() > 0) {
                                    new Handler().postDelayed(new KillNextRunnable(SpeedBoostActivity.this), 200);
                                } else {
                                    if (wirelessOptimizeList.size() > 0)
                                        showNextOptimizeItem();
                                    else
                                        endAnimation((RelativeLayout) findViewById(R.id.rl_img_source));
                                }
                            } catch (Exception e) {
                                finishWithResult(3);
                            }

                        }
                    }, 200);

                } else {
                    // Same fallback as the normal path when only cache cleaning was selected.
                    if (wirelessOptimizeList.size() != 0) {
                        showNextOptimizeItem();
                    } else finishWithResult(3);
                }
            }


        }


    }

    /**
     * Hides the kill animation and shows one label per queued item, each played with the
     * optimize_item_show animation. The end listener loads the next title and replays the same
     * animation until the queue is empty, then opens the result. Example: two queued items play
     * the animation twice and then finish.
     */
    void showNextOptimizeItem() {
        query.id(R.id.rl_img_source).gone();
        query.id(R.id.power_boost_clean_rote).gone();
        query.id(R.id.llOptimizeItem).visible();
        query.id(R.id.wifiWaveView).visible();
        waveView.setAlpha(1f);
        waveView.duang();

        Animation anime = AnimationUtils.loadAnimation(this, R.anim.optimize_item_show);
        final TextView optimizeLabel = (TextView) findViewById(R.id.txtOptimizeItem);

        anime.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation1) {
                if (wirelessOptimizeList.size() == 0) {
                    optimizeLabel.clearAnimation();
                    query.id(R.id.llOptimizeItem).gone();
                    finishWithResult(3);
                } else {
                    optimizeLabel.setText(wirelessOptimizeList.get(0).title);
                    optimizeLabel.startAnimation(animation1);
                    wirelessOptimizeList.remove(0);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Every caller queues at least one item first, so the first label starts here and the
        // listener handles the rest.
        if (wirelessOptimizeList.size() > 0) {
            optimizeLabel.setText(wirelessOptimizeList.get(0).title);
            optimizeLabel.startAnimation(anime);
            wirelessOptimizeList.remove(0);
        }


    }


    /**
     * Posts the boosted package names and opens the result screen.
     *
     * @param recordResult result type shown by the result screen
     */
    final void finishWithResult(int recordResult) {
        // Sends the names collected by every startBoost call, counts one more boost for the
        // frequency stats, then opens the result screen.
        EventSendMessage.postRemote(new EventBoostApps(cleanedPackageNames), false);
        BoostStats.countBoostFrequency(this);
        // recordResult is 1 when the scan found no apps and 3 after every boost path in this
        // class. Totals and counts come from the last startBoost.
        ActivityNavigator.toSaveResultSpeedBoost(SpeedBoostActivity.this, false, recordResult, totalCleanedBytes, getIntent().getBooleanExtra("enter_tools_bar", false), selectedCount, selectedTcpCount);
        finish();
    }


    @Override
    public void openPopupWindow() {
        MiuiUtils.openAppPremissionActivity(SpeedBoostActivity.this);
    }

    /**
     * Collapses the header over 500 ms. Start positions are saved into fields for the expand
     * animation, and the list container grows by 160 dp so it still fills the screen after moving
     * up. The evaluator moves the views each frame as a side effect; the single dummy object value
     * only lets the animator run.
     */
    public void listHeadScaleAnimationUp() {
        pullLayout.setIsUpAniRuning(true);


        isHeaderUp = true;
        final int speedImageWith = speedBoostView.getWidth();
        final int speedImageWithOut = DisplayUtils.dp2Px(160);
        final int needX = DisplayUtils.dp2Px(72);
        final int needY = DisplayUtils.dp2Px(15);
        final int reduceY = DisplayUtils.dp2Px(48);
        final int transformX = DisplayUtils.dp2Px(16);
        final int transformY = DisplayUtils.dp2Px(6);

        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(500);
        Object obj = new Object();// 随便初始化一个
        valueAnimator.setObjectValues(obj);
        listLayoutParams = listContainer.getLayoutParams();

        listHeight = listContainer.getHeight();
        listLayoutParams.height = listHeight + speedImageWithOut;
        speedViewX = (int) speedBoostView.getX();
        speedViewY = (int) speedBoostView.getY();
        titleX = (int) titleText.getX();
        titleY = (int) titleText.getY();
        percentX = (int) speedPercentText.getX();
        percentY = (int) speedPercentText.getY();
        listContainer.setLayoutParams(listLayoutParams);

        if (listY == 0) {
            listY = listContainer.getY();
        }

        valueAnimator.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                // Scale runs from 1.0 to 0.35. xExcept compensates for scaling about the centre:
                // for a 300 px wide gauge at fraction 1, (300 - 105) / 2 = 97.5 px, so its visible
                // left edge lands on needX.
                float size = 1.0f - 0.65f * fraction;
                speedBoostView.setScaleX(size);
                speedBoostView.setScaleY(size);
                float xExcept = (speedImageWith - (size * speedImageWith)) / 2.0f;
                speedBoostView.setX(speedViewX - ((speedViewX - needX) * fraction) - (xExcept * fraction));
                speedBoostView.setY(speedViewY - ((speedViewY - needY) * fraction) - (reduceY * fraction));
                // Title and percent texts slide next to the shrunken gauge; the percent line sits
                // one title height below the title.
                titleText.setX(titleX + (((needX + xExcept + transformX) - titleX) * fraction));
                titleText.setY(titleY - ((titleY - needY - transformY) * fraction));
                speedPercentText.setX(percentX + ((needX + xExcept + transformX - percentX) * fraction));
                speedPercentText.setY(percentY - ((percentY - needY - titleText.getHeight() - transformY) * fraction));
                listContainer.setY(listY - (speedImageWithOut * fraction));
                return null;
            }
        });


        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // isHeaderDown becomes false only here, so a drag-down during the collapse is
                // ignored until it ends.
                pullLayout.setIsDraggedUp(false);
                pullLayout.setIsUpAniRuning(false);
                isHeaderDown = false;
            }
        });


        valueAnimator.start();
    }

    /**
     * Expands the header over 500 ms from wherever the views are now back to the positions saved
     * by the last collapse, scaling 0.35 to 1.0 and moving the list down by the same 160 dp.
     */
    public void listHeadScaleAnimationDown() {
        pullLayout.setIsDownAniRuning(true);
        isHeaderDown = true;

        final int speedImageWithOut = DisplayUtils.dp2Px(160);
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(500);
        Object obj = new Object();// 随便初始化一个
        valueAnimator.setObjectValues(obj);
        final int speedStartX = (int) speedBoostView.getX();
        final int speedStartY = (int) speedBoostView.getY();
        final int titleStartX = (int) titleText.getX();
        final int titleStartY = (int) titleText.getY();
        final int percentStartX = (int) speedPercentText.getX();
        final int percentStartY = (int) speedPercentText.getY();
        final float listStartY = listContainer.getY();

        valueAnimator.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                float size = 0.35f + 0.65f * fraction;
                speedBoostView.setScaleX(size);
                speedBoostView.setScaleY(size);
                speedBoostView.setX(speedStartX + ((speedViewX - speedStartX) * fraction));
                speedBoostView.setY(speedStartY + ((speedViewY - speedStartY) * fraction));
                titleText.setX(titleStartX + ((titleX - titleStartX) * fraction));
                titleText.setY(titleStartY + ((titleY - titleStartY) * fraction));
                speedPercentText.setX(percentStartX + ((percentX - percentStartX) * fraction));
                speedPercentText.setY(percentStartY + ((percentY - percentStartY) * fraction));
                listContainer.setY(listStartY + (speedImageWithOut * fraction));
                return null;
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The list height is restored only at the end, so the list does not leave a gap
                // while it slides down.
                pullLayout.setIsDraggedUp(true);

                pullLayout.setIsDownAniRuning(false);
                isHeaderUp = false;
                listLayoutParams.height = listHeight;
                listContainer.setLayoutParams(listLayoutParams);
            }
        });


        valueAnimator.start();
    }

    /**
     * Chooses icon slots by count. One app uses the middle slot, two use left and right with the
     * middle empty, three or more fill all three with the first three apps.
     */
    public void cleanAnimation(List<AppInfo2> selectedApps) {
        bitOne = (ImageView) findViewById(R.id.iv_bit_one);
        bitTwo = (ImageView) findViewById(R.id.iv_bit_two);
        bitThree = (ImageView) findViewById(R.id.iv_bit_three);
        int size = selectedApps.size();

        if (size > 3)
            size = 3;

        for (int i = 0; i < size; i++) {
            AppInfo2 info = selectedApps.get(i);
            if (size == 1) {
                bitTwo.setImageDrawable(info.icon);
                startAnimation(1);
            } else if (size == 2) {
                if (i == 0) {
                    bitOne.setImageDrawable(info.icon);
                    startAnimation(0);
                } else if (i == 1) {
                    bitThree.setImageDrawable(info.icon);
                    startAnimation(2);
                }
            } else if (size == 3) {
                if (i == 0) {
                    bitOne.setImageDrawable(info.icon);
                } else if (i == 1) {
                    bitTwo.setImageDrawable(info.icon);
                } else if (i == 2) {
                    bitThree.setImageDrawable(info.icon);
                }
                startAnimation(i);
            }
        }
    }

    /**
     * Slot codes for startAnimation, matching bitOne, bitTwo and bitThree.
     */
    private static final int LEFT = 0;
    private static final int MIDDLE = 1;
    private static final int RIGHT = 2;

    /**
     * Each icon shrinks to 0.6 over 500 ms. Left moves 20 dp left and tilts -30°, right mirrors
     * it, and the middle only shrinks. An unknown status leaves imageView null.
     */
    public void startAnimation(int status) {
        int translateX = 0;
        int rotate = 0;

        ImageView imageView = null;

        switch (status) {

            case LEFT:
                translateX = -DisplayUtils.dp2Px(20);
                rotate = -30;
                imageView = bitOne;
                break;

            case MIDDLE:
                translateX = 0;
                rotate = 0;
                imageView = bitTwo;
                break;

            case RIGHT:
                translateX = DisplayUtils.dp2Px(20);
                rotate = 30;
                imageView = bitThree;
                break;

        }

        ObjectAnimator tranAni = ObjectAnimator.ofFloat(imageView, "translationX", translateX);
        ObjectAnimator scaleXAni = ObjectAnimator.ofFloat(imageView, "scaleX", 0.6f);
        ObjectAnimator scaleYAni = ObjectAnimator.ofFloat(imageView, "scaleY", 0.6f);


        ObjectAnimator rotateAni = ObjectAnimator.ofFloat(imageView, "rotation", 0, rotate);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(tranAni, scaleXAni, scaleYAni, rotateAni);
        animatorSet.setDuration(500);
        animatorSet.start();

    }


    /**
     * Grays all three icon slots, then shrinks the given view to 0.2 while it rises 60 dp and
     * fades out, both over 500 ms. Only the end of the rise and fade opens the result.
     */
    public void endAnimation(View view) {
        imgGray(bitOne);
        imgGray(bitTwo);
        imgGray(bitThree);

        final ObjectAnimator sxa = ObjectAnimator.ofFloat(view, "scaleX", 0.2f);
        final ObjectAnimator sya = ObjectAnimator.ofFloat(view, "scaleY", 0.2f);
        AnimatorSet setScale = new AnimatorSet();
        setScale.setDuration(500).setInterpolator(new AccelerateInterpolator());
        setScale.playTogether(sxa, sya);

        final float beginY = view.getY();
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "Y", beginY, beginY - DisplayUtils.dp2Px(60));
        ObjectAnimator aa = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        AnimatorSet objectAnimatorSet = new AnimatorSet();
        objectAnimatorSet.setDuration(500).setInterpolator(new AccelerateInterpolator());
        objectAnimatorSet.playTogether(oa, aa);
        objectAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finishWithResult(3);
            }
        });
        objectAnimatorSet.start();
        setScale.start();
    }


    /**
     * Zero saturation turns the icon greyscale, and an image alpha of 128 out of 255 makes it
     * about half transparent.
     */
    public void imgGray(ImageView view) {
        //创建一个饱和度颜色矩阵
        ColorMatrix cMatrix = new ColorMatrix();
        //饱和度设为0
        cMatrix.setSaturation(0);
        //通过颜色过滤器对ImageBitmap进行颜色过滤
        view.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        view.setAlpha(128);
    }


    /**
     * Adds one to the total and today's boost counters and stores the current time as the last
     * boost.
     */
    private void recordCleanStats() {
        int cleanTimes = BoostStats.getCleanTimes(getApplicationContext());
        BoostStats.setCleanTimes(getApplicationContext(), cleanTimes + 1);
        int todayBoostTimes = BoostStats.getTodayBoostTimes(getApplicationContext());
        BoostStats.setTodayBoostTimes(getApplicationContext(), todayBoostTimes + 1);
        BoostStats.setLastBoostTime(getApplicationContext(), System.currentTimeMillis());
    }

    private void openAccessibilitySettings() {
        // The slide toast is shown only when the settings screen was opened, and a failure to show
        // it is ignored.
        if (PowerAccessibilityService.showAccessibilitySettings(this)) {
            try {
                SlideToast.newInstance(this).show();
            } catch (Exception e) {
            }
        }
    }

    // getPackageSizeInfo is a hidden API; from API 17 it also takes a user id
    protected void getPackageCacheSize(String pkgName) {
        if (pkgName != null) {
            try {
                if (Build.VERSION.SDK_INT >= 17) {
                    Method mGetPackageSizeInfoMethod = packageManager.getClass()
                            .getDeclaredMethod("getPackageSizeInfo",
                                    new Class[]{String.class, int.class, IPackageStatsObserver.class});
                    mGetPackageSizeInfoMethod.invoke(packageManager,
                            new Object[]{pkgName, android.os.Process.myUid() / 100000, new PackageStatsCallback()});
                } else {
                    Method mGetPackageSizeInfoMethod = packageManager.getClass()
                            .getDeclaredMethod("getPackageSizeInfo",
                                    new Class[]{String.class, IPackageStatsObserver.class});
                    mGetPackageSizeInfoMethod.invoke(packageManager,
                            new Object[]{pkgName, new PackageStatsCallback()});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on a binder thread for each package. It adds the package's cache (plus external cache
     * on API 14+) to systemCacheSize and asks the UI thread to redraw the junk row.
     */
    final class PackageStatsCallback
            extends IPackageStatsObserver.Stub {
        @SuppressLint("NewApi")
        @Override
        public void onGetStatsCompleted(PackageStats pStatus, boolean succeeded) {

            try {
                if (Build.VERSION.SDK_INT >= 14) {
                    systemCacheSize +=
                            pStatus.cacheSize + pStatus.externalCacheSize;
                } else {
                    systemCacheSize +=
                            pStatus.cacheSize;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block counts the callback even when reading the stats failed, so
                // scanThread can still reach its target count. Redraws stop once the scan has
                // timed out.
                if (!scanTimedOut)
                    uiHandler.sendEmptyMessage(REDRAW_SYSTEM_CACHE);
                pendingCacheCallbacks++;
            }
        }

    }

    private DaoMaster.DevOpenHelper dbHelper;

    private static final int REFRESH_NETSPEED = 2;
    private static final int REDRAW_SYSTEM_CACHE = 3;


    protected static final int SCAN_READY = 4;
    /**
     * Created during construction on the main thread, so every message is handled there; messages
     * arriving after finish() are dropped.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            if (isFinishing())
                return false;

            switch (msg.what) {

                // Posted 1 s after the loading view is gone. It collapses the header once and only
                // then allows drag-up gestures.
                case REFRESH_NETSPEED:

                    listHeadScaleAnimationUp();
                    canDragUp = true;
                    break;
                case REFRESH_FINISH:

                    // Binds the adapter and stops the scan spinner before deciding between the
                    // result screen and the list.
                    processList.setAdapter(processAdapter);
                    cleanRote.stop();
                    cleanRote.setVisibility(View.GONE);
                    boolean find = appList != null && appList.size() > 0;

                    // Runs at most once per day of the year; the saved day defaults to 1. Example:
                    // saved 40, today 41 runs the block and stores 41; a second visit on day 41
                    // skips it.
                    int nDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                    SharedPreferences prefs = getSharedPreferences("com.powerwifi_pref", MODE_PRIVATE);
                    int nPushDay = prefs.getInt(
                            "push_boostapps_day", 1);
                    boolean bboost = (nDay != nPushDay);
                    if (bboost) {
                        if (appList != null) {
                            Map<String, String> values = new HashMap<>();
                            int appNumber = appList.size();
                            if (systemCacheSize > 0) {
                                appNumber += 1;
                            }
                            values.put("\u7f51\u7edc\u52a0\u901f", String.valueOf(appNumber));
                        }
                        SharedPreferences.Editor edit = getSharedPreferences(
                                "com.powerwifi_pref", MODE_PRIVATE)
                                .edit();
                        edit.putInt("push_boostapps_day", nDay);
                        edit.commit();
                    }
                    // An empty scan goes straight to the result screen with result 1.
                    if (!find) {
                        saveButton.setVisibility(View.GONE);
                        finishWithResult(1);
                    } else {
                        saveButton.setText(R.string.save_battery);
                        try {
                            scanning = false;
                            boolean haveData = (appList != null && appList.size() > 0);
                            processList.setVisibility(View.VISIBLE);
                            if (!haveData) {
                                query.id(R.id.splitter_apps).gone();
                            } else {
                                query.id(R.id.splitter_apps).visible();
                            }
                            boolean findData = (processAdapter != null && haveData);
                            if (findData) {
                                if (query.id(R.id.cbSystemCache).isChecked())
                                    totalSize += 52428800;

                                if (!isPushMode) {
                                    // Percent from DateUtils.computeSpeedimprove drives the gauge.
                                    // Example 30 gives arcs of 270 × (0.8 − 0.3) = 135 and 30 ×
                                    // 270 / 100 = 81.
                                    int percent = DateUtils.computeSpeedimprove(totalSize);
                                    speedPercentText.setText(String.format("%d%%", percent));
                                    speedBoostView.setDegrees((float) (270.0 * (0.8 - (percent / 100.0))), (float) (percent * 270 / 100.0));
                                    speedBoostView.initAnimation();
                                } else {
                                    if (appList != null && appList.size() > 0) {
                                        AppInfo2 info = appList.get(0);
                                        // Push mode shows the first app's established-connection
                                        // count instead of a percent. Example 12 gives arcs 188
                                        // and 12.
                                        int num = info.getTcpEstablishedCount();

                                        titleText.setText(R.string.speed_boost_title2);
                                        speedPercentText.setText(String.format("%d", num));
                                        speedBoostView.setDegrees(200 - num, num);
                                        speedBoostView.initAnimation();
                                    }


                                }
                                saveButton.setText(R.string.save_battery);
                                saveButton.setVisibility(View.GONE);

                                SpeedBoostActivity.this.loadingLayout.setVisibility(View.GONE);
                                findViewById(R.id.empty_view).setVisibility(View.GONE);
                                headerLayout.setVisibility(View.VISIBLE);
                                listContainer.setVisibility(View.VISIBLE);
                                findViewById(R.id.view_white).setVisibility(View.VISIBLE);
                                batteryLayout.setVisibility(View.VISIBLE);
                                // Strong boost needs API 16, so its button, footer row and
                                // accessibility banner are removed below that.
                                if (!SpeedBoostActivity.this.isSupportAccessibility()) {
                                    strongButton.setVisibility(View.GONE);
                                    footerView.findViewById(R.id.Strong_layout).setVisibility(View.GONE);
                                    accessLayout.setVisibility(View.GONE);
                                }

                            } else {
                                saveButton.setText(R.string.rescan);
                                saveButton.setVisibility(View.GONE);
                                SpeedBoostActivity.this.loadingLayout.setVisibility(View.GONE);
                                headerLayout.setVisibility(View.VISIBLE);
                                findViewById(R.id.view_white).setVisibility(View.VISIBLE);
                                findViewById(R.id.empty_view).setVisibility(View.GONE);
                                ((TextView) emptyView.findViewById(R.id.empty_text))
                                        .setText(R.string.app_not_found);
                            }
                            // Waits for a layout pass where the loading view is gone before
                            // scheduling the collapse, then removes itself so the message is
                            // posted once. The two removal calls cover APIs before and after the
                            // method rename.
                            loadingLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    if (loadingLayout.getVisibility() == View.GONE) {
                                        uiHandler.sendEmptyMessageDelayed(REFRESH_NETSPEED, 1000);
                                        if (Build.VERSION.SDK_INT > 16) {
                                            loadingLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        } else {
                                            loadingLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                        }
                                    }

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case SCAN_READY:
                    // Lets a later startScan run scanThread again.
                    scanReady = true;
                    break;

                case REDRAW_SYSTEM_CACHE:
                    // Shows the junk-clean row with the formatted cache total, or hides it while
                    // the total is still 0.
                    if (systemCacheSize > 0) {
                        query.id(R.id.llJunkClean).visible();
                        query.id(R.id.txtSystemCacheSize).text(
                                FileSizeUtils.formatFileSize(SpeedBoostActivity.this, systemCacheSize));
                    } else {
                        query.id(R.id.llJunkClean).gone();
                    }
                    break;
                default:
                    break;
            }

            return false;
        }

    });
    /**
     * Both counts are set by startBoost and passed to the result screen.
     */
    int selectedCount = 0;
    int selectedTcpCount = 0;

    /**
     * Set after 60 s without all callbacks; it stops the request loop and silences further redraw
     * messages.
     */
    boolean scanTimedOut = false;
    long scanStartTime = 0;
    boolean scanReady = true;

    /**
     * Requests cache stats for every installed app, then polls every 50 ms until all callbacks
     * arrive or 60 s pass. The finally block posts SCAN_READY after both normal completion and the
     * timeout return.
     */
    private Thread scanThread = new Thread(new Runnable() {
        @Override
        public void run() {

            try {
                scanReady = false;
                installedApps = packageManager.getInstalledApplications(0);
                if (installedApps != null) {
                    try {
                        // Counters are reset before the first request, so callbacks from this scan
                        // start from 0.
                        scanTimedOut = false;
                        systemCacheSize = 0;
                        pendingCacheCallbacks = 0;
                        scanStartTime = System.currentTimeMillis();
                        if (installedApps != null) {
                            for (ApplicationInfo appInfo : installedApps) {
                                if (scanTimedOut)
                                    break;
                                String pkgName = appInfo.packageName;
                                getPackageCacheSize(pkgName);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Wait for every cache-size callback, giving up after one minute
                    while (pendingCacheCallbacks < installedApps.size()) {
                        long currentTime = System.currentTimeMillis();
                        // Example: 200 apps with 190 callbacks after 60000 ms sets scanTimedOut
                        // and stops waiting.
                        if (currentTime - scanStartTime > 60000) {
                            scanTimedOut = true;
                            return;
                        }
                        try {
                            Thread.sleep(50);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                uiHandler.sendEmptyMessage(SCAN_READY);
            }

        }
    });


    /**
     * Asks the system to free storage through the hidden freeStorageAndNotify method while the
     * apps in CachePackageNames have their external cache folders renamed aside. Only one clean
     * thread runs at a time, because startBoost checks cleaningCache first.
     */
    private final class CacheCleanThread extends Thread {


        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public void run() {
            cleaningCache = true;
            // Move the listed apps' external cache folders aside while storage is freed
            try {
                // Runs only when external storage is mounted, and a failed rename leaves that
                // folder in place.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File sdcard = Environment.getExternalStorageDirectory();
                    for (String p : CachePackageNames.packageNames) {
                        String path = sdcard.getAbsolutePath() + File.separator + "Android/data" + File.separator + p + "/cache";
                        File file = new File(path);
                        if (file.exists() && file.isDirectory()) {
                            file.renameTo(new File(sdcard.getAbsolutePath() + File.separator + "Android/data" + File.separator + p + "/cache1"));
                        }
                    }

                }
            } catch (Exception ignore) {
            }
            try {
                Method m = packageManager.getClass()
                        .getMethod("freeStorageAndNotify", new Class[]{long.class, IPackageDataObserver.class});
                if (m != null) {
                    // Long.MAX_VALUE is passed as the number of bytes to free. The observer
                    // renames cache1 back to cache for the same package list.
                    m.invoke(packageManager, new Object[]{Long.MAX_VALUE, new IPackageDataObserver.Stub() {
                        @Override
                        public void onRemoveCompleted(String arg0, boolean arg1)
                                throws RemoteException {
                            // Move the cache folders back
                            try {
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    File sdcard = Environment.getExternalStorageDirectory();
                                    for (String p : CachePackageNames.packageNames) {
                                        String path = sdcard.getAbsolutePath() + File.separator + "Android/data" + File.separator + p + "/cache1";
                                        File file = new File(path);
                                        if (file.exists() && file.isDirectory()) {
                                            file.renameTo(new File(sdcard.getAbsolutePath() + File.separator + "Android/data" + File.separator + p + "/cache"));
                                        }
                                    }
                                }
                            } catch (Exception ignore) {
                            }
                        }
                    }});
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Reset as soon as invoke returns, which can happen before onRemoveCompleted has
                // restored the folders.
                cleaningCache = false;
            }

        }


    }


    /**
     * Callbacks received in the current scan; scanThread compares it with installedApps.size().
     */
    int pendingCacheCallbacks = 0;
    /**
     * Reset at the start of each scan and summed by PackageStatsCallback. It is read by startBoost
     * and by the REFRESH_FINISH and REDRAW_SYSTEM_CACHE handling.
     */
    long systemCacheSize = 0;
    /**
     * True while a CacheCleanThread runs; startBoost will not start another until it is false
     * again.
     */
    boolean cleaningCache = false;


}
