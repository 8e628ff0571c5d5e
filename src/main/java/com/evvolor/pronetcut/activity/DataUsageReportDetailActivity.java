/*
 * Shows the per-app traffic entries passed in the intent's "trafficInfo" extra, titles the bar
 * with the "date" extra, and hosts a native ad through AdManager plus a boost button. onCreate
 * runs initView, initValue and initAction in that order, because initValue fills the views that
 * initView finds and initAction attaches listeners to them. Tapping an entry of type 0 opens a
 * TrafficReportDialog and records its position. On each later onResume, type-0 entries for which
 * AppUtils.checkPackage returns false are dropped: only the tapped one after a dialog, otherwise
 * all of them. Pressing back returns the list to the caller as "trafficInfo_detail".
 */
package com.evvolor.pronetcut.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.adapter.TrafficRankAdapter;
import com.evvolor.pronetcut.dialog.TrafficReportDialog;
import com.evvolor.pronetcut.domain.TrafficRankInfo;
import com.evvolor.pronetcut.manager.AdManager;
import com.evvolor.pronetcut.utils.AdConfig2;
import com.evvolor.pronetcut.utils.AppUtils;
import com.evvolor.pronetcut.utils.DateUtils2;
import com.evvolor.pronetcut.utils.StatusBarUtils;
import com.evvolor.pronetcut.view.ActionBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataUsageReportDetailActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private View loadingLayout;
    private ActionBar actionBar; // 流量分组详情的标题栏
    private Button boostButton;

    private TrafficRankAdapter adapter;
    private AdManager adManager; // 广告

    /**
     * Entries found by the full sweep in onResume are collected here first, and removeAll then
     * takes them out of trafficInfoList, so the list is not changed while it is being iterated.
     */
    private List<TrafficRankInfo> pendingRemoval = new ArrayList<TrafficRankInfo>();// 即将要删除的list
    /**
     * Replaced in initValue by the list from the intent, so it becomes null when that extra is
     * missing; in that case no adapter is set and the list view has no rows to tap.
     */
    List<TrafficRankInfo> trafficInfoList = new ArrayList<TrafficRankInfo>();
    /**
     * Index of the last tapped type-0 entry; onResume reads it only while boostReturned is true.
     */
    int selectedPosition;
    boolean boostReturned = false;
    /**
     * Starts true so the first onResume, right after onCreate, skips the cleanup of a list that
     * was just loaded; every onResume clears it at the end.
     */
    private boolean resumePending = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_usage_report_detail);

        StatusBarUtils.translucentStatusBar(this);
        initView();
        initValue();
        initAction();

        // The data comes directly from the intent rather than from a background load, so the
        // loading layout is hidden at once.
        loadingLayout.setVisibility(View.GONE);

    }

    /**
     * The whole body is wrapped in a try, so a failed cast of the extra is printed and leaves the
     * screen without an adapter instead of crashing.
     */
    private void initValue() {

        try {
            // 广告
            adManager = new AdManager();
            adManager.context = this;
            adManager.activity = this;
            adManager.isBanner = false;
            // The ad unit ids are picked by the key "DAILY_REPORT_DETAIL".
            AdConfig2.setAdId(adManager, "DAILY_REPORT_DETAIL");
            adManager.facebookLayoutId = R.layout.facebook_listview_2lines_ad;
            adManager.admobContentLayoutId = R.layout.admob_listview_ad_content;
            adManager.admobInstallLayoutId = R.layout.admob_listview_ad_install;
            adManager.rootView = findViewById(android.R.id.content);
            // Every callback is empty, so loading or failing an ad does not change this screen.
            adManager.setCallback(new AdManager.AdCallback() {

                @Override
                public void onFbLoaded() {
                }

                @Override
                public void onFbFailed(int i) {
                }


                @Override
                public void onAdmobLoaded() {
                }

                @Override
                public void onAdmobFailed(int i) {
                }

            });
            adManager.initAd();

            // 流量分组详情
            trafficInfoList = (List<TrafficRankInfo>) getIntent().getSerializableExtra("trafficInfo");

            String date = getIntent().getStringExtra("date");
            if (date != null) {
                actionBar.setTitle(date);
            }

            if (trafficInfoList != null) {
                // The flag passed here is true only on Saturday; the dialog in the item click
                // handler receives the opposite value.
                adapter = new TrafficRankAdapter(DataUsageReportDetailActivity.this, 0, DateUtils2.isSaturday() ? true : false,
                        trafficInfoList);
                listView.setAdapter(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Called when the view is created and again when the boost screen returns with request code
     * 100, so the button tracks the current AppUtils.isRecommendBoost result.
     */
    private void updateBoostButton() {

        boolean show = AppUtils.isRecommendBoost(this);
        boostButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void initView() {

        actionBar = (ActionBar) findViewById(R.id.actionbar);
        listView = (ListView) findViewById(R.id.listView_detail);
        loadingLayout = findViewById(R.id.loading_layout);
        boostButton = (Button) findViewById(R.id.btn_power_boost);
        updateBoostButton();
    }


    private void initAction() {

        boostButton.setOnClickListener(this);
        actionBar.setOnBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // The click position indexes trafficInfoList directly, which works because the
                // adapter was built on this same list object.
                TrafficRankInfo rankInfo = trafficInfoList.get(position);
                if(rankInfo.type == 0){
                    TrafficReportDialog dialog = new TrafficReportDialog(DataUsageReportDetailActivity.this, !DateUtils2.isSaturday() ? true : false, trafficInfoList.get(position));
                    dialog.show();
                    selectedPosition = position;
                    // Marks that the next onResume should check only the entry at
                    // selectedPosition.
                    boostReturned = true;
                }


            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        adManager.refreshAd();

        if(!resumePending) {
            if(boostReturned) {

                // The bounds check protects the lookup. For example, with 3 entries and
                // selectedPosition 2 the entry is checked, but if the list has meanwhile shrunk to
                // 2 entries the check is skipped.
                if(trafficInfoList != null && trafficInfoList.size() != 0 && selectedPosition >= 0 && selectedPosition < trafficInfoList.size()) {
                    TrafficRankInfo info = trafficInfoList.get(selectedPosition);
                    if(info != null && info.type == 0 && !AppUtils.checkPackage(info.getPname(), this) && adapter != null) {
                        // The entry is removed by index from the list the adapter shares, so
                        // notifyDataSetChanged is enough to redraw it.
                        trafficInfoList.remove(selectedPosition);
                        adapter.notifyDataSetChanged();
                    }
                }
                // Cleared so that later resumes fall back to the full sweep.
                boostReturned = false;
            }else {
                // remove invalid data
                try {

                    if(trafficInfoList != null) {
                        Iterator<TrafficRankInfo> iterator = trafficInfoList.iterator();
                        while(iterator.hasNext()) {
                            TrafficRankInfo temp = iterator.next();
                            if(temp.type == 0 && !AppUtils.checkPackage(temp.getPname(), this)) {
                                pendingRemoval.add(temp);
                            }
                        }

                        // removeAll returns true only when something was actually removed, so the
                        // adapter is redrawn only when the list changed.
                        if(trafficInfoList.removeAll(pendingRemoval)) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        resumePending = false;

    }

    @Override
    public void onBackPressed() {

        // 详情页返回时回传流量数据
        if (trafficInfoList != null) {

            Intent re = new Intent();
            // The result must be set before super.onBackPressed finishes the activity, otherwise
            // the caller would not receive the changed list.
            re.putExtra("trafficInfo_detail", (Serializable) trafficInfoList);
            setResult(RESULT_OK, re);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_power_boost:
                // recommend boost
                ActivityNavigator.toSpeedBoost(this, 100);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 100) {
            updateBoostButton();
        }
    }
}
