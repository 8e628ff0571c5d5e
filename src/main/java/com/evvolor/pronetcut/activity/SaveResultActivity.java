/*
 * Shows the result screen after one of the app's operations: onCreate picks a result view from the
 * "start_from" intent extra and that operation's own extras, then loads a native ad below it.
 * After the first layout pass, the scroll root is sized so the ad area fits under the result head.
 * The ad callbacks set adLoaded and adView and call startAdAnimation, which runs only once the
 * screen is resumed and both a result view and an ad view exist. onResume retries that animation
 * and the praise-share pulse after layout, and the pulse is skipped while the result view's ad
 * animation is running. A failure screen sets adFailed before the ad block in onCreate, so no
 * AdManager is created.
 */
package com.evvolor.pronetcut.activity;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.ApplicationEx;
import com.evvolor.pronetcut.eventbus.message.EventConnectionTypeChanged;
import com.evvolor.pronetcut.eventbus.message.EventTick;
import com.evvolor.pronetcut.manager.AdManager;
import com.evvolor.pronetcut.manager.NetControlManager;
import com.evvolor.pronetcut.manager.NetworkTypes;
import com.evvolor.pronetcut.utils.AdConfig2;
import com.evvolor.pronetcut.utils.BaseResultView;
import com.evvolor.pronetcut.utils.BoostResultView;
import com.evvolor.pronetcut.utils.BoostStats;
import com.evvolor.pronetcut.utils.DataPlanResultView;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.FailedResultView;
import com.evvolor.pronetcut.utils.LogUtils;
import com.evvolor.pronetcut.utils.PercentLevelCalculator;
import com.evvolor.pronetcut.utils.ResultSpeedSection;
import com.evvolor.pronetcut.utils.SpeedTestFailedView;
import com.evvolor.pronetcut.utils.SpeedTestUtils;
import com.evvolor.pronetcut.utils.StatusBarUtils;
import com.evvolor.pronetcut.utils.share.StoreLinks;
import com.evvolor.pronetcut.view.ActionBar;
import com.evvolor.pronetcut.view.MarkToast;
import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SaveResultActivity extends BaseActivity {
    /**
     * Application object, used here for the global settings preference and the user's country.
     */
    private ApplicationEx app4;
    private View rootLayout;

    /**
     * Its height is set to scrollHeight after the first layout and can be raised further by
     * prepareAdAnim, so the ad can sit below the result content.
     */
    View scrollRootView;
    View scrollView;
    private ImageView pariseShareView;
    ViewGroup adLayout;

    /**
     * Stays null when a failure filler is shown, when a speed check returns no speed, or when no
     * case matches; startAdAnimation does nothing while it is null.
     */
    BaseResultView resultView;
    /**
     * Filled with a failure type by the failure paths: 1 or 2 from the security check, and 3, 4 or
     * 5 from showSpeedTestFailed.
     */
    private FailedResultView resultFiller;
    /**
     * Replaced in onCreate by the "start_from" extra, which defaults to 1, so -1 is only seen
     * before onCreate runs.
     */
    public int startFrom = -1;

    View adView;
    /**
     * Set by either network's loaded callback and never cleared in this class.
     */
    boolean adLoaded = false;
    /**
     * Cleared by showFailedState and by start_from 5, which blocks startAdAnimation for the rest
     * of this screen's life.
     */
    public boolean animationEnabled = true;
    /**
     * Only showFailedState sets this; because onCreate calls it before reaching the ad block, a
     * failure screen never builds an AdManager and onResume skips the refresh.
     */
    private boolean adFailed = false;

    /**
     * Created when the activity is constructed, so it posts pariseShareRunnable to that thread's
     * looper.
     */
    private Handler handler = new Handler();
    private boolean functionAdShown = false;
    /**
     * True between onResume and onPause; startAdAnimation needs it so the ad animation only starts
     * on a visible screen.
     */
    boolean resumed = false;
    /**
     * Set before the ad animation is posted and never reset in this class, so the ad animation
     * starts at most once for each instance.
     */
    private boolean adAnimRunning = false;
    /**
     * adHeight and headHeight are measured in the post from onCreate; scrollHeight is the scroll
     * root height computed from them.
     */
    int adHeight = 0;
    int scrollHeight = 0;
    int headHeight = 0;

    /**
     * True from the time the pulse is scheduled until it shrinks back or is cancelled; while it is
     * set, startPariseShareAnim will not schedule the pulse again.
     */
    boolean pariseAnimRunning = false;
    /**
     * If the flag was cleared before this runs, the pulse is skipped; otherwise the view grows to
     * 1.2x and then settles at 1x, 500 ms per phase.
     */
    private Runnable pariseShareRunnable = new Runnable() {
        @Override
        public void run() {
            if (pariseAnimRunning) {
                ViewPropertyAnimator animator = pariseShareView.animate();
                // Pivot at the measured width and height anchors the scaling at the view's
                // bottom-right corner, so it grows up and to the left.
                pariseShareView.setPivotX(pariseShareView.getMeasuredWidth());
                pariseShareView.setPivotY(pariseShareView.getMeasuredHeight());
                animator.scaleX(1.2f).scaleY(1.2f).setDuration(500).setInterpolator(new DecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The shrink back to 1x is chained from the end of the grow phase, so the
                        // two phases never overlap.
                        pariseShareView.animate().scaleX(1f).scaleY(1f).setDuration(500).setInterpolator(new DecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The scale is set to exactly 1 at the end; startPariseShareAnim
                                // treats a scale of 1.0 as a finished pulse and never runs it
                                // again.
                                pariseAnimRunning = false;
                                pariseShareView.setScaleX(1f);
                                pariseShareView.setScaleY(1f);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }
                        }).start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // Cancelling during the grow phase frees the flag, so a later
                        // startPariseShareAnim call can schedule the pulse again.
                        pariseAnimRunning = false;
                    }
                }).start();
            }
        }
    };
    /**
     * Read once from BoostStats in onCreate; decides whether the praise-share view is shown at
     * all.
     */
    private boolean agreeShowDialog = false;
    private View adContainer;
    private LinearLayout resultLayout;
    /**
     * Taken from the default display metrics in onCreate and passed to the result views that lay
     * out by width.
     */
    private int screenWidth;
    private int screenHeight;
    private LinearLayout bottomLayout;
    private LinearLayout functionAdLayout;
    /**
     * Null when a failure screen set adFailed during onCreate; onResume checks for that before
     * refreshing.
     */
    private AdManager adManager;
    /**
     * When it is not null, onResume reports a show start and onPause a show success, both under
     * the "RESULT_PAGE" key.
     */
    private com.calleto.untilb.AdOffer adTrackInfo;

    public void onPowerClean(View v) {
    }

    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        setContentView(R.layout.activity_save_result);
        StatusBarUtils.translucentStatusBar(this);
        // With the default of 1, an intent without this extra takes the boost branch.
        startFrom = getIntent().getIntExtra("start_from", 1);
        app4 = (ApplicationEx) getApplication();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        rootLayout = findViewById(R.id.llt_root);
        scrollRootView = findViewById(R.id.ll_scroll_root);
        scrollView = findViewById(R.id.scroll_view);
        pariseShareView = (ImageView) findViewById(R.id.iv_action_praise_share);
        adLayout = (ViewGroup) findViewById(R.id.ll_adview);
        adContainer = findViewById(R.id.ll_ad_container);
        functionAdLayout = (LinearLayout) findViewById(R.id.function_ad_layout);

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        resultFiller = new FailedResultView(this);

        // Posted so that it runs after the first layout pass, when the measured heights are
        // available.
        scrollRootView.post(new Runnable() {
            @Override
            public void run() {
                if (resultView != null)
                    headHeight = resultView.getResultHeadHeight();
                // headHeight stays 0 when no result view exists yet, so all of the scroll view's
                // height then counts as free space below the head.
                adHeight = adLayout.getMeasuredHeight();
                int sv_height = scrollView.getMeasuredHeight();// scrollView高度
                int overheight = sv_height - headHeight; // 内容剩余高度

                // Example: scroll view 1000, head 600, so 400 px are free; an ad of 500 gives
                // scrollHeight 1000 + 100 = 1100, while an ad of 300 keeps it at 1000.
                if (adHeight > overheight) {
                    scrollHeight = sv_height + (adHeight - overheight);
                } else {
                    scrollHeight = sv_height;
                }
                scrollRootView.getLayoutParams().height = scrollHeight;
            }
        });

        // For start_from 5 the praise-share view loses its bottom margin.
        if (startFrom == 5) {
            RelativeLayout.LayoutParams pariseShareParam = (RelativeLayout.LayoutParams) pariseShareView.getLayoutParams();
            pariseShareParam.bottomMargin = 0;
        }

        // 初始化点赞对话框
        pariseShareView.setScaleX(0f);
        // Starting at scale 0 keeps the view hidden until the pulse grows it to 1.2 and settles it
        // at 1.
        pariseShareView.setScaleY(0f);
        agreeShowDialog = BoostStats.getIsAgreeShowDialog(this);
        if (agreeShowDialog) {
            pariseShareView.setImageResource(R.drawable.icon_parise);

            pariseShareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // Tries to open the store page directly in the store app's activity; if that
                    // throws, the catch falls back to a plain ACTION_VIEW intent for the same
                    // link.
                    try {
                        String pkgName = getApplicationContext().getPackageName();
                        Intent intent = new Intent(Intent.ACTION_VIEW, StoreLinks.getGooglePlay(pkgName));
                        intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                        startActivity(intent);
                        System.gc();
                    } catch (Exception e) {
                        String pkgName = getApplicationContext().getPackageName();
                        Intent intent = new Intent(Intent.ACTION_VIEW, StoreLinks.getGooglePlay(pkgName));
                        startActivity(intent);
                    }
                    markDialog(SaveResultActivity.this);
                    // Stored as false, so on the next result screen onCreate hides this view.
                    BoostStats.setAgreeShowDialog(SaveResultActivity.this, false);
                }
            });
        } else {
            pariseShareView.setVisibility(View.GONE);
        }

        int updateType = startFrom;
        NetControlManager netControlManager = NetControlManager.getInstance(this);
        boolean openFirewall = false;
        if (!netControlManager.isAccessVpnToday() && netControlManager.isSuppertNMVPN() && !netControlManager.isEnableNMVPN()
                && (updateType == 3 || updateType == 4
                        || updateType == 5 || updateType == 1
                        || updateType == 2)) {
            openFirewall = true;
        }
        // Each case either builds resultView from its extras or shows a failure filler, which also
        // turns off ads; an unknown value leaves resultView null and still loads ads.
        switch (startFrom) {
        case 1:
        case 7: {
            // 加速
            int result_type = getIntent().getIntExtra("result_type", 1);
            if (result_type == 1) {
                BoostResultView tempResultView = new BoostResultView(SaveResultActivity.this);
                tempResultView.setContent(result_type, getIntent().getLongExtra("killed_app_flow", 0));
                resultView = tempResultView;
                updatePariseShareVisibility();
            } else {
                // The extra is read again with a default of 0. A notification start (7) shows only
                // the connection count, and even case 7 reaches this only when result_type is not
                // 1.
                if (getIntent().getIntExtra("start_from", 0) == 7) {
                    LogUtils.js("FROM_SPEED_BOOST_NOTIFICATION");
                    BoostResultView tempResultView = new BoostResultView(SaveResultActivity.this);
                    tempResultView.setContent(getIntent().getIntExtra("connects", 0));
                    resultView = tempResultView;
                    updatePariseShareVisibility();
                } else if (getIntent().getIntExtra("apps", 0) == 0) {
                    BoostResultView tempResultView = new BoostResultView(SaveResultActivity.this);
                    tempResultView.setContent(result_type, getIntent().getLongExtra("killed_app_flow", 0));
                    resultView = tempResultView;
                    updatePariseShareVisibility();
                } else {
                    ResultSpeedSection tempResultView = new ResultSpeedSection(this, screenWidth);
                    tempResultView.setContentSpeedBoost(getIntent().getLongExtra("killed_app_flow", 0),
                            getIntent().getIntExtra("apps", 0), getIntent().getIntExtra("connects", 0), this);
                    resultView = tempResultView;
                }
            }

        }
            break;
        case 2: {
            // 测网速
            long speed = getIntent().getLongExtra("http_speed", 0);
            boolean speedTestSuccess = getIntent().getBooleanExtra("speed_test_success", false);
            // Either a failed flag or a speed of zero or less leads to the failure filler; that
            // also sets adFailed, so this screen shows no ad.
            if (!speedTestSuccess || speed <= 0) {
                showSpeedTestFailed();
                resultView = null;
            } else {
                ResultSpeedSection tempResultView = new ResultSpeedSection(this, screenWidth);

                tempResultView.setContentSpeed(speed, getIntent().getLongExtra("dns_speed", 0));
                resultView = tempResultView;
                // Passing false tags the bucket as mobile in logSpeedLevel.
                logSpeedLevel(speed, false);

                // 低速流量
                if (speed < 10 * 1024) {
                    // Only the first bound that matches applies: 20000 is not below 10240 but is
                    // below 30720, so it takes the 30K branch; speeds of 51200 or more log
                    // nothing.
                    logSiteSpeed("结果页面--10K低速");
                } else if (speed < 30 * 1024) {
                    logSiteSpeed("结果页面--30K低速");
                } else if (speed < 50 * 1024) {
                    logSiteSpeed("结果页面--50K低速");
                }
            }
        }
            break;
        case 3: {
            // 查安全
            boolean securityTestSuccess = getIntent().getBooleanExtra("security_test_success", false);
            if (securityTestSuccess) {
                ResultSpeedSection tempResultView = new ResultSpeedSection(this, screenWidth);
                tempResultView.setContentSecurity();
                resultView = tempResultView;
                updatePariseShareVisibility();
            } else {

                // Both extras default to -1, which falls through to the failed view built with the
                // step.
                int step = getIntent().getIntExtra("security_step", -1);
                Integer extra = getIntent().getIntExtra("extra", -1);
                // Only step 1 with extra 0 or 1 uses the filler, with type 2 for extra 0 and type
                // 1 for extra 1; every other pair gets a SpeedTestFailedView.
                if (step == 1 && (extra == 0 || extra == 1)) {
                    showFailedState();
                    if (extra == 0) {
                        resultFiller.fillView(2, null);
                    } else if (extra == 1) {

                        resultFiller.fillView(1, null);
                    }

                    resultView = null;
                } else {
                    SpeedTestFailedView tempResultView = new SpeedTestFailedView(this);

                    tempResultView.setContentSecurity(step);
                    resultView = tempResultView;

                }
            }
        }
            break;
        case 4: {
            // 真加速
            switch (getIntent().getIntExtra("state", 0)) {
            // State 5 rates the current Wi-Fi from its RSSI level and remembers the BSSID in the
            // "wifiAcceleration" preferences.
            case 5: {
                NetworkTypes mNetworkTypes = new NetworkTypes(this);
                WifiInfo currentInfo = mNetworkTypes.getConnectionInfo();
                // The level is compared against 95 and 5 below to pick the accel content type.
                int finalLevel = DateUtils.levelPercent(currentInfo.getRssi());

                SharedPreferences sharedPreferences = getSharedPreferences("wifiAcceleration", MODE_PRIVATE);
                ResultSpeedSection tempResultView = new ResultSpeedSection(this, screenWidth);

                // A level of 95 or more gives type 1, and the BSSID is stored with an improve
                // value of 0.
                if (finalLevel >= 95) {
                    tempResultView.setContentAccel(1, finalLevel);
                    resultView = tempResultView;
                    updatePariseShareVisibility();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("KEY_BSSID", currentInfo.getBSSID());
                    editor.putInt("improve", 0);
                    editor.commit();
                } else {
                    // Below 95, a BSSID equal to the stored one gives type 2 and writes nothing,
                    // whatever the level.
                    String saveBssd = sharedPreferences.getString("KEY_BSSID", "");
                    if (saveBssd.equals(currentInfo.getBSSID())) {
                        // 重复加速
                        tempResultView.setContentAccel(2, finalLevel);
                        resultView = tempResultView;
                        updatePariseShareVisibility();
                    } else if (finalLevel < 95 && finalLevel > 5) {
                        // 正常加速
                        tempResultView.setContentAccel(3, finalLevel);
                        resultView = tempResultView;
                        updatePariseShareVisibility();
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("KEY_BSSID", currentInfo.getBSSID());
                        editor.putInt("improve", PercentLevelCalculator.percentLevelImprove(finalLevel));
                        editor.commit();
                    } else {
                        SpeedTestFailedView tempView = new SpeedTestFailedView(this);

                        tempView.setContentAccel(8);
                        resultView = tempView;

                    }
                }

            }
                break;
            case 6: {
                SpeedTestFailedView tempResultView = new SpeedTestFailedView(this);
                tempResultView.setContentAccel(6);
                resultView = tempResultView;

            }
                break;
            case 7: {
                SpeedTestFailedView tempResultView = new SpeedTestFailedView(this);

                tempResultView.setContentAccel(7);
                resultView = tempResultView;
            }
                break;
            // Any other state leaves resultView null, without a failure filler.
            default:
                break;
            }

        }
            break;
        case 5: {
            // 全链路
            animationEnabled = false;
            long speed = getIntent().getLongExtra("http_speed", 0);
            if (speed > 0) {
                ResultSpeedSection tempResultView = new ResultSpeedSection(this, screenWidth);

                tempResultView.setContentAll(speed);
                resultView = tempResultView;
                updatePariseShareVisibility();
                logSpeedLevel(speed, true);
                SharedPreferences sharedPreferences = app4.getGlobalSettingPreference();
                // The counter advances only from 0 to 1 and from 2 to 3; every other value is left
                // as it is.
                int newStep = sharedPreferences.getInt("FirstChecked", 0);
                switch (newStep) {
                case 0:
                    sharedPreferences.edit().putInt("FirstChecked", 1).commit();
                    break;
                case 2:
                    sharedPreferences.edit().putInt("FirstChecked", 3).commit();
                    break;
                default:
                    break;
                }
            } else {
                // A speed of zero or less shows the failure filler, which also sets adFailed.
                showSpeedTestFailed();
            }
        }
            break;
        case 6: {
            // 从流量套餐页面
            DataPlanResultView tempResultView = new DataPlanResultView(this, screenWidth);
            // A default of -1 is passed on when the extra is missing.
            tempResultView.setContentDataPlan(getIntent().getLongExtra("data_plan_total_value", -1));
            resultView = tempResultView;
            updatePariseShareVisibility();
        }

            break;
        case 8: {
            DataPlanResultView tempResultView = new DataPlanResultView(this, screenWidth);
            // Defaults to true when the extra is missing.
            tempResultView.setContentFirewall(getIntent().getBooleanExtra("nm_vpn_is_enabled", true));
            resultView = tempResultView;

        }
            break;
        case 9: {
            DataPlanResultView tempResultView = new DataPlanResultView(this, screenWidth);
            tempResultView.setContentFirewallRecommend();
            resultView = tempResultView;
            updatePariseShareVisibility();
        }
            break;
        default:
            break;
        }

        // adFailed is true here only after a failure path in the switch above; then adManager
        // stays null and no ad is requested.
        if (!adFailed) {
            adManager = new AdManager();
            adManager.activity = this;
            adManager.context = this;
            adManager.facebookEnabled = true;
            adManager.admobEnabled = true;
            // Ad unit ids are set under the "RESULT" key before initAd uses them.
            AdConfig2.setAdId(adManager, "RESULT");
            adManager.facebookLayoutId = R.layout.facebook_result_native_ads;
            adManager.admobContentLayoutId = R.layout.admob_result_native_ads_content;
            adManager.admobInstallLayoutId = R.layout.admob_result_native_ads_install;
            adManager.rootView = findViewById(android.R.id.content);
            adManager.setCallback(new AdManager.AdCallback() {

                @Override
                public void onFbLoaded() {
                    LogUtils.e("SaveResultActivity", "onFbLoaded");
                    adLoaded = true;
                    // Skips the lookup once the screen is finishing; startAdAnimation may still do
                    // nothing until the screen is resumed, and onResume's post then retries it.
                    if (!isFinishing()) {
                        adView = findViewById(R.id.nativeAdContainer);
                        startAdAnimation();
                    }

                    if (startFrom == 6 || startFrom == 8 || startFrom == 7 || startFrom == 4 || startFrom == 1 || startFrom != 5) {
                    }
                }

                @Override
                public void onFbFailed(int erroCode) {
                    LogUtils.e("SaveResultActivity", "onFbFailed = " + erroCode);
                }

                @Override
                public void onFbClicked() {
                    fbAdLog();
                    if (startFrom == 6 || startFrom == 8 || startFrom == 7 || startFrom == 4 || startFrom == 1 || startFrom != 5) {
                    }
                }

                @Override
                public void onAdmobLoaded() {
                    LogUtils.e("SaveResultActivity", "onAdmobLoaded");
                    adLoaded = true;
                    if (!isFinishing()) {
                        adView = findViewById(R.id.layout_admob);
                        startAdAnimation();
                    }
                }

                @Override
                public void onAdmobFailed(int erroCode) {
                    LogUtils.e("SaveResultActivity", "onAdmobFailed = " + erroCode);
                }
            });
            // Must follow setCallback and the layout ids, so that the load results reach the
            // callbacks above.
            adManager.initAd();
        }

    }



    /**
     * Returns the outer ad container, not adLayout.
     */
    public View getAdLayout() {
        return adContainer;
    }

    public ImageView getPariseShareView() {
        return pariseShareView;
    }

    @Override
    public void onBackPressed() {
        // When isEnterToolsbar() is true, the main screen is opened before this one finishes.
        if (isEnterToolsbar()) {
            ActivityNavigator.toMain(this, -1);
        }
        finish();

        super.onBackPressed();
    }

    /**
     * Leaving out the super call means no view or fragment state is saved; a recreated screen is
     * rebuilt only from its intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存任何状态
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Must be set before the post below, because startAdAnimation checks it.
        resumed = true;

        if (!adFailed) {
            if(adManager != null) {
                adManager.refreshAd();
            }
        }

        // Only the boost view needs the screen width again on resume.
        if (resultView instanceof BoostResultView) {
            ((BoostResultView) resultView).onResume(screenWidth);
        }

        // Posted so that both animations run after layout; their own flags stop a repeated resume
        // from restarting them.
        scrollRootView.post(new Runnable() {
            @Override
            public void run() {
                startAdAnimation();
                startPariseShareAnim();
            }
        });

        initLionAd();
        if (adTrackInfo != null) {
            com.calleto.untilb.AdManager.getInstance(this.getApplicationContext()).onAdShowBegin("RESULT_PAGE", adTrackInfo.id);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Pairs with the show-start report in onResume.
        if (adTrackInfo != null) {
            com.calleto.untilb.AdManager.getInstance(this.getApplicationContext()).onAdShowSuccess("RESULT_PAGE", adTrackInfo);
        }
    }

    @Override
    protected void onDestroy() {
        // Posts an EventTick on the default bus to its subscribers as this screen is destroyed.
        EventBus.getDefault().post(new EventTick());

        super.onDestroy();
    }
    public void initLionAd() {
    }

    // ---功能上的效果---
    private void showFailedState() {
        // Switches to the failure look: stops the ad animation, swaps the background, shows the
        // filler, tints the status bar, and hides the ad area.
        animationEnabled = false;
        rootLayout.setBackgroundResource(R.drawable.shape_bg_result_failed);
        resultFiller.setVisibility(View.VISIBLE);
        StatusBarUtils.setTranslucentStatusBarColor(this, Color.parseColor("#ef8721"));
        // Callers in onCreate run before the ad block, so setting this stops the AdManager from
        // being created.
        adFailed = true;
        adLayout.setVisibility(View.GONE);
    }

    private void showSpeedTestFailed() {
        // Case 3 passes an int under "extra", which is not a SpeedTestParams, so it falls back to
        // the default params (false, null, null).
        Serializable object = getIntent().getSerializableExtra("extra");
        SpeedTestUtils.SpeedTestParams info = null;
        if (object instanceof SpeedTestUtils.SpeedTestParams) {
            info = (SpeedTestUtils.SpeedTestParams) object;
        }
        if (info == null) {
            info = new SpeedTestUtils.SpeedTestParams(false, null, null);
        }
        long speed = getIntent().getLongExtra("dns_speed", 0);
        // The last sticky connection event decides the disconnect case; with no such event, the
        // screen is never treated as disconnected.
        EventConnectionTypeChanged event = EventBus.getDefault().getStickyEvent(EventConnectionTypeChanged.class);
        boolean isDisconnected = false;// 断网类型 WIFI断开或者断网
        if (event != null) {
            LogUtils.d("SaveResultActivity", "event.type:" + event.networkType + ", info.isMobileOrWifi:" + info.isAutoSwitch);
            // With auto switch on, any type that is not mobile counts as disconnected; otherwise
            // any network type other than 4096 does.
            if (info.isAutoSwitch) {
                if (!event.isMobile()) {
                    isDisconnected = true;
                }
            } else if (event.networkType != 4096) {
                isDisconnected = true;
            }
        }

        // Called before choosing the type, so ads are off and the filler is visible whatever type
        // follows.
        showFailedState();
        int fillType = 0;
        // Type 3 means disconnected, type 4 means a positive dns_speed, and type 5 means neither;
        // for example, no event and a dns_speed of 120 give type 4.
        if (isDisconnected) {
            fillType = 3;
            LogUtils.d("SaveResultActivity", "结果页面--速度测试失败-DISCONNECT");
        } else {
            if (speed > 0) {
                LogUtils.d("SaveResultActivity", "结果页面--速度测试失败-SITE_ERROR:" + info.testUrl);
                String country = app4.getUserCountry();
                fillType = 4;
                Map<String, String> paramas = new HashMap<>();
                paramas.put("测速站点", info != null ? (TextUtils.isEmpty(country) ? info.testUrl : (info.testUrl + " - " + info.country)) : "speedInfo获取失败");
            } else {
                LogUtils.d("SaveResultActivity", "结果页面--速度测试失败-ERROR");
                fillType = 5;
            }
        }
        // The params go to the filler along with the type, either from the intent or the fallback.
        resultFiller.fillView(fillType, info);
    }

    private void logSiteSpeed(String msg) {
        Serializable object = getIntent().getSerializableExtra("extra");
        SpeedTestUtils.SpeedTestParams info = null;
        if (object instanceof SpeedTestUtils.SpeedTestParams) {
            info = (SpeedTestUtils.SpeedTestParams) object;
        }
        if (info == null) {
            info = new SpeedTestUtils.SpeedTestParams(false, null, null);
        }
        if (info != null) {
            Map<String, String> paramas = new HashMap<>();
            paramas.put("测速站点", info.testUrl);
        }
    }

    // 广告上的效果--只有resultView不为空的时候才动画
    public void startAdAnimation() {
        // Setting adAnimRunning before posting means that calls made while the post is still
        // pending do nothing.
        if (animationEnabled && adLoaded && resumed && resultView != null && adView != null && !adAnimRunning) {
            adAnimRunning = true;
            // Posted to adView so that its measured height is ready for prepareAdAnim.
            adView.post(new Runnable() {
                @Override
                public void run() {
                    prepareAdAnim(resultView.distance);
                    resultView.startAdAnimation();
                }
            });
        }
    }

    /**
     * Grows the scroll root by however much the ad plus the ad area exceed the room below the head
     * plus contentHeight; if they do not exceed it, the height is left unchanged.
     */
    public void prepareAdAnim(int contentHeight) {
        int adContentHeight = adView != null ? adView.getMeasuredHeight() : 0;
        int scrollRootContentHeight = scrollHeight - headHeight;
        // Example: ad 400, area 300, scrollHeight 1100, head 600 gives 500 of room; a
        // contentHeight of 100 gives offset 700 - 600 = 100, so the height becomes 1200.
        int offset = adContentHeight + adHeight - (scrollRootContentHeight + contentHeight);
        if (offset > 0) {
            scrollRootView.getLayoutParams().height = scrollHeight + offset;
            scrollRootView.setLayoutParams(scrollRootView.getLayoutParams());
            scrollRootView.invalidate();
        }
    }

    public void initFunctionAd() {
        if (!isFinishing()) {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a root given, inflate attaches the layout and returns functionAdLayout itself,
            // so the click listener covers the whole container, and a second call would add
            // another copy.
            LinearLayout ad_item = (LinearLayout) inflater.inflate(R.layout.lionmobi_banner_ad, functionAdLayout);
            ImageView imgView = (ImageView) ad_item.findViewById(R.id.lion_ad_img);
            TextView adTitle = (TextView) ad_item.findViewById(R.id.lion_ad_title);
            TextView adDes = (TextView) ad_item.findViewById(R.id.lion_ad_description);
            imgView.setImageDrawable(getResources().getDrawable(R.drawable.firewall_icon));
            adTitle.setText(getResources().getString(R.string.main_text_firewall));
            adDes.setText(getResources().getString(R.string.save_result_function_firewall_des));

            // A click opens the main screen through getMainIntent2 with 1 and true.
            ad_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = ActivityNavigator.getMainIntent2(SaveResultActivity.this, 1, true);
                    startActivity(i);
                }
            });
            functionAdShown = true;
        }

    }

    private void logSpeedLevel(long mLong, boolean all) {
        Map<String, String> paramas = new HashMap<>();
        String type = "";
        // Buckets are exclusive at the upper bound; for example 102400 (100 * 1024) is not below
        // 65536 but is below 262144, giving "64K-256K".
        if (mLong < 64 * 1024) {
            type = "小于64K";
        } else if (mLong < 256 * 1024) {
            type = "64K-256K";
        } else if (mLong < 1 * 1024 * 1024) {
            type = "256K-1M";
        } else if (mLong < 4 * 1024 * 1024) {
            type = "1M-4M";
        } else if (mLong < 20 * 1024 * 1024) {
            type = "4M-20M";
        } else if (mLong < 50 * 1024 * 1024) {
            type = "20M-50M";
        } else if (mLong < 200 * 1024 * 1024) {
            type = "50M-200M";
        } else if (mLong < 1000 * 1024 * 1024) {
            type = "200M-1G";
        } else {
            type = "大于1G";
        }
        // The suffix is added before the network tag, so the example gives "64K-256KBps-WIFI" when
        // all is true.
        type += "Bps";
        paramas.put("网速数值", type + (all ? "-WIFI" : "-MOBI"));
        paramas = new HashMap<>();
        paramas.put("VPN占比", StatusBarUtils.isVpnConnecting(this) ? "VPN" : (all ? "WIFI" : "MOBI"));
    }

    public void startPariseShareAnim() {
        // A view hidden by GONE never pulses.
        if (pariseShareView.getVisibility() == View.GONE) {
            return;
        }
        LogUtils.e("SaveResult", "try startPariseShareAnim");
        // A scale of exactly 1.0 means the pulse already finished, and a set flag means it is
        // still pending or running; in both cases nothing is scheduled.
        if (pariseShareView.getScaleX() == 1.0f) { // 分享放大完成
        } else if (pariseAnimRunning) {
        } else {
            boolean isAdAnimRuning = false;
            if (resultView != null) {
                isAdAnimRuning = resultView.isAnimRunning();
            }
            // If the result view's ad animation is running, this attempt is dropped and the next
            // onResume tries again.
            if (isAdAnimRuning) {
                // 尝试开启点赞动画时 恰好是广告动画 冲突则不做动画 等待下次机会
                LogUtils.e("SaveResult", "startPariseShareAnim fail, cause ad is running");
            } else {
                LogUtils.e("SaveResult", "startPariseShareAnim");
                pariseAnimRunning = true;
                // Removing first keeps a single pending run; start_from 5 waits 3000 ms, and every
                // other value waits 1500 ms.
                handler.removeCallbacks(pariseShareRunnable);
                handler.postDelayed(pariseShareRunnable, startFrom == 5 ? 3000 : 1500);
            }
        }
    }

    /**
     * 取消点赞的放大动画
     */
    public void cancelPariseShareAnim() {
        // Below scale 1, the pulse is still pending or growing, so it is stopped and the view is
        // hidden again at scale 0.
        if (pariseShareView.getScaleX() < 1.0f && pariseAnimRunning) {
            pariseAnimRunning = false;
            handler.removeCallbacks(pariseShareRunnable);
            pariseShareView.animate().cancel();
            pariseShareView.setScaleX(0f);
            pariseShareView.setScaleY(0f);
        } else if (pariseShareView.getScaleX() > 1.0f && pariseAnimRunning) {
            pariseAnimRunning = false;
            handler.removeCallbacks(pariseShareRunnable);
            pariseShareView.animate().cancel();
            pariseShareView.setScaleX(1f);
            pariseShareView.setScaleY(1f);
        }
    }

    /**
     * 是否显示点赞分享
     */
    private void updatePariseShareVisibility() {
        // onCreate already hid the view when the flag is false; this makes it visible for result
        // views that offer praise.
        if (agreeShowDialog) {
            pariseShareView.setVisibility(View.VISIBLE);
        } else {
            pariseShareView.setVisibility(View.GONE);
        }
    }

    /**
     * 延迟 2.5 秒后显示提示
     * 
     * @param context
     */
    public void markDialog(final Context context) {
        // A background thread sleeps 2500 ms and then shows a 10000 duration MarkToast on the UI
        // thread using the application context; any exception is only printed.
        new Thread() {
            @Override
            public void run() {
                try {

                    Thread.sleep(2500);
                    SaveResultActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MarkToast toast = MarkToast.makeText(context.getApplicationContext(), "123", 10000);
                            toast.show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
