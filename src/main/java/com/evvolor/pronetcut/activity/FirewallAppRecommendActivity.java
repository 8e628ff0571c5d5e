/*
 * Shows the apps passed in the "firewall_auto_app_protect_list" extra, sorted by
 * NetControlInfo.SORT_COMPARATOR, and lets the user take each app out of protection. The adapter
 * calls back removeProtect, which sets the app's control type to 0, saves it through
 * NetControlManager, and then removes it from the shared list, re-sorts and redraws. Opening the
 * screen also dismisses the firewall red point.
 */
package com.evvolor.pronetcut.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.adapter.FirewallRecommendAdapter;
import com.evvolor.pronetcut.domain.NetControlInfo;
import com.evvolor.pronetcut.manager.NetControlManager;
import com.evvolor.pronetcut.manager.RedPointManager;
import com.evvolor.pronetcut.utils.StatusBarUtils;
import com.evvolor.pronetcut.view.ActionBar;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用防火墙安全保护推荐页
 */
public class FirewallAppRecommendActivity extends BaseActivity implements
        FirewallRecommendAdapter.OnRemoveProtectListener {

    private List<NetControlInfo> recommendedApps;
    private ListView listView;
    private ActionBar actionBar;
    private FirewallRecommendAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RedPointManager.getInstance(this).tryDismissRedpointModFirewall();
        setContentView(R.layout.activity_firewall_app_recommend);

        StatusBarUtils.setTranslucentStatusBarColor(this, this.getResources().getColor(R.color.status_bar_color_yellow));

        actionBar = (ActionBar) findViewById(R.id.actionbar);
        listView = (ListView) findViewById(R.id.app_listview);
        recommendedApps = (List<NetControlInfo>) getIntent().getSerializableExtra("firewall_auto_app_protect_list");

        // When the extra is missing, no adapter or listener is set and the list stays empty.
        if (recommendedApps != null) {
            // The size is put into ranges; for example, 4 gives "4~5" and 11 gives ">10", while 0
            // falls through to "2~3" because only 1 is matched on its own.
            int size = recommendedApps.size();
            Map<String, String> map = new HashMap<String, String>();
            if (size == 1) {
                map.put("推荐App个数", "1");
            } else if (size <= 3) {
                map.put("推荐App个数", "2~3");
            } else if (size <= 5) {
                map.put("推荐App个数", "4~5");
            } else if (size <= 10) {
                map.put("推荐App个数", "6~10");
            } else {
                map.put("推荐App个数", ">10");
            }
            // The list is sorted in place before the adapter is built, so the adapter shows the
            // sorted order of this same object.
            Collections.sort(recommendedApps, NetControlInfo.SORT_COMPARATOR);
            adapter = new FirewallRecommendAdapter(FirewallAppRecommendActivity.this, recommendedApps);
            listView.setAdapter(adapter);
        }
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        // adapter is null when the extra was missing, so the removal listener is attached only
        // when there is a list.
        if (adapter != null) {
            adapter.setListener(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When the screen was entered from the toolbar, the main screen is opened with argument 0
        // before this one finishes.
        if (isEnterToolsbar()) {
            ActivityNavigator.toMain(this, 0);
        }
        finish();
    }

    @Override
    public void removeProtect(NetControlInfo info) {
        if (recommendedApps != null) {
            // Control type 0 is stored through updateBlockApp before the entry leaves the list, so
            // the change is kept even though the row disappears.
            info.setControltype(0);
            NetControlManager.getInstance(this).updateBlockApp(info);
            recommendedApps.remove(info);
            Collections.sort(recommendedApps, NetControlInfo.SORT_COMPARATOR);
            adapter.notifyDataSetChanged();
        }


    }

}
