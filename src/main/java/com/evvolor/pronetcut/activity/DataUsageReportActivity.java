/*
 * Builds a day-by-day mobile traffic report and folds runs from Saturday to Sunday into week
 * summary rows. onCreate reads the plan size and install time. When the SIM is usable, it picks
 * the first day offsets with loadPendingDays and calls getReportList. getReportList fetches
 * per-package byte maps from TrafficDataManager on a worker thread, buildReports turns them into
 * TrafficReportItem rows, and the handler adds them to reportItems on the main thread. The footer
 * button then requests the remaining offsets in one batch, and that batch removes the footer.
 */
package com.evvolor.pronetcut.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.R;
import com.evvolor.pronetcut.adapter.TrafficReportAdapter;
import com.evvolor.pronetcut.beans.TrafficReportItem;
import com.evvolor.pronetcut.domain.TrafficRankInfo;
import com.evvolor.pronetcut.eventbus.message.EventReset;
import com.evvolor.pronetcut.manager.PreferenceStore;
import com.evvolor.pronetcut.manager.RefreshTimeHelper;
import com.evvolor.pronetcut.manager.TrafficDataManager;
import com.evvolor.pronetcut.utils.DateUtils2;
import com.evvolor.pronetcut.utils.NetworkUtils;
import com.evvolor.pronetcut.view.ActionBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataUsageReportActivity extends BaseActivity implements View.OnClickListener{

    private ActionBar actionBar;
    private TrafficReportAdapter reportAdapter;
    private ListView listView;
    public View footerView;
    private View showMoreButton;
    private View loadingView;
    private View animView;
    /**
     * Plan size read from total_data_flow, where -1 means no plan is stored. It is passed to the
     * adapter and re-read in onActivityResult.
     */
    private long totalDataFlow;
    private PreferenceStore flowPrefs;
    private com.evvolor.pronetcut.utils.LayoutUtils localeManager;
    /**
     * Running sum of the day being built in buildReports, reset at the start of each day.
     */
    private long dayTotal = 0L;
    /**
     * Day offsets for the next getReportList call, each at most daysSinceInstall.
     */
    private List<Integer> pendingDays = new ArrayList<Integer>();
    private int daysSinceInstall = 0;
    private SharedPreferences prefs;
    private RelativeLayout noSimLayout;
    private long installTime;
    /**
     * Rows shown by the adapter, added to only by the handler. Its size is the offset where
     * buildReports starts the next batch.
     */
    private List<TrafficReportItem> reportItems = new ArrayList<TrafficReportItem>();
    /**
     * Scratch output of buildReports. It is cleared on each call and handed to the handler as
     * msg.obj.
     */
    List<TrafficReportItem> reportList = new ArrayList<TrafficReportItem>();
    // 是否第一次加载
    private boolean firstLoad = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.internet.security.evvolor.R.layout.activity_data_usage_report);
        prefs = getSharedPreferences("com.powerwifi_pref",
                Context.MODE_PRIVATE);
        flowPrefs =  new PreferenceStore(DataUsageReportActivity.this);
        // update_flow is reset to 0 each time the report opens.
        prefs.edit().putLong("update_flow", 0L).commit();
        actionBar = (ActionBar) findViewById(com.internet.security.evvolor.R.id.actionbar);
        loadingView = findViewById(com.internet.security.evvolor.R.id.loading_layout);
        listView = (ListView) findViewById(com.internet.security.evvolor.R.id.listview_report);
        noSimLayout = (RelativeLayout) findViewById(com.internet.security.evvolor.R.id.tl_no_sim);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(com.internet.security.evvolor.R.layout.item_data_usage_report_footer, null);
        listView.addFooterView(footerView);
        showMoreButton = footerView.findViewById(com.internet.security.evvolor.R.id.btn_report_more);
        animView = findViewById(com.internet.security.evvolor.R.id.view_anim);
        // Stays -1 when flowPrefs is null or no plan is stored.
        totalDataFlow = -1;
        if (flowPrefs != null)
            totalDataFlow = flowPrefs.getLong("total_data_flow",-1L);
        installTime = new PreferenceStore(this).getLong(
                "inStall_time",System.currentTimeMillis());
        daysSinceInstall = DateUtils2.getDistanceInstallTime(installTime);
        com.evvolor.pronetcut.utils.LayoutUtils.init(this);
        localeManager = com.evvolor.pronetcut.utils.LayoutUtils.get();
        Map<String, String> valuesnot = new HashMap<String,String>();
        valuesnot.put("套餐设置显隐",totalDataFlow == -1? "显示套餐":"隐藏套餐");
        reportAdapter = new TrafficReportAdapter(this ,reportItems, totalDataFlow);
        listView.setAdapter(reportAdapter);
        showMoreButton.setOnClickListener(this);
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Without a usable SIM nothing is fetched, and the loading view is swapped for the no-SIM
        // layout.
        if (NetworkUtils.isSimNormal(this)){
            reportAdapter.initAd();
            loadPendingDays();
            getReportList(pendingDays);
        } else {
            loadingView.setVisibility(View.GONE);
            noSimLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (NetworkUtils.isSimNormal(this)){
            reportAdapter.refreshAD();
        }
    }

    @Override
    public void onBackPressed() {
        // When isEnterToolsbar returns true, the main screen is opened before this activity
        // finishes.
        if(isEnterToolsbar()){
            ActivityNavigator.toMain(this, 0);
        }
        finish();
        super.onBackPressed();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.internet.security.evvolor.R.id.btn_report_more:
            {
                // The first batch must be shown before more days are requested.
                if (loadingView.getVisibility() == View.VISIBLE)
                    break;
                // A rotating animation takes the button's place while the next batch loads.
                animView.setVisibility(View.VISIBLE);
                showMoreButton.setVisibility(View.GONE);
                Animation ra = AnimationUtils.loadAnimation(
                        getApplicationContext(), com.internet.security.evvolor.R.anim.report_loading_rotate);
                animView.startAnimation(ra);
                // loadDays is 32 minus the rows shown, and the offsets run from the row count to
                // loadDays - 1, capped at daysSinceInstall. With 1 row and 40 days since install,
                // offsets 1 to 30 are requested.
                int currentDays = reportItems.size();
                int loadDays = 32 - currentDays;
                // With no rows yet, pendingDays keeps its earlier offsets and those are requested
                // again.
                if (reportItems.size() > 0){
                    pendingDays.clear();
                    for (int i = reportItems.size(); i < loadDays; i++) {
                        if (i <= daysSinceInstall)
                            pendingDays.add(i);
                    }
                }
                if (pendingDays.size() > 0) {
                    getReportList(pendingDays);
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 re-reads the plan size. A stored plan also posts EventReset on the
        // default EventBus, and the adapter is redrawn with the new value.
        if (requestCode == 1){
            totalDataFlow = -1;
            if (flowPrefs != null) {
                totalDataFlow = flowPrefs.getLong("total_data_flow",
                        -1L);
                Map<String, String> values = new HashMap<String,String>();
                values.put("套餐设置",totalDataFlow == -1? "设置失败" : "设置成功");
                if (totalDataFlow != -1){
                    de.greenrobot.event.EventBus.getDefault().post(new EventReset());
                }
            }
            reportAdapter.setToatalDataFlow(totalDataFlow);
            reportAdapter.notifyDataSetChanged();
        }
    }

    public void getReportList(final List<Integer> days){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // buildReports treats the i-th map as day offset reportItems.size() + i. A null
                // result posts nothing, so the views stay as they are.
                List<Map<String,Long>> trafficList = TrafficDataManager.getInstance(DataUsageReportActivity.this)
                        .getReportHis(days);
                if (null != trafficList){
                    // Only the first successful fetch is built with is_first true, and for that
                    // batch the handler keeps just the first row.
                    if (firstLoad){
                        firstLoad = false;
                        buildReports(trafficList, true);
                        if (reportItems.size() > 1 && !reportItems.get(1).isWeekdata()){
                            int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                            int push_today_day = prefs.getInt("push_todayusage_day", 1);
                            // push_todayusage_day stores the last recorded day of year, so this
                            // block writes at most once for each day-of-year value.
                            if (today != push_today_day){
                                long todayTraffic = reportItems.get(1).getTotalMoblie();
                                Map<String, String> valuesnot = new HashMap<String,String>();
                                if (todayTraffic < 5 * 1024 * 1024){
                                    valuesnot.put("今日流量","小于5M");
                                }else if (todayTraffic < 20 * 1024 * 1024){
                                    valuesnot.put("今日流量","5M-20M");
                                }else if (todayTraffic < 50 * 1024 * 1024){
                                    valuesnot.put("今日流量","20M-50M");
                                }else if (todayTraffic < 100 * 1024 * 1024){
                                    valuesnot.put("今日流量","50M-100M");
                                }else if (todayTraffic < 300 * 1024 * 1024){
                                    valuesnot.put("今日流量","100-300M");
                                }else if (todayTraffic < 600 * 1024 * 1024){
                                    valuesnot.put("今日流量","300-600M");
                                }else if (todayTraffic < 1000 * 1024 * 1024){
                                    valuesnot.put("今日流量","600M-1G");
                                }else if (todayTraffic < 2000 * 1024 * 1024){
                                    valuesnot.put("今日流量","1G-2G");
                                }else {
                                    valuesnot.put("今日流量","大于2G");
                                }
                                prefs.edit().putInt("push_todayusage_day", today).commit();
                            }
                        }
                    }else{
                        buildReports(trafficList, false);
                    }
                }
            }
        }).start();

    }

    /**
     * Walks the maps in order from offset reportItems.size() and makes one row per day out of its
     * positive entries. A week window opens at the first Saturday seen. It closes on a Sunday or
     * on the install day, but only once it holds at least two days. When it closes, the row of its
     * first day is replaced by a buildWeekReport summary and the other day rows stay. The rows go
     * to the handler as message 0, with is_first taken from bool.
     */
    private void buildReports(List trafficList, boolean bool){
        int day = reportItems.size();
        reportList.clear();
        Map<String,Long> sumMap = new HashMap<String, Long>();
        List<Long> weekList = new ArrayList<Long>();
        boolean isStart = false;
        int startDay = day;// 标记一周第一天的位置
        for (Object o : trafficList){
            if (!isStart){
                if (DateUtils2.isSaturday(DateUtils2.getCalculateTimeInMillis(day))){
                    // 计算周报的头一天
                    startDay = day;
                    sumMap.clear();
                    weekList.clear();
                    isStart = true;
                }
            }
            dayTotal = 0;
            TrafficReportItem reportItem = new TrafficReportItem();
            Map<String,Long> map = (Map<String, Long>) o;
            Set<Map.Entry<String, Long>> set = map.entrySet();
            List<TrafficRankInfo> reportInfos = new ArrayList<TrafficRankInfo>();
            for (Map.Entry<String, Long> entry : set) {
                // Zero and negative byte counts are left out of both the day row and the week
                // sums.
                if (entry.getValue() > 0){
                    // sumMap adds up each package's bytes across the open window. It is cleared
                    // when a Saturday opens a new one.
                    if (sumMap.containsKey(entry.getKey())){
                        sumMap.put(entry.getKey(),
                                sumMap.get(entry.getKey()) + entry.getValue());
                    }else{
                        sumMap.put(entry.getKey(),entry.getValue());
                    }
                    TrafficRankInfo info = new TrafficRankInfo(entry.getKey());
                    info.mobileTraffic = entry.getValue();
                    dayTotal =dayTotal+ entry.getValue();
                    reportInfos.add(info);
                }
            }
            weekList.add(dayTotal);
            List<TrafficRankInfo> removeLists = TrafficRankInfo
                    .createOsAAndRemoveList(DataUsageReportActivity.this);
            TrafficRankInfo.fillAppInfo2(reportInfos, removeLists,
                    DataUsageReportActivity.this);
            // fillAppInfo2 fills in app details and applies the removal list, then rows list
            // packages in gprsComparator order.
            Collections.sort(reportInfos, TrafficRankInfo.gprsComparator);
            // day is incremented before the date is set, so day - 1 is the offset of the row just
            // built.
            day++;
            reportItem.setDate(DateUtils2.getCalculateTime(day - 1, "yyyy/MM/dd E", localeManager.getCurrentLocale()));
            reportItem.setTotalMoblie(dayTotal);
            reportItem.setList(reportInfos);
            reportList.add(reportItem);
            // weekNumber is the day count between this day and the install time. A value of 0
            // closes the window on the install day even when it is not a Sunday.
            int weekNumber = DateUtils2.diffDays(DateUtils2.getCalculateTimeInMillis(day - 1),installTime);
            if (isStart &&
                    (weekNumber == 0 ||
                             DateUtils2.isSunday(DateUtils2.getCalculateTimeInMillis(day - 1)))
                    && weekList.size()>1){
                isStart = false;
                TrafficReportItem item = buildWeekReport(sumMap, weekList, startDay);
                // The window's first row sits weekList.size() rows from the end. For seven days
                // from Saturday to Sunday in a reportList of size 7, subSize is 0 and the Saturday
                // row becomes the week row.
                int subSize= reportList.size()-weekList.size();
                reportList.remove(subSize);
                reportList.add(subSize,item);
            }
        }
        // msg.obj is reportList itself, and is_first tells the handler which rows to keep.
        Message msg = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_first",bool);
        msg.setData(bundle);
        msg.obj = reportList;
        msg.what = 0;
        handler.sendMessage(msg);
    }

    /**
     * Runs on the main thread, the only place where reportItems grows.
     */
    Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    List<TrafficReportItem> data = (List<TrafficReportItem>) msg.obj;
                    if (null != data && data.size() > 0){
                        boolean first = msg.getData().getBoolean("is_first");
                        // Later batches append every row and drop the footer, so no further load
                        // is offered. The first batch adds only data.get(0), which is the week row
                        // when the first load started on a Saturday.
                        if (!first){
                            if (listView.getFooterViewsCount() > 0 && null != footerView)
                                listView.removeFooterView(footerView);
                            reportItems.addAll(data);
                        }else{
                            reportItems.add(data.get(0));
                        }
                    }
                    // The loading view is hidden even for an empty batch. The refresh time is
                    // reset for every message handled.
                    reportAdapter.notifyDataSetChanged();
                    loadingView.setVisibility(View.GONE);
                    break;
            }
            RefreshTimeHelper.initRefreshTime(prefs);
        }
    };

    /**
     * 计算第一次加载的流量报告 只计算前7天
     */
    private void loadPendingDays() {
        // On a Saturday the first batch is offsets 0 to 6, capped at daysSinceInstall, so
        // buildReports can fold a whole week. On other days only offset 0 is requested. When the
        // app was installed today there are no older days, so the footer button is removed.
        if (daysSinceInstall > 0) {
            if (DateUtils2.isSaturday()){
                for (int i = 0; i < 7; i++) {
                    if (i <= daysSinceInstall){
                        pendingDays.add(i);
                    }
                }
            }else{
                pendingDays.add(0);
            }
        } else {
            pendingDays.add(0);
            listView.removeFooterView(footerView);
        }
    }

    /**
     * Makes one row per package from the week sums, and their total becomes the row total.
     * weekDataList copies the daily totals, and weekDateList pairs them with offsets from startDay
     * on. The date label spans offsets startDay + size - 1 and startDay. As with day rows,
     * fillAppInfo2 and gprsComparator shape the list, and the row is marked as week data.
     */
    private TrafficReportItem buildWeekReport(Map<String,Long> sumMap, List<Long> weekList, int startDay){
        TrafficReportItem reportItem = new TrafficReportItem();
        List<TrafficRankInfo> reportInfos = new ArrayList<TrafficRankInfo>();
        List<Long> weekDataList = new ArrayList<Long>();
        List<Integer> weekDateList = new ArrayList<Integer>();
        long totalSize = 0;
        for (Map.Entry<String, Long> entry : sumMap.entrySet()) {
            TrafficRankInfo info = new TrafficRankInfo(entry.getKey())  ;
            totalSize += entry.getValue();
            info.mobileTraffic = entry.getValue();
            reportInfos.add(info);
        }
        for (int i = 0 ,j = startDay; i < weekList.size(); i++,j++) {
            weekDataList.add(weekList.get(i));
            weekDateList.add(j);
        }
        String weekDate = DateUtils2.getTimeBucket(DateUtils2.getCalculateTimeInMillis(startDay + weekList.size() -1)
                , DateUtils2.getCalculateTimeInMillis(startDay),
                localeManager.getCurrentLocale());
        reportItem.setDate(weekDate);
        reportItem.setTotalMoblie(totalSize);
        // 填充数据
        List<TrafficRankInfo> removeLists = TrafficRankInfo
                .createOsAAndRemoveList(DataUsageReportActivity.this);
        TrafficRankInfo.fillAppInfo2(reportInfos, removeLists,
                DataUsageReportActivity.this);
        Collections.sort(reportInfos, TrafficRankInfo.gprsComparator);
        reportItem.setList(reportInfos);
        reportItem.setWeekdata(true);
        reportItem.setWeekDataList(weekDataList);
        reportItem.setWeekDate(weekDateList);
        return reportItem;
    }


}
