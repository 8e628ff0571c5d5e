/*
 * Runs one of three network checks on a single screen: a Wi-Fi security check, a Wi-Fi boost pass,
 * or a DNS-plus-HTTP speed test. The "checkTag" intent extra picks the check, and the screen opens
 * a result screen and finishes when it ends. Each mode installs its own main-thread Handler in the
 * shared handler field. StepThread, NetworkCheckThread, the DNS checker and the SpeedTestUtils
 * callbacks report through messages: the what code names the step and arg1 or obj carries its
 * outcome. The handler updates the checkItems rows and adapter, then either starts the next step
 * or navigates away. With checkTag 0 the modes chain: the security check posts startWifiBoost when
 * it ends, and the boost then calls startSpeedTest.
 */
package com.evvolor.pronetcut.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import de.greenrobot.event.EventBus;
import com.androidquery.AQuery;
import com.evvolor.pronetcut.ApplicationEx;
import com.evvolor.pronetcut.adapter.SecurityCheckAdapter;
import com.evvolor.pronetcut.beans.CheckItem;
import com.evvolor.pronetcut.eventbus.message.EventConnectionTypeChanged;
import com.evvolor.pronetcut.manager.NetworkTypes;
import com.evvolor.pronetcut.manager.WifiConfigManager;
import com.evvolor.pronetcut.utils.BoostStats;
import com.evvolor.pronetcut.utils.DnsSpeedChecker;
import com.evvolor.pronetcut.utils.SpeedTestUtils;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.StatusBarUtils;
import com.evvolor.pronetcut.utils.LogUtils;
import com.evvolor.pronetcut.utils.NetworkUtils;
import com.evvolor.pronetcut.view.ActionBar;
import com.evvolor.pronetcut.view.CheckIconBackView;
import com.evvolor.pronetcut.view.DashboardView;
import com.evvolor.pronetcut.view.FontIconView;
import com.evvolor.pronetcut.view.ShieldView;
import com.evvolor.pronetcut.view.WifiWaveView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SpeedTestListener so SpeedTestUtils can report live speed, the final result and
 * connection failures back to this activity.
 */
public class CheckAllActivity extends BaseActivity implements SpeedTestUtils.SpeedTestListener {

    private TextView logView;

    private LinearLayout iconLayout;
    private View iconFillView;
    private TextView safeTextView;
    private TextView improveTextView;
    private TextView speedTextView;
    private CheckIconBackView checkBackLeft;
    private CheckIconBackView checkBackMiddle;
    private CheckIconBackView checkBackRight;


    private DashboardView dashboardView;
    private WifiWaveView wifiWaveView;
    private ShieldView shieldView;
    private TextView shieldIconView;
    private TextView infoIconView;
    private TextView speedIconView;
    private FontIconView netIconView;
    private TextView ssidTextView;

    private View operatorsSsidLayout;
    /**
     * Rows shown in lstInfo. The handlers address rows by index, matching the what code of the
     * step that owns each row, so adding or reordering rows means changing the message codes too.
     */
    List<CheckItem> checkItems;
    SecurityCheckAdapter adapter;
    private Thread dnsThread;
    /**
     * Holds the thread returned by the latest httpGetSpeedTest call, so a new speed-test run can
     * interrupt it first.
     */
    private Thread speedThread;

    /**
     * Replaced by handleIntent, startSpeedTest and startWifiBoost. Background threads read this
     * field at send time, so a message goes to whichever mode's handler is current then, not the
     * one present when the thread started.
     */
    Handler handler;
    ListView listInfo;

    /**
     * Fallback DNS targets for when the application's domain list has fewer than three entries;
     * only the first three are passed to the checker.
     */
    private String[] domains = {
            "www.amazon.com",
            "www.yahoo.com",
            "www.wikipedia.org",
            "www.google.com",
            "www.facebook.com"};

    private AQuery helper = null;
    /**
     * Created by step 0 of StepThread and used by steps 1 to 5. Until it exists, StepThread
     * ignores every step except 0.
     */
    private NetworkTypes wifiChecker;

    private ApplicationEx app2;
    /**
     * Counts connection failures reported during the speed test. The first failure triggers one
     * retry against URL index 1; any later failure ends on the error result screen.
     */
    private int speedTestRetries = 0;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().putExtra("checkAll", false);
        app2 = (ApplicationEx) getApplication();
        setContentView(R.layout.activity_check_all);
        StatusBarUtils.translucentStatusBar(this);

        logView = (TextView) findViewById(R.id.logview);
        iconLayout = (LinearLayout) findViewById(R.id.icon_linearLayout);

        helper = new AQuery(this);
        dashboardView = (DashboardView) findViewById(R.id.dashboardView);
        // Dashboard scale limit is 200 * 1024 * 1024 = 209,715,200. Values from currentSpeed and
        // pointerAnimation are set against it.
        dashboardView.setMaxSize(200 * 1024 * 1024);
        wifiWaveView = (WifiWaveView) findViewById(R.id.wifiWaveView);
        shieldView = (ShieldView) findViewById(R.id.shieldView);
        shieldIconView = (TextView) findViewById(R.id.shield_icon_view);
        infoIconView = (TextView) findViewById(R.id.infoiconview);
        speedIconView = (TextView) findViewById(R.id.speedIconView);
        safeTextView = (TextView) findViewById(R.id.safe_textview);
        improveTextView = (TextView) findViewById(R.id.improve_textview);
        speedTextView = (TextView) findViewById(R.id.speed_textview);
        checkBackLeft = (CheckIconBackView) findViewById(R.id.check_background_left);
        checkBackMiddle = (CheckIconBackView) findViewById(R.id.check_background_middle);
        checkBackRight = (CheckIconBackView) findViewById(R.id.check_background_right);
        checkBackLeft.setState(-1);
        checkBackMiddle.setState(0);
        checkBackRight.setState(1);
        iconFillView = findViewById(R.id.icon_fill_view);

        operatorsSsidLayout = findViewById(R.id.ll_operators_ssid);
        ssidTextView = (TextView) findViewById(R.id.tv_operators_ssid);
        netIconView = (FontIconView) findViewById(R.id.net_icon);

        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // handleIntent runs before registerSticky, so the sticky event reaches onEventMainThread
        // only after the mode's views and handler exist. The handlers do not wait for that
        // delivery; they read the sticky event themselves through getStickyEvent.
        handleIntent(getIntent());
        // The isRegistered guard avoids the EventBus error raised when the same subscriber
        // registers twice.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first. The handlers later read checkTag, start and enter_tools_bar
        // through getIntent(), which would otherwise still return the first intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the three animated views visible again whenever the activity returns to the
        // foreground; onPause reverses this.
        if (dashboardView != null)
            dashboardView.setVisible(true);
        if (wifiWaveView != null)
            wifiWaveView.setVisible(true);

        if (shieldView != null)
            shieldView.setVisible(true);

    }


    @Override
    protected void onPause() {

        // Mirrors onResume: the three animated views are marked not visible before the superclass
        // pause runs.
        if (dashboardView != null)
            dashboardView.setVisible(false);
        if (wifiWaveView != null)
            wifiWaveView.setVisible(false);

        if (shieldView != null)
            shieldView.setVisible(false);
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerSticky in onCreate; without it EventBus would keep delivering
        // connection events to a destroyed activity.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    private void handleIntent(Intent intent) {
        // A missing checkTag reads as -1, which matches no case, so the screen stays idle. 1 runs
        // the speed test, 0 and 2 the security check, and 3 the Wi-Fi boost.
        int checkTag = intent.getIntExtra("checkTag", -1);
        switch (checkTag) {
            case 1:
                startSpeedTest();
                break;
            // Case 0 has no break. After showing the icon row it falls into case 2 and runs the
            // same security check; later checks of checkTag == 0 turn the run into the security,
            // boost and speed chain.
            case 0:
                iconLayout.setVisibility(View.VISIBLE);
                iconFillView.setVisibility(View.GONE);
            case 2:
                actionBar.setTitle(R.string.security_test);
                safeTextView.setTextColor(Color.WHITE);
                shieldIconView.setTextColor(Color.WHITE);

                // Only the shield is shown in this mode. The wave, dashboard and SSID row are made
                // transparent rather than removed, so later modes in the chain can fade them back
                // in.
                wifiWaveView.setAlpha(0f);
                dashboardView.setAlpha(0f);
                shieldView.setAlpha(1.0f);
                operatorsSsidLayout.setAlpha(0.0f);
                shieldView.duang();


                listInfo = (ListView) findViewById(R.id.lstInfo);

                // Five rows in the order the steps run: Wi-Fi info (step 0), encryption (1), DNS
                // (2), ARP (3) and SSL (4).
                checkItems = new ArrayList<CheckItem>();

                adapter = new SecurityCheckAdapter(this, checkItems);

                listInfo.setEnabled(false);
                listInfo.setVisibility(View.VISIBLE);
                listInfo.setAdapter(adapter);

                CheckItem item = new CheckItem();
                item.setName(getString(R.string.get_wifi_info));
                checkItems.add(item);

                item = new CheckItem();
                item.setName(getString(R.string.check_encryption));
                checkItems.add(item);

                item = new CheckItem();
                item.setName(getString(R.string.check_dns));
                checkItems.add(item);

                item = new CheckItem();
                item.setName(getString(R.string.check_arp));
                checkItems.add(item);


                item = new CheckItem();
                item.setName(getString(R.string.check_ssl));
                checkItems.add(item);

                adapter.notifyDataSetChanged();

                // Security-check state machine. Each case takes the result of step msg.what and
                // writes it into the matching row. It then either marks the next row running
                // (isFinish 9 with isTesting true) and launches runStep for it, or records the
                // outcome with updateSafe, opens the result screen and finishes. The isFinishing
                // guard drops late messages, and the empty catch swallows any exception raised
                // while handling one.
                handler = new Handler() {
                    public void handleMessage(Message msg) {
                        if (!isFinishing()) {
                            try {
                                switch (msg.what) {

                                    case 0:
                                        // Step 0 only creates the checker, so the sticky
                                        // connection event decides whether to go on. Type
                                        // 268435458 ends with result 7 and a mobile connection
                                        // ends with result 6; with no sticky event the check
                                        // proceeds.
                                        EventConnectionTypeChanged event = EventBus.getDefault().getStickyEvent(EventConnectionTypeChanged.class);
                                        if(event != null){
                                            if(event.networkType == 268435458){
                                                handler.sendEmptyMessage(7);
                                                break;
                                            }else if(event.isMobile()){
                                                handler.sendEmptyMessage(6);
                                                break;
                                            }
                                        }
                                        checkItems.get(0).setIsFinish(1);
                                        checkItems.get(0).setIsTesting(false);

                                        checkItems.get(1).setIsFinish(9);
                                        checkItems.get(1).setIsTesting(true);
                                        adapter.notifyDataSetChanged();
                                        runStep(1);
                                        break;

                                    case 1:
                                        // arg1 is the encryption class from StepThread (0, 1 or
                                        // 2). The row shows 1 for any positive value, so classes 1
                                        // and 2 look the same, but only class 1 stops here.
                                        checkItems.get(1).setIsFinish(msg.arg1 > 0 ? 1 : 0);
                                        checkItems.get(1).setIsTesting(false);
                                        adapter.notifyDataSetChanged();
                                        listInfo.smoothScrollBy(80, 700);

                                        // Encryption class 1 ends the check with result 1; classes
                                        // 0 and 2 move on to DNS. For example, arg1 = 2 marks the
                                        // row 1 and runs step 2.
                                        if (!(msg.arg1 == 1))
                                        {
                                            checkItems.get(2).setIsFinish(9);
                                            checkItems.get(2).setIsTesting(true);
                                            adapter.notifyDataSetChanged();
                                            runStep(2);
                                        }
                                        else
                                        {
                                            // updateSafe receives msg.what, the number of the step
                                            // that ended the check. The same number is passed as
                                            // the result code, here 1.
                                            WifiConfigManager.getInstance(getApplicationContext()).updateSafe(msg.what);
                                            ActivityNavigator.toSaveResultCheckSecurity(
                                                    CheckAllActivity.this,
                                                    false, 1, getIntent().getBooleanExtra("enter_tools_bar", false), 1);
                                            finish();
                                        }
                                        break;
                                    case 2:
                                        // arg1 is 1 when checkDns returned true and 0 otherwise. A
                                        // 0 ends the check with result 2; any other value runs the
                                        // ARP step.
                                        checkItems.get(2).setIsFinish(msg.arg1);
                                        checkItems.get(2).setIsTesting(false);
                                        adapter.notifyDataSetChanged();
                                        listInfo.smoothScrollBy(80, 700);

                                        if (msg.arg1 != 0)
                                        {

                                            checkItems.get(3).setIsFinish(9);
                                            checkItems.get(3).setIsTesting(true);
                                            adapter.notifyDataSetChanged();

                                            runStep(3);
                                        }
                                        else
                                        {
                                            WifiConfigManager.getInstance(getApplicationContext()).updateSafe(msg.what);
                                            ActivityNavigator.toSaveResultCheckSecurity(CheckAllActivity.this, false, 2,
                                                    getIntent().getBooleanExtra("enter_tools_bar", false), null);
                                            finish();
                                        }
                                        break;
                                    case 3:
                                        // Step 3 inverts checkArp: arg1 is 0 when it returned true
                                        // and 1 when it returned false. A true from checkArp
                                        // therefore ends the check with result 3.
                                        checkItems.get(3).setIsFinish(msg.arg1);
                                        checkItems.get(3).setIsTesting(false);
                                        adapter.notifyDataSetChanged();
                                        listInfo.smoothScrollBy(80, 700);

                                        if (msg.arg1 != 0)
                                        {
                                            checkItems.get(4).setIsFinish(9);
                                            checkItems.get(4).setIsTesting(true);
                                            adapter.notifyDataSetChanged();
                                            runStep(4);
                                        }
                                        else
                                        {
                                            WifiConfigManager.getInstance(getApplicationContext()).updateSafe(msg.what);
                                            ActivityNavigator.toSaveResultCheckSecurity(CheckAllActivity.this, false, 3,
                                                    getIntent().getBooleanExtra("enter_tools_bar", false), null);
                                            finish();
                                        }
                                        break;
                                    case 4:
                                        // Step 4 inverts checkHttpsHook the same way. arg1 1
                                        // (checkHttpsHook false) completes the sequence: step 5
                                        // runs and updateSafe records 5. arg1 0 ends the check
                                        // with result 4.
                                        checkItems.get(4).setIsFinish(msg.arg1);
                                        checkItems.get(4).setIsTesting(false);

                                        adapter.notifyDataSetChanged();
                                        listInfo.smoothScrollBy(80, 700);

                                        if (msg.arg1 == 1) {
                                            runStep(5);
                                            WifiConfigManager.getInstance(getApplicationContext()).updateSafe(5);
                                        }
                                        else
                                        {
                                            WifiConfigManager.getInstance(getApplicationContext()).updateSafe(msg.what);
                                            ActivityNavigator.toSaveResultCheckSecurity(CheckAllActivity.this, false, 4,
                                                    getIntent().getBooleanExtra("enter_tools_bar", false), null);
                                            finish();
                                        }
                                        break;
                                    // Codes 6 and 7 come only from case 0 above, never from
                                    // StepThread, and they end the check without calling
                                    // updateSafe.
                                    case 6:
                                        ActivityNavigator.toSaveResultCheckSecurity(CheckAllActivity.this, false, 6,
                                                getIntent().getBooleanExtra("enter_tools_bar", false), null);
                                        finish();
                                        break;
                                    case 7:
                                        ActivityNavigator.toSaveResultCheckSecurity(CheckAllActivity.this, false, 7,
                                                getIntent().getBooleanExtra("enter_tools_bar", false), null);
                                        finish();
                                        break;
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                };
                // Steps start only when the intent carries a nonzero start extra. Otherwise the
                // rows appear but nothing runs and no message arrives.
                if (getIntent().getIntExtra("start", 0) != 0) {
                    checkItems.get(0).setIsFinish(9);
                    checkItems.get(0).setIsTesting(true);
                    adapter.notifyDataSetChanged();
                    runStep(0);
                }
                break;
            case 3:
                startWifiBoost();
                break;
        }
    }

    /**
     * Each step gets a fresh thread. Steps do not overlap only because the handler launches the
     * next one after the previous result arrives.
     */
    private void runStep(int nStep) {
        StepThread th = new StepThread();
        th.setnStep(nStep);
        th.start();
    }

    /**
     * Switches the screen to the dashboard and, when start is nonzero, times DNS lookups and then
     * an HTTP download. The DNS callback sends message 1 after one second; message 1 starts
     * httpGetSpeedTest with index 0; testResult then sends message 2, or handleConnectException
     * sends message 0.
     */
    private void startSpeedTest(){
        actionBar.setTitle(R.string.speed_test);

        speedTextView.setTextColor(Color.WHITE);
        speedIconView.setTextColor(Color.WHITE);
        iconFillView.setVisibility(View.GONE);
        logView.setVisibility(View.VISIBLE);
        if (null != listInfo)
        {
            listInfo.setVisibility(View.GONE);
        }

        // Speed-test handler. Message 0 is a connection failure, message 1 starts the HTTP test
        // after DNS timing, and message 2 carries the final result. msg.obj holds the
        // SpeedTestParams handed to the result screens.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (!isFinishing()) {
                    try {
                        switch (msg.what) {
                            case 0:
                                showLogResource(R.string.http_test_retry);
                                // Allows one retry. On the first failure (speedTestRetries 0) the
                                // test restarts against URL and country index 1. On the second
                                // failure (count now 1) the error result opens with the measured
                                // dnsSpeed. The numeric argument is 3000 on a mobile connection
                                // and 6000 otherwise.
                                if (speedTestRetries > 0 ) {
                                    ActivityNavigator.toSaveResultCheckSpeedError(
                                            CheckAllActivity.this,
                                            dnsSpeed,
                                            getIntent().getBooleanExtra("enter_tools_bar", false),
                                            (SpeedTestUtils.SpeedTestParams)msg.obj);
                                    finish();
                                } else {
                                    try {

                                        EventConnectionTypeChanged event = EventBus.getDefault().getStickyEvent(EventConnectionTypeChanged.class);
                                        if (null != event && event.isMobile()) {
                                            speedThread = SpeedTestUtils.httpGetSpeedTest(app2.getTestHttpUrl(1),CheckAllActivity.this,
                                                    3000, app2.getCountry(1));
                                        } else {
                                            speedThread = SpeedTestUtils.httpGetSpeedTest(app2.getTestHttpUrl(1),CheckAllActivity.this,
                                                    6000, app2.getCountry(1));
                                        }
                                    }catch (Exception e) {
                                    }
                                }
                                // The count is increased after the branch, so the check above sees
                                // only earlier failures, not this one.
                                speedTestRetries++;
                                break;
                            case 1:
                                showLogResource(R.string.http_test_begin);
                                try {
                                    // Same mobile test as the retry path, but with URL and country
                                    // index 0.
                                    EventConnectionTypeChanged event = EventBus.getDefault().getStickyEvent(EventConnectionTypeChanged.class);
                                    if (null != event && event.isMobile()) {
                                        speedThread = SpeedTestUtils.httpGetSpeedTest(app2.getTestHttpUrl(0),CheckAllActivity.this,
                                                3000, app2.getCountry(0));
                                    } else {
                                        speedThread = SpeedTestUtils.httpGetSpeedTest(app2.getTestHttpUrl(0),CheckAllActivity.this,
                                                6000, app2.getCountry(0));
                                    }
                                } catch (Exception e) {
                                }
                                break;

                            case 2:
                                // A standalone speed test reports type 2. With checkTag 0 this
                                // test ends the chain, so it reports type 5 and updates the boost
                                // counters here, because the boost handler's case 5 skipped them
                                // to start this test.
                                int type = 2;
                                if (getIntent().getIntExtra("checkTag", -1) == 0) {
                                    type = 5;

                                    // Raises the clean count and today's boost count by one and
                                    // sets the last-boost time to now. StepThread step 5 and the
                                    // boost handler's case 5 repeat the same three updates.
                                    int c_count = BoostStats.getCleanTimes(getApplicationContext());
                                    c_count++;
                                    BoostStats.setCleanTimes(getApplicationContext(), c_count);
                                    int b_count = BoostStats.getTodayBoostTimes(getApplicationContext());
                                    b_count++;
                                    BoostStats.setTodayBoostTimes(getApplicationContext(), b_count);
                                    BoostStats.setLastBoostTime(getApplicationContext(), System.currentTimeMillis());
                                }
                                ActivityNavigator.toSaveResultCheckAllNormal(
                                        CheckAllActivity.this,
                                        type,
                                        dnsSpeed,
                                        downloadSpeed,
                                        getIntent().getBooleanExtra("enter_tools_bar", false),
                                        (SpeedTestUtils.SpeedTestParams)msg.obj);
                                finish();
                                break;
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        };

        // Shows only the dashboard and the SSID row, stops the wave and hides the shield, which
        // also covers arriving here from the chained boost.
        wifiWaveView.setAlpha(0f);
        dashboardView.setAlpha(1.0f);
        dashboardView.duang();
        wifiWaveView.stop();
        shieldView.setAlpha(0.0f);
        operatorsSsidLayout.setAlpha(1.0f);

        if (getIntent().getIntExtra("start", 0) != 0) {
            // A test thread left from an earlier run is interrupted before the new DNS and HTTP
            // sequence begins.
            if (null != speedThread)
                speedThread.interrupt();

            if (null != dnsThread)
                dnsThread.interrupt();

            showLogResource(R.string.dns_test_begin);


            LogUtils.d("speedtest", "dnsLookUp");
            logView.setText("");
            // If dnsLookUpFail is 0, dnsSpeed becomes 0 and the log shows 1000. Otherwise the time
            // is clamped to at least 10: time 4 gives 10 and time 57 gives 57. One second later,
            // message 1 starts the HTTP test.
            DnsSpeedChecker dnsChecker = new DnsSpeedChecker(new DnsSpeedChecker.DnsCheckListener() {
                public void onSpeedDnsCheckSuccess(long time, long dnsLookUpFail) {
                    if (dnsLookUpFail == 0) {
                        dnsSpeed = 0;
                    } else {
                        dnsSpeed = time < 10 ? 10 : time;
                    }
                    showLog(getString(R.string.namespace_resolve_speed, DateUtils.formatNumber(CheckAllActivity.this, (dnsSpeed == 0) ? 1000.0f : dnsSpeed)));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(1);
                        }
                    }, 1000);
                }
            });
            // The application's domain list replaces the built-in domains only when it has at
            // least three entries. A null or shorter list falls back to the first three entries of
            // domains.
            List<String> listDomain = app2.getListDomain();
            if (null == listDomain || listDomain.size() < 3) {
                dnsChecker.startCheck(domains[0], domains[1], domains[2]);
            } else {
                dnsChecker.startCheck(listDomain.get(0), listDomain.get(1), listDomain.get(2));
            }
        }
    }


    /**
     * Posts to the UI thread, so the DNS and speed-test callbacks can call it from whatever thread
     * they run on. showLogResource makes no such hop and is called only from main-thread code.
     */
    private void showLog(final String value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logView.setText(value);
            }
        });
    }

    /**
     * Last DNS timing from the checker callback, passed to both speed result screens; 0 marks a
     * run where dnsLookUpFail was 0.
     */
    long dnsSpeed = 0;

    private void showLogResource(int value) {
        logView.setText(getResources().getString(value));
    }

    /**
     * Each progress report updates the log text and moves the dashboard pointer to the same value.
     */
    @Override
    public void currentSpeed(long value) {
        showLog(String.format(getResources().getString(R.string.http_test_result), DateUtils.formatSpeed(value)));
        dashboardView.setProgrsee(value);
    }

    @Override
    public void pointerAnimation(long speed) {
        dashboardView.setProgrsee(speed);
    }

    /**
     * Set by testResult and read by handler message 2 when the normal result screen opens.
     */
    private long downloadSpeed = 0;

    @Override
    public void testResult(long m, long fileSize, SpeedTestUtils.SpeedTestParams params) {
        String resultText = getResources().getString(R.string.http_test_result);
        // The average is fileSize divided by m, with m 0 treated as 1 to avoid dividing by zero.
        // Integer division truncates: fileSize 5,000,000 and m 2,000 give 2,500.
        downloadSpeed = fileSize / (m == 0 ? 1 : m);
        showLog(String.format(resultText, DateUtils.formatSpeed(downloadSpeed)));

        // The final speed is logged before this one-second pause, so it is the last text shown
        // before message 2 opens the result screen.
        SystemClock.sleep(1000);
        Message message = Message.obtain();
        message.what = 2;
        message.obj = params;
        handler.sendMessage(message);
    }

    @Override
    public void handleConnectException(SpeedTestUtils.SpeedTestParams params) {
        // A connection failure becomes message 0, where the retry-once rule in the speed-test
        // handler applies.
        Message message = Message.obtain();
        message.what = 0;
        message.obj = params;
        handler.sendMessage(message);
    }

    @Override
    public void onBackPressed() {
        // When the screen came from the tools bar, back first reopens the main screen with -1; in
        // every case the activity then finishes.
        if(isEnterToolsbar()){
            ActivityNavigator.toMain(this, -1);
        }
        finish();
        super.onBackPressed();
    }


    /**
     * Runs the boost pass. Four rows advance as NetworkCheckThread sends messages 0 to 3 at random
     * intervals, and message 5 ends the pass. Message 6 or 7 ends it at once for a mobile or
     * missing connection. With checkTag 0 this is the middle stage of the chain and hands over to
     * startSpeedTest.
     */
    private void startWifiBoost(){
        actionBar.setTitle(R.string.wifi_acceleration);
        improveTextView.setTextColor(Color.WHITE);
        infoIconView.setTextColor(Color.WHITE);

        // Each case marks row msg.what done and the next row running. NetworkCheckThread sets arg1
        // = 1 on every row message, so the nonzero checks pass on that path.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (!isFinishing()) {
                    try {
                        switch (msg.what) {
                            case 0:
                                // Case 0 does not read arg1; the first row was already marked
                                // running when it was added.
                                checkItems.get(0).setIsFinish(1);
                                checkItems.get(0).setIsTesting(false);

                                checkItems.get(1).setIsFinish(9);
                                checkItems.get(1).setIsTesting(true);
                                adapter.notifyDataSetChanged();
                                break;
                            case 1:
                                checkItems.get(1).setIsFinish(msg.arg1 > 0 ? 1 : 0);
                                checkItems.get(1).setIsTesting(false);
                                adapter.notifyDataSetChanged();
                                listInfo.smoothScrollBy(80, 700);
                                if(msg.arg1 != 0) {
                                    checkItems.get(2).setIsFinish(9);
                                    checkItems.get(2).setIsTesting(true);
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                            case 2:
                                checkItems.get(2).setIsFinish(msg.arg1);
                                checkItems.get(2).setIsTesting(false);
                                adapter.notifyDataSetChanged();
                                listInfo.smoothScrollBy(80, 700);
                                if (msg.arg1 != 0) {
                                    checkItems.get(3).setIsFinish(9);
                                    checkItems.get(3).setIsTesting(true);
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                            case 3:
                                checkItems.get(3).setIsFinish(msg.arg1);
                                checkItems.get(3).setIsTesting(false);
                                adapter.notifyDataSetChanged();
                                listInfo.smoothScrollBy(80, 700);
                                if (msg.arg1 != 0) {
                                    checkItems.get(4).setIsFinish(9);
                                    checkItems.get(4).setIsTesting(true);
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                            case 4:
                                checkItems.get(4).setIsFinish(msg.arg1);
                                checkItems.get(4).setIsTesting(false);
                                adapter.notifyDataSetChanged();
                                break;
                            // In the chained run (checkTag 0) the speed test starts next and
                            // records the boost counters itself. Otherwise the counters are
                            // updated here and the result screen opens with 5.
                            case 5:
                                if(getIntent().getIntExtra("checkTag", -1) == 0) {
                                    startSpeedTest();
                                }else {
                                    int c_count = BoostStats.getCleanTimes(getApplicationContext());
                                    c_count++;
                                    BoostStats.setCleanTimes(getApplicationContext(), c_count);
                                    int b_count = BoostStats.getTodayBoostTimes(getApplicationContext());
                                    b_count++;
                                    BoostStats.setTodayBoostTimes(getApplicationContext(), b_count);
                                    BoostStats.setLastBoostTime(getApplicationContext(), System.currentTimeMillis());

                                    ActivityNavigator.toSaveResultCheckWifi(CheckAllActivity.this, 5, getIntent().getBooleanExtra("enter_tools_bar", false));
                                    finish();
                                }
                                break;
                            // 6 means the active network is mobile and 7 means there is none.
                            // NetworkCheckThread decides both before any row advances.
                            case 6:
                                finish();
                                ActivityNavigator.toSaveResultCheckWifi(CheckAllActivity.this, 6, getIntent().getBooleanExtra("enter_tools_bar", false));
                                finish();
                                break;
                            case 7:
                                finish();
                                ActivityNavigator.toSaveResultCheckWifi(CheckAllActivity.this, 7, getIntent().getBooleanExtra("enter_tools_bar", false));
                                finish();
                                break;
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        };

        // In the chained run, the ListView, list and adapter from the security check are reused
        // and emptied. A standalone boost creates them here.
        if (null == listInfo) {
            listInfo = (ListView) findViewById(R.id.lstInfo);
            checkItems = new ArrayList<CheckItem>();
            adapter = new SecurityCheckAdapter(this, checkItems);
            listInfo.setEnabled(false);
            listInfo.setVisibility(View.VISIBLE);
            listInfo.setAdapter(adapter);
        } else {
            checkItems.clear();
            adapter.notifyDataSetChanged();
        }

        // Four rows, matched to what codes 0 to 3. The first row starts running at once, without
        // waiting for a message.
        CheckItem item = new CheckItem();
        item.setIsTesting(true);
        item.setName(getString(R.string.wireless_module_calibration));
        checkItems.add(item);

        item = new CheckItem();
        item.setName(getString(R.string.optimized_wireless_module));
        checkItems.add(item);

        item = new CheckItem();
        item.setName(getString(R.string.optimal_allocation));
        checkItems.add(item);

        item = new CheckItem();
        item.setName(getString(R.string.optimize_network_connection));
        checkItems.add(item);

        adapter.notifyDataSetChanged();

        // Started only after the rows exist, since its first message updates rows 0 and 1.
        NetworkCheckThread thread = new NetworkCheckThread();
        thread.start();


        // Only the wave view is shown. The shield animation is stopped because the security check
        // may have just run.
        wifiWaveView.setAlpha(1.0f);
        dashboardView.setAlpha(0f);
        shieldView.setAlpha(0f);
        shieldView.stop();
        operatorsSsidLayout.setAlpha(0.0f);

        // The wave animation begins 500 ms later, posted through improveTextView's message queue.
        improveTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                wifiWaveView.duang();
            }
        }, 500);
    }


    /**
     * Runs one security step off the main thread and reports it as a message: what is the step
     * number and arg1 the outcome. A negative outcome sends nothing.
     */
    final class StepThread extends Thread {
        private int nStep = 0;

        public void setnStep(int nStep) {
            this.nStep = nStep;
        }

        @Override
        public void run() {
            super.run();
            int nDstStat = 0;

            // Steps 1 to 5 need the NetworkTypes instance from step 0. If it is missing, the
            // thread ends without a message and the check stays on that row.
            if ((wifiChecker != null) || (nStep == 0)) {
                switch (nStep) {
                    case 0:
                        wifiChecker = new NetworkTypes(CheckAllActivity.this);
                        nDstStat = 1;
                        SystemClock.sleep(500);
                        break;
                    case 1:
                        nDstStat = -1;
                        // Maps encryption types to classes: 0 and -1 become 0, 1 stays 1, 2 and 3
                        // become 2. Any other value becomes -1, which suppresses the message.
                        nDstStat = wifiChecker.getEncryptionType();
                        switch (nDstStat) {
                            case 0:
                            case -1:
                                nDstStat = 0;
                                break;
                            case 1:
                                nDstStat = 1;
                                break;
                            case 2:
                            case 3:
                                nDstStat = 2;
                                break;
                            default:
                                nDstStat = -1;
                                break;
                        }
                        // The sleeps run on this worker thread, so they only delay when the result
                        // message is sent; they never block the main thread.
                        SystemClock.sleep(500);
                        break;
                    case 2:
                        nDstStat = 1;
                        boolean bFlag = wifiChecker.checkDns();
                        if (!bFlag)
                            nDstStat = 0;
                        SystemClock.sleep(500);
                        break;
                    case 3:
                        // Starts at 0 and becomes 1 only when checkArp returns false; the handler
                        // goes on to step 4 only on 1.
                        nDstStat = 0;
                        boolean bFlag2 = wifiChecker.checkArp();
                        if (!bFlag2)
                            nDstStat = 1;
                        SystemClock.sleep(500);
                        break;
                    case 4:
                        nDstStat = 0;
                        boolean bFlag3 = wifiChecker.checkHttpsHook();
                        if (!bFlag3)
                            nDstStat = 1;
                        SystemClock.sleep(100);
                        break;
                    // Step 5 sends no message in any branch. With checkTag 0 it posts
                    // startWifiBoost. Otherwise it updates the boost counters, opens the result
                    // screen with true and 4, finishes, and runs on into default, which sets -1.
                    case 5:
                        SystemClock.sleep(300);

                        // startWifiBoost touches views, so it is posted to the main thread through
                        // the handler rather than called on this worker thread.
                        if(getIntent().getIntExtra("checkTag", -1) == 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    startWifiBoost();
                                }
                            });

                            nDstStat = -1;
                            break;
                        }

                        int c_count = BoostStats.getCleanTimes(getApplicationContext());
                        c_count++;
                        BoostStats.setCleanTimes(getApplicationContext(), c_count);
                        int b_count = BoostStats.getTodayBoostTimes(getApplicationContext());
                        b_count++;
                        BoostStats.setTodayBoostTimes(getApplicationContext(), b_count);
                        BoostStats.setLastBoostTime(getApplicationContext(), System.currentTimeMillis());

                        ActivityNavigator.toSaveResultCheckSecurity(CheckAllActivity.this, true, 4, getIntent().getBooleanExtra("enter_tools_bar", false), null);
                        finish();
                    default:
                        nDstStat = -1;
                        break;
                }

                // Only non-negative outcomes reach the handler. A -1 from an unknown encryption
                // type or from step 5 stops here.
                if (nDstStat >= 0) {
                    Message message = Message.obtain();
                    message.what = nStep;
                    message.arg1 = nDstStat;
                    handler.sendMessage(message);

                }
            }
        }
    }

    /**
     * Drives the boost rows on a timer. It checks the active network once, then sends the boost
     * handler either an early exit code or the row sequence.
     */
    final class NetworkCheckThread extends Thread {

        @Override
        public void run() {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // No active network sends 7 and a mobile network sends 6; in both cases no row
                // advances.
                if(null == networkInfo){
                    handler.sendEmptyMessage(7);
                }else {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        handler.sendEmptyMessage(6);
                    } else {

                        // Each message waits from 1000 ms to just under 2500 ms. Math.random() *
                        // 1500 lies in [0, 1500), is truncated by the long cast, and gets 1000
                        // added; for example, 0.42 gives 630 + 1000 = 1630 ms.
                        for(int i = 0; i < 4; i++) {
                            Thread.sleep((long) (Math.random() * 1500.0) + 1000L);
                            Message message = Message.obtain();
                            message.arg1 = 1;
                            message.what = i;
                            handler.sendMessage(message);
                        }
                        // After 300 ms more, message 5 ends the pass, so the whole sequence takes
                        // roughly 4.3 to 10.3 seconds.
                        Thread.sleep(300);
                        handler.sendEmptyMessage(5);
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt stops the sequence where it is, leaving the remaining rows
                // unfinished and message 5 unsent.
                e.printStackTrace();
            }
        }
    }

    /**
     * EventBus calls this on the main thread for each EventConnectionTypeChanged and, through
     * registerSticky, once at registration with the last sticky event. The icon and SSID line
     * change only when the event has a label.
     */
    public void onEventMainThread(EventConnectionTypeChanged event) {

        String label = event.label;
        if (null != label) {
            int netType = event.networkType;
            switch (netType) {
                // Type 4096 shows the Wi-Fi icon and the SSID from NetworkUtils. A null SSID
                // clears the text but leaves the icon as it was.
                case 4096:
                    String ssid = NetworkUtils.getWifiSsid(getApplicationContext());
                    if (null != ssid) {
                        netIconView.setText(R.string.icon_wifi_conn);
                        ssidTextView.setText(ssid);
                    } else {
                        ssidTextView.setText("");
                    }

                    break;
                // These three codes set the signal icon and append 2G, 3G or 4G to the label. Any
                // other type leaves both views unchanged.
                case 8193:
                    if (null != label) {
                        netIconView.setText(R.string.icon_sign);
                        ssidTextView.setText(label + " 2G");
                    }
                    break;
                case 8194:
                    if (null != label) {
                        netIconView.setText(R.string.icon_sign);
                        ssidTextView.setText(label + " 3G");
                    }
                    break;
                case 8196:
                    if (null != label) {
                        netIconView.setText(R.string.icon_sign);
                        ssidTextView.setText(label + " 4G");
                    }
                    break;
            }
        }
    }
}
