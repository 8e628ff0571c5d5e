/*
 * Builds the firewall protection log on a background thread and shows it through
 * FirewallLogAdapter, posting the outcome back to the main thread through a Handler. onCreate runs
 * initInstance, initView, initValue, initAction and then reArrangeAppLogData, because the worker
 * thread uses the firewallManager, packageManager and handler set up by the earlier steps. The
 * list holds up to two sections, each led by a header entry carrying that section's total block
 * count and item count: the screen-lock log from the intent (headerType 0) and the apps from
 * getListBlocked (headerType 1). The adapter can ask for an app's system details page through
 * stopApp, and onResume compares that app's running state with the state recorded before the page
 * opened.
 */
package com.evvolor.pronetcut.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.ApplicationEx;
import com.evvolor.pronetcut.adapter.FirewallLogAdapter;
import com.evvolor.pronetcut.beans.FirewallRequest;
import com.evvolor.pronetcut.domain.NetControlInfo;
import com.evvolor.pronetcut.manager.NetControlManager;
import com.evvolor.pronetcut.manager.PreferenceStore;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.EmptyViewHolder;
import com.evvolor.pronetcut.utils.StatusBarUtils;
import com.evvolor.pronetcut.view.ActionBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * App防护日志Activity
 */
public class FirewallProtectLogActivity extends BaseActivity implements
        Handler.Callback,

        // 禁用应用监听器
        FirewallLogAdapter.OnStopAppListener {

    private ListView listView;
    private FirewallLogAdapter adapter;

    /**
     * Used only to clear the "firewall_log_read_point_show" flag once log data has been shown.
     */
    private PreferenceStore prefs;

    private EmptyViewHolder emptyViewHolder; // 为空时展开

    NetControlManager firewallManager; // firewall manager
    PackageManager packageManager;// package manager
    /**
     * Filled by the worker thread and handed to the adapter on the main thread after message 0
     * arrives.
     */
    List<NetControlInfo> logList = new ArrayList<NetControlInfo>();// log list
    /**
     * 主handler实例
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firewall_protect_log);

        StatusBarUtils.translucentStatusBar(this);
        prefs = new PreferenceStore(this);

        initInstance();
        initView();
        initValue();
        initAction();
        reArrangeAppLogData();

    }

    @Override
    protected void onResume() {

        super.onResume();

        // The adapter's ad is refreshed on every resume.
        adapter.refreshAD();

        // reset running state
        if (pendingStopInfo != null && wasRunning != DateUtils.isAppRunning(this, pendingStopInfo.getPkgname())) {
            adapter.changeAppState();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 整理应用log数据
     */
    private void reArrangeAppLogData() {
        // Package label lookups run off the main thread; the result is reported as message 0
        // (entries exist) or 1 (empty).
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 如果是从工具栏中进来，先把防护记录放到主list中
                if (getIntent().getBooleanExtra("enter_tools_bar", false)) {
                    FirewallRequest mapList = (FirewallRequest) getIntent().getExtras().get(
                            "firewall_screen_lock_log");
                    // The map goes from package name to block count.
                    Map<String, Integer> map = mapList.getMap();
                    if (map != null && map.size() > 0) {
                        List<NetControlInfo> reList = new ArrayList<NetControlInfo>();
                        Iterator<String> it = map.keySet().iterator();
                        int totalCount = 0;
                        while (it.hasNext()) {
                            String pkName = it.next();
                            // A package that cannot be found is skipped before its count is added,
                            // so it affects neither total. For example, {a:3, b:2} with b
                            // uninstalled gives a header with count 3 and itemCount 1.
                            try {
                                NetControlInfo info = new NetControlInfo();
                                info.setPkgname(pkName);
                                info.appName = packageManager
                                        .getApplicationInfo(pkName, PackageManager.GET_META_DATA)
                                        .loadLabel(packageManager).toString();
                                info.setBlockcount(map.get(pkName));
                                totalCount += map.get(pkName);
                                reList.add(info);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        NetControlInfo info = new NetControlInfo();
                        info.isHeader = true;
                        info.headerType = 0;
                        info.setBlockcount(totalCount);
                        info.itemCount = reList.size();
                        // The header is inserted at index 0 after itemCount is taken, so itemCount
                        // counts only the app entries.
                        reList.add(0, info);
                        logList.addAll(reList);
                    }
                }
                // 将list.size() > 0的应用加到防护日志总list中
                if (firewallManager != null) {
                    List<NetControlInfo> orglist = firewallManager.getListBlocked();
                    List<NetControlInfo> reList = new ArrayList<NetControlInfo>();
                    // This section is added only when getListBlocked returned entries; if every
                    // lookup fails, a header with itemCount 0 is still added.
                    if (orglist.size() > 0) {
                        int tcount = 0;
                        if (packageManager != null) {
                            for (NetControlInfo info : orglist) {
                                try {
                                    info.appName = packageManager
                                            .getApplicationInfo(info.getPkgname(), PackageManager.GET_META_DATA)
                                            .loadLabel(packageManager).toString();
                                    reList.add(info);
                                    tcount += info.getBlockcount();
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        NetControlInfo info = new NetControlInfo();
                        info.isHeader = true;
                        info.headerType = 1;
                        info.setBlockcount(tcount);
                        info.itemCount = reList.size();
                        reList.add(0, info);
                        logList.addAll(reList);
                    }
                }

                // Message 0 shows the collected list, and message 1 shows the empty-state view.
                if (logList.size() > 0) {
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    private void initInstance() {
        firewallManager = NetControlManager.getInstance(this);
    }

    private void initView() {

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        listView = (ListView) findViewById(R.id.firewall_listview);
        emptyViewHolder = new EmptyViewHolder(this, (ViewStub) findViewById(R.id.vstub_firewall_log_no_data));
    }

    private void initValue() {

        // The Handler is bound to the main looper with this activity as its callback, so
        // handleMessage runs on the UI thread.
        handler = new Handler(getMainLooper(), this);

        adapter = new FirewallLogAdapter(this);

        // The adapter is given logList before the worker thread fills it; message 0 then passes it
        // again through addData.
        adapter.setData(logList);
        listView.setAdapter(adapter);

        packageManager = getPackageManager();
    }

    @Override
    public void onBackPressed() {

        // When the screen was entered from the toolbar, the main screen is opened with argument 1
        // before the default back handling runs.
        if (isEnterToolsbar()) {
            ActivityNavigator.toMain(this, 1);
        }
        super.onBackPressed();
    }

    private void initAction() {
        adapter.setOnStopAppListener(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                adapter.initAd();
                if (adapter != null) {
                    adapter.addData(logList);
                    adapter.notifyDataSetChanged();
                } else {
                    handler.sendEmptyMessage(1);
                }
                // The unread marker is cleared only when there was log data to show.
                prefs.setBoolean("firewall_log_read_point_show", false);
                break;
            case 1:
                // 空时的展示
                emptyViewHolder.enable();
                break;
        }
        return false;
    }


    private boolean wasRunning;
    private NetControlInfo pendingStopInfo;

    /**
     * 停止
     */
    @Override
    public void stopApp(NetControlInfo item) {
        // The running state is recorded before the details page opens, so onResume can tell
        // whether the user changed it there.
        wasRunning = DateUtils.isAppRunning(this, item.getPkgname());
        ApplicationEx.showInstalledAppDetails(this, item.getPkgname(), 1);
        pendingStopInfo = item;
    }

    @Override
    public void cleanData() {
        // Clearing the pending item stops onResume from comparing running states for it.
        pendingStopInfo = null;

    }
}
