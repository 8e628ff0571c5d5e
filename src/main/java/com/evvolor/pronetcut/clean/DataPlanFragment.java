/*
 * Shows mobile data use against a monthly plan the user sets: a ring of used versus total bytes, a
 * daily budget until renewal, today and month totals, an optional app ranking and an ad. onResume
 * starts loadTrafficData on a worker thread, which loads at most once every five minutes and posts
 * the totals on EventBus. onEvent wraps them in a Message, and the handler's case 0 runs
 * updateFlowData and updateAppRank on the handler's thread. Plan values live in PreferenceStore,
 * where each update adds the month traffic seen since the stored reading to the used total.
 * Without a working SIM, the no-SIM state replaces all of this.
 */
package com.evvolor.pronetcut.clean;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.activity.ActivityNavigator;
import com.evvolor.pronetcut.activity.MainActivity;
import com.evvolor.pronetcut.activity.SpeedBoostActivity;
import com.evvolor.pronetcut.domain.TrafficRankInfo;
import com.evvolor.pronetcut.eventbus.message.EventTodayWeekMonthFolw;
import com.evvolor.pronetcut.manager.AdManager;
import com.evvolor.pronetcut.manager.PreferenceStore;
import com.evvolor.pronetcut.manager.RefreshTimeHelper;
import com.evvolor.pronetcut.manager.TrafficDataManager;
import com.evvolor.pronetcut.manager.DisplayUtils;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.FileSizeUtils;
import com.evvolor.pronetcut.utils.DateUtils2;
import com.evvolor.pronetcut.utils.AdConfig2;
import com.evvolor.pronetcut.utils.NetworkUtils;
import com.evvolor.pronetcut.utils.LayoutUtils;
import com.evvolor.pronetcut.view.FontIconView;
import com.evvolor.pronetcut.view.RedTipTextView;
import com.evvolor.pronetcut.view.SmartProgressBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Expects a MainActivity host, because updateAD casts getActivity() to it.
 */
@SuppressWarnings("rawtypes")
@SuppressLint({"InflateParams", "NewApi"})
public final class DataPlanFragment extends Fragment implements View.OnClickListener {
    // Ring side once an ad has loaded: progressSize less 40 dp. DataPlanAdCallback reads it.
    int adjustedProgressSize;
    // Layout params of forecastLayout, captured by animateForecast and rewritten on every
    // animation frame.
    ViewGroup.LayoutParams forecastLayoutParams;
    // Result of NetworkUtils.isSimNormal, taken in onCreateView. When it is false, loading is
    // skipped, setProgressSize does nothing and the no-SIM state is shown.
    private boolean simNormal;
    // The "com.powerwifi_pref" preferences. onCreate may copy plan values from it, and
    // RefreshTimeHelper reads and writes the refresh time through it.
    private SharedPreferences prefs;
    // Store for plan total, used bytes, last month reading, renewal day and the red-tip flags.
    private PreferenceStore dataStore;
    private View rootView;
    private View adTitleView;
    private SmartProgressBar progressBar;
    private TextView usedFlowText;
    private TextView usedFlowUnitText;
    private TextView totalPlanText;
    private TextView setPlanText;
    private View editPlanView;
    private LinearLayout forecastLayout;
    private View simExceptionView;
    private TextView dailyFlowText;
    private TextView renewsDayText;
    private View dayMonthLayout;
    private View todayUsedLayout;
    private View monthUsedLayout;
    private TextView dayUsedText;
    private TextView dayUsedUnitText;
    private TextView monthUsedText;
    private TextView monthUsedUnitText;
    private View editDataPlanLayout;
    private View overusedView;
    private TextView appCountText;
    private RedTipTextView todayRedTipView;
    private TextView todayOverusedText;
    private RelativeLayout progressLayout;
    // Side of the square progress layout in pixels, derived from screen height.
    private int progressSize;
    private FontIconView overusedIcon;
    private AdManager adManager;
    // 1 means no plan and 0 means a plan is set. updateFlowData animates the forecast only when
    // the value changes, and the animator reads it to choose grow or shrink.
    private int planState = 1;
    // Target height of the forecast. onCreateView sets it to 60 dp; while it is 0, animateForecast
    // uses the layout's current height.
    private int forecastHeight = 0;
    // True when the screen is under 1000 px tall. In that case no app ranking is read or shown.
    private boolean smallScreen = true;
    // Replaced from handler messages and read by the click handler. Both do so while holding this
    // list as the lock.
    private ArrayList<TrafficRankInfo> appRankList = new ArrayList<>();
    // Whether the today red tip is on, so a tap on today's usage dismisses it only when it is
    // shown.
    boolean redTipShown = false;
    // Bound to the looper of the thread that created the fragment. Message 0 carries today and
    // month bytes, plus an optional ranking list, from onEvent. Message 1 shows the no-SIM state.
    private Handler handler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
		public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    long flowToday = bundle.getLong("flowToday");
                    long flowMonth = bundle.getLong("flowMonth");
                    boolean hasPlan = updateFlowData(flowToday, flowMonth);
                    // The ranking replaces the list only when a plan exists. Otherwise, on large
                    // screens, the count is hidden.
                    if (getActivity() != null && bundle.getSerializable("resultList") != null && hasPlan) {
                        synchronized (appRankList) {
                            appRankList.clear();
                            appRankList.addAll((ArrayList<TrafficRankInfo>) bundle.getSerializable("resultList"));
                            updateAppRank();
                        }
                    } else if (!smallScreen) {
                        appCountText.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 1:
                    showNoSimState();
                    break;
            }
        }
    };

    // Applies one traffic sample and returns whether a positive plan total is stored. The month
    // reading is saved as the next baseline on every call, plan or not, so the following call adds
    // only traffic that came after it. The daily budget is stored too, and it is -1 without a
    // plan.
    private boolean updateFlowData(long flowToday, long flowMonth) {
        boolean hasPlan = false;

        if (getActivity() != null && !getActivity().isFinishing()) {
            long totalFlow = -1;
            long usedFlow = -1;
            long dailyFlow = -1;
            long lastTotalRx = 0;
            int renewsDay = 1;
            int renewsDays = 0;
            if (dataStore != null) {
                totalFlow = dataStore.getLong("total_data_flow", -1L);
                usedFlow = dataStore.getLong("use_data_flow", -1L);
                lastTotalRx = dataStore.getLong("last_total_data_flow", 0L);
                renewsDay = dataStore.getInt("data_plan_renews_day", 1);
            }
            if (totalFlow > 0) {
                hasPlan = true;
                // A stored use of -1 (unset) counts as zero before the new traffic is added.
                if (usedFlow < 0) {
                    usedFlow = 0;
                }
                // Usage grows by the month traffic seen since the last sample. For example, stored
                // used 500 MB, last month reading 800 MB and current 900 MB give 600 MB. If the
                // month reading drops below the baseline, a new month has started and the whole
                // month reading is new traffic.
                usedFlow = usedFlow + (flowMonth >= lastTotalRx ? flowMonth - lastTotalRx : flowMonth);
                if (dataStore != null) {
                    dataStore.setLong("use_data_flow", usedFlow);
                }
                progressBar.setMaxProgress(totalFlow);
                progressBar.setCurrentProgress(usedFlow);
                usedFlowText.setText(FileSizeUtils.formatFileSizeInteger(getActivity(), usedFlow, true));
                usedFlowUnitText.setText(FileSizeUtils.formatFileSizeInteger(getActivity(), usedFlow, false));
                // Days between now and the time DateUtils2.getAssignTime gives for the renewal
                // day. The rest of the plan is split evenly over them, rounded down: 2048 MB
                // total, 600 MB used and 14 days give 1448 / 14 = 103 MB per day.
                long startTime = DateUtils2.getAssignTime(renewsDay);
                long currentTime = System.currentTimeMillis();
                renewsDays = DateUtils2.diffDays(currentTime, startTime);
                dailyFlow = (totalFlow - usedFlow) / (long) renewsDays;
            } else {
                // Without a plan, the ring and used text go back to zero and dailyFlow stays -1.
                resetUsage();
            }
            if (dataStore != null) {
                dataStore.setLong("last_total_data_flow", flowMonth);
                dataStore.setLong("last_day_data_flow", flowToday);
                dataStore.setLong("data_plan_daily", dailyFlow);
            }
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (hasPlan) {
                    if (totalFlow < 0) {
                        totalFlow = 0;
                    }
                    // Overused once usage reaches the total: 2048 MB used of 2048 MB shows the
                    // overused note and icon and hides the edit icon.
                    if (totalFlow > 0 && totalFlow <= (usedFlow < 0 ? 0 : usedFlow)) {
                        overusedView.setVisibility(View.VISIBLE);
                        overusedIcon.setVisibility(View.VISIBLE);
                        editPlanView.setVisibility(View.GONE);
                    } else {
                        overusedView.setVisibility(View.GONE);
                        overusedIcon.setVisibility(View.GONE);
                        editPlanView.setVisibility(View.VISIBLE);
                    }
                    String freeStr = getActivity().getResources().getString(R.string.data_plan_total, FileSizeUtils.formatFileSizeInteger(getActivity(), totalFlow));
                    totalPlanText.setText(freeStr);
                    setPlanText.setVisibility(View.INVISIBLE);
                    totalPlanText.setVisibility(View.VISIBLE);
                    // Expands the forecast only on the switch from no plan to plan.
                    if (planState != 0) {
                        forecastLayout.setVisibility(View.VISIBLE);
                        planState = 0;
                        animateForecast();
                    }
                    editDataPlanLayout.setClickable(true);
                } else {
                    setPlanText.setVisibility(View.VISIBLE);
                    editPlanView.setVisibility(View.GONE);
                    overusedView.setVisibility(View.GONE);
                    totalPlanText.setVisibility(View.INVISIBLE);
                    overusedView.setVisibility(View.GONE);
                    // Collapses the forecast only on the switch from plan to no plan.
                    if (planState != 1) {
                        forecastLayout.setVisibility(View.INVISIBLE);
                        planState = 1;
                        animateForecast();
                    }
                }
            }

            if (getActivity() != null && !getActivity().isFinishing()) {
                // A -1 budget (no plan) is shown as zero.
                if (dailyFlow < 0) {
                    dailyFlow = 0;
                }
                dailyFlowText.setText(FileSizeUtils.formatFileSize(getActivity(), dailyFlow));
                String renewsDayStr = getActivity().getResources().getString(R.string.data_plan_renews_day, DateUtils.formatNumber(getActivity(), renewsDays));
                renewsDayText.setText(renewsDayStr);
                // Marks today as over budget. The red tip shows only if it has not been dismissed
                // today. A show time from an earlier day resets the flag to true; with no stored
                // time, now is used and the flag defaults to true.
                if (flowToday > dailyFlow && hasPlan) {
                    boolean showRedPoint = false;
                    if (dataStore != null) {
                        long showTime = dataStore.getLong("data_plan_read_point_show_time", System.currentTimeMillis());
                        boolean todayHasShow = dataStore.getBoolean("data_plan_read_point_show", true);
                        if (DateUtils2.isSameToady(showTime)) {
                            showRedPoint = todayHasShow;
                        } else {
                            dataStore.setBoolean("data_plan_read_point_show", true);
                            showRedPoint = true;
                        }
                    }
                    if (showRedPoint) {
                        redTipShown = true;
                        todayRedTipView.setShowRedTip(true);
                        // Records today as the show time, so a later dismissal holds until the
                        // date changes.
                        dataStore.setLong("data_plan_read_point_show_time", System.currentTimeMillis());
                    }
                    todayOverusedText.setVisibility(View.VISIBLE);
                } else {
                    redTipShown = false;
                    todayRedTipView.setShowRedTip(false);
                    todayOverusedText.setVisibility(View.GONE);
                }
            }
            if (getActivity() != null && !getActivity().isFinishing()) {
                // Brings back the unit views that the placeholders from onCreateView hid.
                dayUsedUnitText.setVisibility(View.VISIBLE);
                monthUsedUnitText.setVisibility(View.VISIBLE);
                dayUsedText.setText(FileSizeUtils.formatFileSize(getActivity(), flowToday, false));
                dayUsedUnitText.setText(FileSizeUtils.getFileSizeUnit(getActivity(), flowToday));
                monthUsedText.setText(FileSizeUtils.formatFileSize(getActivity(), flowMonth, false));
                monthUsedUnitText.setText(FileSizeUtils.getFileSizeUnit(getActivity(), flowMonth));
            }
        }

        return hasPlan;
    }

    // Called from the handler while it holds the appRankList lock. Applies
    // TrafficRankInfo.fillAppInfo2 with the package list from createOsAAndRemoveList, sorts by
    // gprsComparator and shows the count as HTML. An empty list hides the count.
    private void updateAppRank() {

    	long sinceLastBoost = System.currentTimeMillis() - SpeedBoostActivity.lastFullBoostTime;

        // only refresh the ranking when the last boost was at least 30 minutes ago
        if(sinceLastBoost >= 1800000L){
        if (appRankList == null || appRankList.size() <= 0) {
            appCountText.setVisibility(View.INVISIBLE);
        } else {
            if (appCountText.getVisibility() == View.INVISIBLE) {
            }
            List<TrafficRankInfo> pkgListASM = TrafficRankInfo.createOsAAndRemoveList(getActivity());
            TrafficRankInfo.fillAppInfo2(this.appRankList, pkgListASM, getActivity());
            Collections.sort(this.appRankList, TrafficRankInfo.gprsComparator);

            this.appCountText.setVisibility(View.VISIBLE);
            String appCountStr = String.format(getString(R.string.data_plan_apps_count_html), DateUtils.formatNumber(this.getActivity(), this.appRankList.size()));
            this.appCountText.setText(Html.fromHtml(appCountStr));
        }
        }

    }

    // Runs on a worker thread started by refreshData. It loads only when more than 300000 ms (five
    // minutes) have passed since the stored refresh time. It stores the new time before loading,
    // so calls in the next five minutes skip.
    private void loadTrafficData() {
        if (getActivity() != null && !getActivity().isFinishing() && prefs != null) {
            
                if (System.currentTimeMillis() - RefreshTimeHelper.getLastRefreshTime(prefs) > 300000) {
                    RefreshTimeHelper.setCurrentRefreshTime(prefs);

                    int i2;
                    List<Integer> padapteredPianyiList = new ArrayList<>();
                    long installTime = new PreferenceStore(this.getActivity()).getLong("inStall_time", System.currentTimeMillis());
                    int d1 = DateUtils2.getDistanceInstallTime(installTime);
                    int today = DateUtils2.getCurrentDayOfMonth();

                    // Collects day offsets from 0 up to the smaller of (day of month - 1) and d1.
                    // On the 10th with d1 = 3 this gives [0, 1, 2, 3]; on the 2nd it gives [0, 1].
                    for (i2 = 0; i2 < today; ++i2) {
                        if (i2 <= d1) {
                            padapteredPianyiList.add(i2);
                        }
                    }

                    Calendar calendar = new GregorianCalendar();
                    Date date = new Date();
                    calendar.setTime(date);
                    calendar.setFirstDayOfWeek(Calendar.SUNDAY);
                    int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
                    // DAY_OF_WEEK counts Sunday as 1 whatever the first day is, so d1 is capped at
                    // the days since Sunday. On a Wednesday (4), d1 = 5 becomes 3.
                    if (d1 >= weekDay) {
                        d1 = weekDay - 1;
                    }
                    Long[] longResult = TrafficDataManager.getInstance(getActivity()).getTodayWeekMonthMobileFlowValue(padapteredPianyiList, d1);
                    EventTodayWeekMonthFolw event = new EventTodayWeekMonthFolw(longResult[0], longResult[1], longResult[2]);
                    // The plan's used and total bytes, for the Wi-Fi tab's data card.
                    Long[] plan = FileSizeUtils.getDataPlanFlow(new PreferenceStore(this.getActivity()), longResult[0], longResult[2]);
                    event.totalMonthFlow = plan[0];
                    event.usedDataSize = plan[1];
                    // EventBus delivers onEvent on this posting thread, which is why onEvent hands
                    // its work to the handler. Other subscribers get the same event.
                    EventBus.getDefault().post(event);

                }
            }
    }

    // Runs before any view exists. When PreferenceStore has no plan total but "com.powerwifi_pref"
    // has one, it copies the total, used bytes and last month reading across. It then records
    // whether the screen counts as small.
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        prefs = getActivity().getSharedPreferences("com.powerwifi_pref", 8);
        dataStore = new PreferenceStore(getActivity());
        long oldTotalFlow = prefs.getLong("total_data_flow", -1);
        long newTotalFlow;
        if (dataStore != null) {
            newTotalFlow = dataStore.getLong("total_data_flow", -1);
        } else {
            newTotalFlow = -1;
        }
        if (newTotalFlow == -1 && oldTotalFlow != -1) {
            long oldUseFlow = prefs.getLong("use_data_flow", -1);
            long oldTotalRx2Month = prefs.getLong("last_total_data_flow", 0);

            if (dataStore != null) {
                dataStore.setLong("total_data_flow", oldTotalFlow);
                dataStore.setLong("use_data_flow", oldUseFlow);
                dataStore.setLong("last_total_data_flow", oldTotalRx2Month);
            }
        }
        smallScreen = true;
        WindowManager windowManager = getActivity().getWindowManager();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displaymetrics);
        // Screens under 1000 px tall count as small.
        if (displaymetrics.heightPixels < 1000) {
            smallScreen = true;
        } else {
            smallScreen = false;
        }
    }

    // On first inflation, binds the views, sizes the ring, sets the initial plan or no-plan look,
    // configures the ad and registers for EventBus events.
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached across view recreations. A second call registers with
        // EventBus again and returns it before any listeners or ads are set up again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_data_plan, null);
            if (Build.VERSION.SDK_INT >= 21) {
                rootView.setPadding(0, DisplayUtils.dp2Px(26), 0, 0);
            }
        } else {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            return rootView;
        }

        if (rootView != null) {
            adTitleView = rootView.findViewById(R.id.data_plan_ad_title);
            progressBar = rootView.findViewById(R.id.data_plan_pb);

            usedFlowText = rootView.findViewById(R.id.tv_data_plan_used);
            usedFlowUnitText = rootView.findViewById(R.id.tv_data_plan_used_unit);
            totalPlanText = rootView.findViewById(R.id.tv_total_data_plan);
            setPlanText = rootView.findViewById(R.id.tv_set_data_plan);
            editPlanView = rootView.findViewById(R.id.edit_data_plan);
            forecastLayout = rootView.findViewById(R.id.ll_paln_forecast);
            simExceptionView = rootView.findViewById(R.id.tv_sim_exception);
            dailyFlowText = rootView.findViewById(R.id.tv_day_flow_daily);
            renewsDayText = rootView.findViewById(R.id.tv_renews_day);
            dayMonthLayout = rootView.findViewById(R.id.ll_day_month);
            todayUsedLayout = rootView.findViewById(R.id.ll_toady_used);
            monthUsedLayout = rootView.findViewById(R.id.ll_month_used);
            dayUsedText = rootView.findViewById(R.id.tv_day_used_flow);
            dayUsedUnitText = rootView.findViewById(R.id.tv_day_used_flow_unit);
            monthUsedText = rootView.findViewById(R.id.tv_month_used_flow);
            monthUsedUnitText = rootView.findViewById(R.id.tv_month_used_flow_unit);
            editDataPlanLayout = rootView.findViewById(R.id.rl_edit_data_plan);
            overusedView = rootView.findViewById(R.id.tv_data_plan_overused);
            appCountText = rootView.findViewById(R.id.tv_appcount);
            todayRedTipView = rootView.findViewById(R.id.tv_today_flow_red_point);
            todayOverusedText = rootView.findViewById(R.id.tv_today_overused);
            progressLayout = rootView.findViewById(R.id.layout_progress);
            overusedIcon = rootView.findViewById(R.id.edit_data_plan_overused);
        }

        // The SIM check runs once per inflation; a reused cached view keeps the earlier result.
        simNormal = NetworkUtils.isSimNormal(getActivity());
        if (simNormal) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                DisplayMetrics dm = new DisplayMetrics();
                if (Build.VERSION.SDK_INT >= 17) {
                    getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                } else {
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                }
                // Ring side scales with real screen height at 720/1920: a 1920 px screen gives 720
                // px and a 1280 px one gives 480 px. The ad-loaded size is 40 dp less.
                progressSize = dm.heightPixels * 720 / 1920;
                adjustedProgressSize = progressSize - DisplayUtils.dp2Px(40);
            } else {
                progressSize = DisplayUtils.dp2Px(240);
                adjustedProgressSize = progressSize - DisplayUtils.dp2Px(40);
            }

            setProgressSize(progressSize);
            forecastHeight = DisplayUtils.dp2Px(60);
            long totalFlow = dataStore.getLong("total_data_flow", -1);
            // Initial state comes from the stored total, where -1 means no plan.
            planState = totalFlow == -1 ? 1 : 0;
            switch (planState) {
                case 0:
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        forecastLayout.setVisibility(View.VISIBLE);
                        String string = getActivity().getResources().getString(R.string.data_plan_total, FileSizeUtils.formatFileSizeInteger(getActivity(), totalFlow));
                        totalPlanText.setText(string);
                    }
                    break;
                case 1:
                    showNoPlanState();
                    break;
            }
            // Placeholder text stays until the first sample arrives. updateFlowData replaces it
            // and shows the units again.
            overusedView.setVisibility(View.GONE);
            dayUsedText.setText(getString(R.string.data_plan_check_in));
            dayUsedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            monthUsedText.setText(getString(R.string.data_plan_check_in));
            monthUsedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            dayUsedUnitText.setVisibility(View.GONE);
            monthUsedUnitText.setVisibility(View.GONE);
            RefreshTimeHelper.initRefreshTime(prefs);
        }

        // Ad setup uses the "DATA_USAGE" id, the list ad layouts and this view's ad title. The
        // callback resizes the ring once an ad loads.
        adManager = new AdManager();
        adManager.activity = getActivity();
        adManager.context = getActivity();
        adManager.preload = false;
        AdConfig2.setAdId(adManager, "DATA_USAGE");
        adManager.facebookLayoutId = R.layout.facebook_listview_ad;
        adManager.admobContentLayoutId = R.layout.admob_listview_ad_content;
        adManager.admobInstallLayoutId = R.layout.admob_listview_ad_install;
        adManager.adTitleView = adTitleView;
        adManager.setCallback(new DataPlanAdCallback(this));
        adManager.initAd();

        // Registers so that onEvent receives the totals that loadTrafficData posts.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        setPlanText.setOnClickListener(this);
        todayUsedLayout.setOnClickListener(this);
        monthUsedLayout.setOnClickListener(this);
        editDataPlanLayout.setOnClickListener(this);
        appCountText.setOnClickListener(this);

        usedFlowText.setOnClickListener(this);
        totalPlanText.setOnClickListener(this);

        return rootView;
    }

    
    // Redraws the no-SIM state on every start when the SIM check failed.
    public final void onStart() {
        super.onStart();
        if (!simNormal) {
            showNoSimState();
        }

    }

    
    // Each resume attempts a reload, subject to the five-minute limit, and refreshes the ad when
    // this tab is shown.
    public final void onResume() {
        super.onResume();

        refreshData();

        updateAD();
    }

    
    public final void onDestroy() {
        super.onDestroy();
    }

    
    // Unregisters so that no events reach a detached view; onCreateView registers again when it
    // reuses the cached view. The ranking is cleared under its lock.
    public final void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        synchronized (appRankList) {
            if (appRankList != null) {
                appRankList.clear();
            }
        }
        super.onDestroyView();
    }

    
    // Routes taps on plan views to other screens through ActivityNavigator. Plan setting always
    // opens with argument 0.
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_data_plan_used:
                ActivityNavigator.toDataUsage(getActivity());
                break;
            case R.id.tv_set_data_plan:
                // Without a SIM, this text shows the check-wifi-data message and leads to data
                // usage instead.
                if (simNormal) {
                    ActivityNavigator.toDataPlanSetting(getActivity(), 0);
                } else {
                    ActivityNavigator.toDataUsage(getActivity());
                }
                break;
            case R.id.rl_edit_data_plan:
                if (simNormal) {
                    ActivityNavigator.toDataPlanSetting(getActivity(), 0);
                }
                break;
            case R.id.tv_total_data_plan:
                ActivityNavigator.toDataPlanSetting(getActivity(), 0);
                break;
            case R.id.tv_appcount:
                // Holds the lock so the handler cannot replace the list while it is passed on. The
                // date is today as yyyy/MM/dd plus the weekday, in LayoutUtils' current locale
                // when the activity is live and otherwise in the default locale.
                synchronized (appRankList) {
                    if (appRankList != null && appRankList.size() > 0) {
                        Activity activity = getActivity();
                        Locale locale = Locale.getDefault();
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            LayoutUtils.init(getActivity().getApplicationContext());
                            locale = LayoutUtils.get().getCurrentLocale();
                        }
                        String dateStr = DateUtils2.formatDate(System.currentTimeMillis(), "yyyy/MM/dd E", locale);
                        ActivityNavigator.toDataUsageReportDetail2(activity, appRankList, dateStr);
                    }
                }
                break;
            case R.id.ll_toady_used:
            	ActivityNavigator.toDataUsageReport(getActivity());
              	// Dismissing stores false, so the tip stays hidden for the rest of the day;
              	// updateFlowData resets it on a new day.
              	if (dataStore != null && redTipShown) {
                    redTipShown = false;
                    todayRedTipView.setShowRedTip(false);
                    dataStore.setBoolean("data_plan_read_point_show", false);
                }
                break;
            case R.id.ll_month_used:
            	ActivityNavigator.toDataUsage(getActivity());
                break;
        }

    }

    // Runs RefreshTimeHelper.initRefreshTime before reloading, because loadTrafficData decides
    // whether to load from the time stored there.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RefreshTimeHelper.initRefreshTime(prefs);
        refreshData();
    }

    // Shows the SIM error, hides the day and month totals, then applies the no-plan look.
    private void showNoSimState() {
        setPlanText.setText(getResources().getString(R.string.data_plan_check_wifi_data));
        simExceptionView.setVisibility(View.VISIBLE);
        dayMonthLayout.setVisibility(View.GONE);
        overusedView.setVisibility(View.GONE);
        showNoPlanState();
    }

    // Hides the forecast, total and icons, shows the set-plan text and zeroes the ring. planState
    // is left unchanged.
    private void showNoPlanState() {
        forecastLayout.setVisibility(View.GONE);
        setPlanText.setVisibility(View.VISIBLE);
        totalPlanText.setVisibility(View.GONE);
        editPlanView.setVisibility(View.GONE);
        overusedIcon.setVisibility(View.GONE);
        resetUsage();
    }

    // Does nothing once the activity is gone or finishing. Traffic is read on a new thread so that
    // the caller's thread is not held up.
    private void refreshData() {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (simNormal) {
            new Thread(new Runnable() {
                public final void run() {
                    loadTrafficData();

                }
            }).start();
        } else {
            showNoSimState();
        }
    }

    // Runs on the posting thread, which for loadTrafficData is its worker, so UI work goes to the
    // handler as message 0. On large screens with a mobile connection, today's app ranking is read
    // here and attached only when it is not empty.
    public final void onEvent(EventTodayWeekMonthFolw event) {
        if (simNormal) {
            long pdaValue = event.todayFlow;
            long pdaValue2 = event.monthFlow;
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (simNormal) {
                    Message msg = handler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putLong("flowToday", pdaValue);
                    data.putLong("flowMonth", pdaValue2);

                    if (!smallScreen) {
                        if (NetworkUtils.isMobile(getActivity())) {
                            ArrayList<TrafficRankInfo> rankInfoList = TrafficDataManager.getInstance(getActivity().getApplicationContext()).getRankInfoListToday();
                            if (rankInfoList != null && rankInfoList.size() > 0) {
                                data.putSerializable("resultList", rankInfoList);
                            }
                        }
                    }
                    msg.setData(data);
                    msg.what = 0;
                    msg.sendToTarget();
                }
            }
        } else {
            // Without a SIM, message 1 shows the no-SIM state on the handler's thread.
            handler.sendEmptyMessage(1);
        }
    }

    // Shows 0.0 with the megabyte unit, empties the ring and makes the plan area untappable.
    private void resetUsage() {
        if (getActivity() != null) {
            usedFlowText.setText(DateUtils.formatNumber(getActivity(), "%.1f", 0.0F));
            usedFlowUnitText.setText(getString(R.string.megabyteShort));
            progressBar.setMaxProgress(0);
            progressBar.setCurrentProgress(0);
            editDataPlanLayout.setClickable(false);
        }
    }

    // Refreshes the ad only while the host MainActivity has tab 3 selected and is not finishing.
    public final void updateAD() {
        if (adManager != null && (getActivity() != null && !getActivity().isFinishing() ? ((MainActivity) getActivity()).currentTab == 3 : false)) {
            adManager.refreshAd();
        }
    }

    // Uses the animator only as a 500 ms frame clock: the evaluator ignores its values and returns
    // null. On each frame it sets the height to the fraction of forecastHeight, growing for
    // planState 0 and shrinking for 1. For 180 px, halfway is 90 px in either direction.
    private void animateForecast() {
        forecastLayoutParams = forecastLayout.getLayoutParams();

        forecastHeight = forecastHeight == 0 ? forecastLayout.getHeight() : forecastHeight;
        ValueAnimator valueAnim = new ValueAnimator();
        valueAnim.setDuration(500);
        valueAnim.setObjectValues(new Object());
        valueAnim.setEvaluator(new TypeEvaluator() {
            public final Object evaluate(float fraction, Object startValue, Object endValue) {
                switch (planState) {
                    case 0:
                        forecastLayoutParams.height = (int) (forecastHeight * fraction);
                        break;
                    case 1:
                        forecastLayoutParams.height = (int) (forecastHeight * (1.0f - fraction));
                        break;
                }
                forecastLayout.setLayoutParams(forecastLayoutParams);
                return null;
            }
        });
        valueAnim.start();
    }

    // Makes the ring layout a size × size square. Without a normal SIM nothing changes.
    final void setProgressSize(int size) {
        if (simNormal) {
            ViewGroup.LayoutParams layoutParam = progressLayout.getLayoutParams();
            layoutParam.height = size;
            layoutParam.width = size;
            progressLayout.setLayoutParams(layoutParam);
        }
    }

}
