/*
 * Shows this month's per-app traffic ranking with a daily usage chart, on one page or on two
 * swipeable pages. onCreate picks the page count and builds one ListView per page, each with its
 * own chart header and adapter. initData then starts a worker thread that zero-fills two daily
 * series, asks TrafficDataManager for the month report and replaces rankInfos. The worker posts
 * message 0, which copies rankInfos into each page's list in that page's order, and then message
 * 1, which hands the series to the header charts. rankInfos is also the lock shared by the worker,
 * onResume and the handler.
 */
package com.evvolor.pronetcut.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.adapter.FlowListAdapter;
import com.evvolor.pronetcut.domain.TrafficRankInfo;
import com.evvolor.pronetcut.manager.PreferenceStore;
import com.evvolor.pronetcut.manager.RefreshTimeHelper;
import com.evvolor.pronetcut.manager.TrafficDataManager;
import com.evvolor.pronetcut.utils.AppUtils;
import com.evvolor.pronetcut.utils.DateUtils2;
import com.evvolor.pronetcut.utils.FileSizeUtils;
import com.evvolor.pronetcut.utils.NetworkUtils;
import com.evvolor.pronetcut.view.ActionBar;
import com.evvolor.pronetcut.view.CurveChartView;
import com.evvolor.pronetcut.view.NotScrollViewPager;
import com.evvolor.pronetcut.view.VriangleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataUsageActivity extends BaseActivity implements View.OnClickListener {
    private ActionBar actionBar;
    private TextView gprsTextView;
    private TextView totalTextView;
    private NotScrollViewPager viewPager;
    private VriangleView triangleView;
    private LinearLayout[] layouts;
    private ListView[] listViews;
    private FlowListAdapter[] adapters;
    /**
     * Backing lists held by the adapters. The handler refills them in place with clear and addAll,
     * so each adapter keeps the same list reference.
     */
    private List<TrafficRankInfo>[] trafficLists;
    private View loadingLayout;
    /**
     * 2 when FileSizeUtils.isSupport() holds and the SIM is usable, which gives a page in
     * gprsComparator order and a page in totalComparator order. Otherwise it is 1, and that single
     * page uses the total order.
     */
    private int pageCount;
    private SharedPreferences prefs;
    /**
     * Filled by the worker thread and never reassigned, because it is also the monitor that guards
     * every access to it.
     */
    List<TrafficRankInfo> rankInfos = new ArrayList<TrafficRankInfo>();
    /**
     * Entries found uninstalled in onResume; removeAll takes them out of rankInfos.
     */
    private List<TrafficRankInfo> removedInfos = new ArrayList<TrafficRankInfo>();
    /**
     * Chart headers in page order; message 1 pairs header i with series i.
     */
    private List<View> headerViews = new ArrayList<View>();
    private LinearLayout titleLayout;
    /**
     * Two daily series built by the worker, with index 0 the wifi list and index 1 the other list.
     * It stays null until the worker assigns it.
     */
    List<List<Long>> monthlyTraffic ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_usage);
        prefs = this.getSharedPreferences("com.powerwifi_pref", 8);
        RefreshTimeHelper.initRefreshTime(prefs);
        if (FileSizeUtils.isSupport()&& NetworkUtils.isSimNormal(this)){
            pageCount = 2;
        }else{
            pageCount = 1;
        }
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        viewPager = (NotScrollViewPager) findViewById(R.id.viewpager);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        // Each array takes its length from the previous one, so all the per-page arrays have
        // pageCount entries.
        layouts = new LinearLayout[pageCount];
        listViews = new ListView[layouts.length];
        adapters = new FlowListAdapter[listViews.length];
        triangleView = (VriangleView) findViewById(R.id.vriangle_view);
        trafficLists = new List[adapters.length];
        for (int i = 0; i < listViews.length; i++) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layouts[i] = new LinearLayout(this);
            layouts[i].setLayoutParams(lp);
            layouts[i].setOrientation(LinearLayout.VERTICAL);
            listViews[i] = new ListView(this);
            listViews[i].setLayoutParams(lp);
            listViews[i].setDividerHeight(0);
            layouts[i].addView(listViews[i]);
            // Each page inflates its own header, because a view can be attached to only one
            // parent.
            View headerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_traffic_top_prompt, null);
            if (headerView != null) {
                headerViews.add(headerView);
                listViews[i].addHeaderView(headerViews.get(i));
            }
            trafficLists[i] = new ArrayList<TrafficRankInfo>();

            // The adapter shows trafficLists[i] directly, so refilling that list and calling
            // notifyDataSetChanged updates the page.
            adapters[i] = new FlowListAdapter(this, trafficLists[i],true);
            listViews[i].setAdapter(adapters[i]);

        }
        loadingLayout = findViewById(R.id.loading_layout);
        totalTextView = (TextView) findViewById(R.id.total_textView);
        gprsTextView = (TextView) findViewById(R.id.gprs_textView);
        totalTextView.setOnClickListener(this);
        gprsTextView.setOnClickListener(this);
        // initData needs the adapters, loadingLayout and titleLayout set above. listener then
        // wires the back button and the pager.
        initData();
        listener();
    }

    public void initData() {
        if (prefs != null) {
            // The month report and the app lookups run off the main thread. Their results reach
            // the views only through handler messages.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    List<Long> wifiTemp = new ArrayList<Long>();
                    List<Long> otherTemp = new ArrayList<Long>();
                    PreferenceStore prefs = new PreferenceStore(DataUsageActivity.this);
                    long installTime = prefs.getLong("inStall_time", System.currentTimeMillis());
                    int daysSinceInstall = DateUtils2.getDistanceInstallTime(installTime);
                    int currentDay = DateUtils2.getCurrentDayOfMonth();
                    // Adds one zero per day of the month up to today, but no more than
                    // daysSinceInstall + 1 entries. With currentDay 10 and daysSinceInstall 3,
                    // each list gets 4 zeros.
                    for (int i = 0; i < currentDay; i++) {
                        if (i <= daysSinceInstall){
                            wifiTemp.add(0L);
                            otherTemp.add(0L);
                        }
                    }
                    monthlyTraffic = new ArrayList<List<Long>>();
                    monthlyTraffic.add(0,wifiTemp);
                    monthlyTraffic.add(1,otherTemp);
                    // getMonthReport receives the zeroed series, and message 1 later charts
                    // whatever those lists hold.
                    List<TrafficRankInfo> rankInfoList = TrafficDataManager
                            .getInstance(DataUsageActivity.this)
                            .getMonthReport(monthlyTraffic);
                    synchronized (rankInfos) {
                        // A null report leaves the previous ranking in place.
                        if (rankInfoList != null) {
                            rankInfos.clear();
                            rankInfos.addAll(rankInfoList);
                        }
                    }
                    // fillAppInfo applies the list from createOsAAndRemoveList to rankInfos while
                    // holding the same lock.
                    synchronized (rankInfos) {
                        List<TrafficRankInfo> removeLists = TrafficRankInfo
                                .createOsAAndRemoveList(DataUsageActivity.this);
                        TrafficRankInfo.fillAppInfo(rankInfos, removeLists,
                                DataUsageActivity.this);
                    }
                    // Message 0 refreshes the lists and hides the loading view, and message 1
                    // draws the charts. Both are handled on the main thread after the worker's
                    // work is done.
                    handler.sendEmptyMessage(0);
                    handler.sendEmptyMessage(1);
                }
            }).start();
        }
        // Shown at once on the main thread; message 0 hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        // With a single page there is nothing to switch, so the tab titles are hidden.
        if (pageCount != 2) {
            titleLayout.setVisibility(View.GONE);
        }
        adapters[0].initAd();
        // The pages are the prebuilt layouts, so the pager only attaches and detaches them.
        // isViewFromObject compares by identity because instantiateItem returns the layout itself.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return listViews.length;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(layouts[position]);
                return layouts[position];
            }
        });
    }

    public void listener() {
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // arg0 + arg1 runs continuously from 0 on the first page to 1 on the second, and
                // both title alphas are derived from it. At 0 the gprs title gets 127*2=254 and
                // the total title 127. At 1 the values swap to 127 and 254, so the current page's
                // title is the brighter one.
                triangleView.setState(arg0 + arg1);
                gprsTextView.setTextColor(Color.argb(
                        (int) (127F * (2 - arg0 - arg1)), 255, 255, 255));
                totalTextView.setTextColor(Color.argb(
                        (int) (127F * (arg0 + 1 + arg1)), 255, 255, 255));
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateAD();
        // Drops type 0 entries whose package is no longer installed. Message 0 is re-sent only
        // when removeAll actually changed rankInfos.
        boolean isNullData = true;
        synchronized (rankInfos) {
            if (rankInfos != null && rankInfos.size() != 0) {
                isNullData = false;
            }
        }
        if (!isNullData) {
            try {
                synchronized (rankInfos) {
                    if (rankInfos == null)
                        return;
                    for (TrafficRankInfo info : rankInfos) {
                        if (info.type == 0) {
                            if (!AppUtils.checkPackage(info.getPname(), this)){
                                removedInfos.add(info);
                            }
                        }
                    }
                    if (rankInfos.removeAll(removedInfos)){
                        handler.sendEmptyMessage(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    public void updateAD() {
        if (adapters != null) {
            if (adapters[0] != null) {
                adapters[0].refreshAD();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Left empty and without the super call, so no instance state is saved for this activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle arg0) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title views act as tabs: gprs selects page 0 and total selects page 1.
            case R.id.gprs_textView:
                viewPager.setCurrentItem(0);
                break;
            case R.id.total_textView:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Created on the main thread during construction, so messages posted by the worker are handled
     * there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    synchronized (rankInfos) {
                        // Each page copies rankInfos right after its own sort. Page 0 therefore
                        // keeps the gprsComparator order even though rankInfos is re-sorted by
                        // total afterwards.
                        if (pageCount == 2) {
                            Collections.sort(rankInfos, TrafficRankInfo.gprsComparator);
                            trafficLists[0].clear();
                            trafficLists[0].addAll(rankInfos);
                            adapters[0].setSortTotal(false);
                            Collections.sort(rankInfos, TrafficRankInfo.totalComparator);
                            adapters[1].setSortTotal(true);
                            trafficLists[1].clear();
                            trafficLists[1].addAll(rankInfos);
                        } else {
                            Collections.sort(rankInfos, TrafficRankInfo.totalComparator);
                            trafficLists[0].clear();
                            trafficLists[0].addAll(rankInfos);
                            adapters[0].setSortTotal(true);
                        }
                    }
                    // Called after the lock is released, once every backing list has been
                    // refilled.
                    for (int i = 0; i < listViews.length; i++) {
                        adapters[i].notifyDataSetChanged();
                    }
                    loadingLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    // A single header charts series 1, the other list. With two headers, header i
                    // charts series i.
                    int days = DateUtils2.getCurrentDayOfMonth();
                    if (monthlyTraffic != null) {
                        for (int i = 0 ;i < headerViews.size() ;i++){
                            List<Long> trafficLists ;
                            if (headerViews.size() == 1){
                                 trafficLists = monthlyTraffic.get(1);
                            }else{
                                 trafficLists = monthlyTraffic.get(i);
                            }
                            // The series is reversed in place, which changes monthlyTraffic
                            // itself, and then padded at the front with zeros up to today's day of
                            // month. With days 10 and 4 values, 6 zeros are inserted at index 0,
                            // giving 10 points.
                            Collections.reverse(trafficLists);
                            if (trafficLists.size() < days) {
                                int size = days - trafficLists.size();
                                for (int j = 0; j < size; j++) {
                                    trafficLists.add(0, 0L);
                                }
                            }
                            CurveChartView chartPic = (CurveChartView) headerViews.get(i).findViewById(R.id.curve_char);
                            chartPic.setData(trafficLists);
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    };
}
