/*
 * Lists the devices that DeviceDatabase holds for the Wi-Fi network named by the intent's "ssid"
 * extra, queried with the false flag and shown through an OfflineWifiInfo adapter. It also hosts a
 * native ad under the "SPOOF_NET" key. onStart and onStop bracket each period the screen is
 * visible and add its length to totalStayTime, which onDestroy formats with getStayTimeLog.
 */
package com.evvolor.pronetcut.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.adapter.OfflineWifiInfo;
import com.evvolor.pronetcut.database.DeviceDatabase;
import com.evvolor.pronetcut.eventbus.message.EventScanWifiDeviceUpdate;
import com.evvolor.pronetcut.manager.AdManager;
import com.evvolor.pronetcut.utils.AdConfig2;
import com.evvolor.pronetcut.utils.StatusBarUtils;
import com.evvolor.pronetcut.view.ActionBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceOfflineActivity extends BaseActivity {
    private ListView listView;
    private OfflineWifiInfo adapter;
    private String wifiSsid;
    private AdManager adManager;

    /**
     * Milliseconds summed over every start–stop cycle; for example, being visible for 3000 ms and
     * then for 2000 ms gives 5000.
     */
    long totalStayTime = 0;
    /**
     * Reset in each onStart, so each onStop adds only the time since the most recent start.
     */
    long startTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_offline);

        StatusBarUtils.translucentStatusBar(this);

        wifiSsid = getIntent().getStringExtra("ssid");

        listView = (ListView) findViewById(R.id.lv_offline);
        adapter = new OfflineWifiInfo(this, wifiSsid);
        listView.setAdapter(adapter);
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The device list is read once, on the main thread, during onCreate and is not reloaded on
        // resume.
        List<EventScanWifiDeviceUpdate.DeviceInfo> deviceInfoList = DeviceDatabase.getInstance(this).queryDeviceInfoList(wifiSsid, false);
        adapter.setData(deviceInfoList);
        adapter.notifyDataSetChanged();

        adManager = new AdManager();
        adManager.context = this;
        adManager.activity = this;
        adManager.isBanner = false;
        AdConfig2.setAdId(adManager, "SPOOF_NET");
        adManager.facebookLayoutId = R.layout.facebook_listview_2lines_ad;
        adManager.admobContentLayoutId = R.layout.admob_listview_ad_content;
        adManager.admobInstallLayoutId = R.layout.admob_listview_ad_install;
        adManager.rootView = findViewById(android.R.id.content);
        adManager.setCallback(new AdManager.AdCallback() {

            @Override
            public void onFbLoaded() {
            }

            @Override
            public void onFbFailed(int i) {
            }

            // A Facebook ad click is the only ad event that does anything: it calls fbAdLog.
            @Override
            public void onFbClicked() {
                fbAdLog();
            }

            @Override
            public void onAdmobLoaded() {
            }

            @Override
            public void onAdmobFailed(int i) {
            }
        });
        adManager.initAd();
    }

    @Override
    protected void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad is refreshed every time the screen returns to the foreground.
        adManager.refreshAd();
    }

    @Override
    protected void onStop() {
        super.onStop();
        totalStayTime += (System.currentTimeMillis() - startTime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        String durationTime = getStayTimeLog(totalStayTime);
        Map<String, String> map = new HashMap<>();
        map.put("停留时间", durationTime);
    }
}
