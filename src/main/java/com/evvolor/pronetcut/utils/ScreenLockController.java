/*
 * Drives a lock-screen panel inflated lazily from a ViewStub and its native ad. enable() inflates
 * the panel, reads gap dimensions, posts a pass that runs measureLayout and then applyLayout, and
 * sets up an AdManager whose load callbacks call showFirstAd. setData() starts the shield
 * animation, requests an ad and collects blocked-app counts and the last lock data flow on a
 * worker thread. messageHandler then passes these to setData(long, int, int), which fills the info
 * rows and the saved-traffic text. hide, refreshTime, onStop, both setData methods and refreshAd
 * do nothing until enable() has set rootView.
 */
package com.evvolor.pronetcut.utils;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.activity.ActivityNavigator;
import com.evvolor.pronetcut.activity.ScreenLockProtectActivity;
import com.evvolor.pronetcut.beans.FirewallRequest;
import com.evvolor.pronetcut.manager.AdManager;
import com.evvolor.pronetcut.manager.NetControlManager;
import com.evvolor.pronetcut.manager.ScreenLockManager;
import com.evvolor.pronetcut.manager.TrafficSaveManager;
import com.evvolor.pronetcut.view.LockShieldView;
import com.evvolor.pronetcut.view.ScreenDateView;

import java.util.Iterator;
import java.util.Map;

public final class ScreenLockController implements View.OnClickListener {
    /**
     * A no-argument Handler is bound to the Looper of the thread that builds the controller. The
     * worker in setData() sends what == 1 with obj holding the data flow as a Long, arg1 the
     * number of blocked apps and arg2 their summed block count.
     */
    Handler messageHandler = new Handler() {
        public final void handleMessage(Message message) {
            if (message.what == 1) {
                setData(((Long) message.obj).longValue(), message.arg1, message.arg2);
            }
        }
    };
    /**
     * Starts at -1, so the first updateFlowSaveView call with any other value always updates the
     * views.
     */
    long lastFlowSave = -1;
    /**
     * Height of the date view in the compact layout, set to 78% of its measured height.
     */
    int adHeightNoAd;
    /**
     * Holds the measured height of screenDateView, not of the ad container; adScale is taken
     * relative to it.
     */
    int adMeasuredHeight;
    int adTopMargin;
    int adBottomMargin;
    /**
     * Target height for screenDateView; applyLayout reaches it by scaling with adScale =
     * adaptedAdHeight / adMeasuredHeight.
     */
    private int adaptedAdHeight;
    private AdManager adManager;
    private TextView appStoppedHintText;
    private View appStoppedInfoView;
    int bottomMargin;
    /**
     * Written by the worker in setData() and passed to the firewall screen in onClick; it is null
     * if getBlockAppAndCount returned null or no data has been loaded yet.
     */
    Map<String, Integer> blockAppCounts;
    /**
     * The *GapAd values size the roomy layout and the *GapNoAd values the compact one; enable()
     * sets all of them from dimension resources.
     */
    int bottomGapAd;
    int bottomGapNoAd;
    int topMargin;
    int topGapAd;
    int topGapNoAd;
    /**
     * Scale applied to screenDateView; it stays 1 in the roomy layout and drops below 1 when the
     * layout is squeezed.
     */
    private float adScale = 1.0f;
    View adView;
    final Activity activity;
    /**
     * Pivot for scaling the shield frame. pivotX is half the shield width, and pivotY is 0 or the
     * spare height in the roomy layout.
     */
    private float pivotX = 0.0f;
    private float pivotY = 0.0f;
    private TextView dataFlowText;
    private View dataFlowInfoView;
    private TextView flowSaveEmptyText;
    private TextView flowSaveHintText;
    private TextView flowSaveText;
    int infoBottomGapAd;
    int infoBottomGapNoAd;
    int infoGapAd;
    int infoGapNoAd;
    private int infoTopMargin;
    private int infoBottomMargin;
    private LockShieldView lockShieldView;
    /**
     * Kept true while an ad request is outstanding, so refreshAd cannot start a second one; the
     * load and fail callbacks clear it.
     */
    boolean adRequested = false;
    View lineDateView;
    /**
     * Makes showFirstAd switch to the ad state only once.
     */
    boolean firstAdShown = false;
    boolean adLoadedFlag = false;
    /**
     * Distance the info and ad views rise during the first-ad animation. It equals shieldHeight
     * when everything fits and is smaller when the shield has to give up space.
     */
    int shieldOffset = 0;
    private int shieldHeight;
    ScreenDateView screenDateView;
    private int shieldHeightAdjusted = 0;
    View shieldFrame;
    private View protectOnInfoEmptyView;
    private View protectOnInfoView;
    private View dataSaveInfoView;
    /**
     * Chooses between the animated switch and the instant switch in showFirstAd.
     */
    boolean resumed = false;
    private View rootView;
    final ViewStub viewStub;

    // Fits the date view, shield and info views into the screen height, with and without room for the ad.
    private void measureLayout(Context context) {
        // The date view must already be measured here, which is why enable() runs this from a
        // posted Runnable.
        adMeasuredHeight = screenDateView.getMeasuredHeight();
        // For example, a measured height of 200 px gives a compact height of 156 px.
        adHeightNoAd = (int) (adMeasuredHeight * 0.78);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // From API 17, getRealMetrics reports the full physical display size; older releases only
        // provide getMetrics.
        if (Build.VERSION.SDK_INT >= 17) {
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
        Resources resources = context.getResources();
        // Subtracts two 56dp bars from the display height to get the usable height.
        int screenHeight = (displayMetrics.heightPixels - (resources.getDimensionPixelSize(R.dimen.dp56) * 2));

        int screenWidth = displayMetrics.widthPixels;
        LogUtils.e("ScreenLock", "screenHeight: " + displayMetrics.heightPixels);

        // The shield spans the screen width minus a 30dp inset on each side, with a 188:300
        // aspect. For a width of 1080 and dp30 = 90, the width is 900 and the height is 900 * 188
        // / 300 = 564.
        this.shieldHeight = (((screenWidth - (resources.getDimensionPixelSize(R.dimen.dp30) * 2)) * 188) / 300);
        this.pivotX = (float) (((float) (screenWidth - (resources.getDimensionPixelSize(R.dimen.dp30) * 2))) * 0.5f);
        int minPadding = resources.getDimensionPixelSize(R.dimen.dp16);
        int dataInfoViewHeight = this.dataSaveInfoView.getMeasuredHeight();
        int toolBarHeight = resources.getDimensionPixelSize(R.dimen.dp96);
        // Height left for the date view and its gaps once the data-save row, a 96dp tool bar and
        // the full shield are taken off.
        int remainingHeightAd = ((screenHeight - dataInfoViewHeight) - toolBarHeight) - this.shieldHeight;
        int heightAd = ((((this.topGapAd + this.bottomGapAd) + this.infoGapAd) + this.infoBottomGapAd) + this.adMeasuredHeight);
        // Roomy layout: taken when the space left, plus 16dp of slack, exceeds what the full gaps
        // and the full date height need.
        if (remainingHeightAd + minPadding > heightAd) {
            this.topMargin = this.topGapAd;
            this.bottomMargin = this.bottomGapAd;
            this.adaptedAdHeight = this.adMeasuredHeight;
            this.infoBottomMargin = this.infoBottomGapAd;
            this.infoTopMargin = this.infoGapAd;
            if (remainingHeightAd >= heightAd) {
                this.shieldOffset = this.shieldHeight;
            } else {
                // The shield shrinks by the shortfall, and the space left grows by the same amount
                // so that it equals heightAd. For example, with 500 left and 510 needed,
                // shieldOffset becomes shieldHeight - 10 and the space left becomes 510.
                this.shieldOffset = this.shieldHeight - (heightAd - remainingHeightAd);
                remainingHeightAd = (remainingHeightAd + this.shieldHeight) - this.shieldOffset;
            }
            float ratioTopBottom = ((float) (this.topGapAd + this.bottomGapAd));
            // ratioFixed is the space left for the date view's own margins after its height and
            // the info gaps. Dividing it by the nominal top and bottom gaps gives f, which
            // stretches those margins to fill the spare height; f is 1 when the fit is exact.
            float ratioFixed = ((float) (((remainingHeightAd - this.adMeasuredHeight) - this.infoGapAd) - this.infoBottomGapAd));
            float f = ratioFixed / ratioTopBottom;
            this.adTopMargin = (int) (this.topMargin * f);
            this.adBottomMargin = (int) (f * ((float) this.bottomMargin));
            // The shield frame gets the offset plus any spare height, minus the dp18 and dp_14
            // dimensions.
            this.shieldHeightAdjusted = (int) ((this.shieldOffset + (ratioFixed - ratioTopBottom)) - ((float) (resources.getDimensionPixelSize(R.dimen.dp18) + resources.getDimensionPixelSize(R.dimen.dp_14))));
            this.pivotY = ratioFixed - ratioTopBottom;
            this.adScale = 1.0f;
            return;
        }

        // Height needed by the compact layout, with the reduced gaps and the 78% date height.
        int heightNoAd = ((((this.topGapNoAd + this.bottomGapNoAd) + this.infoGapNoAd) + this.infoBottomGapNoAd) + this.adHeightNoAd);
        float f;
        // The compact layout fits within minPadding. If it falls short, the shield gives up the
        // shortfall, in the same way as in the roomy branch.
        if (remainingHeightAd >= heightNoAd - minPadding) {
            if (remainingHeightAd >= heightNoAd) {
                this.shieldOffset = this.shieldHeight;
            } else {
                this.shieldOffset = this.shieldHeight - (heightNoAd - remainingHeightAd);
                remainingHeightAd = (remainingHeightAd + this.shieldHeight) - this.shieldOffset;
            }
            // Scales every roomy gap and the full date height by the space left over the full
            // requirement. For example, 400 / 500 gives f = 0.8, so a date view of 200 px becomes
            // 160 px.
            f = remainingHeightAd / ((float) heightAd);
            this.adTopMargin = (int) (f * ((float) this.topGapAd));
            this.topMargin = this.adTopMargin;
            this.adBottomMargin = (int) (f * ((float) this.bottomGapAd));
            this.bottomMargin = this.adBottomMargin;
            this.adaptedAdHeight = (int) (f * ((float) this.adMeasuredHeight));
            this.infoTopMargin = (int) (f * ((float) this.infoGapAd));
            this.infoBottomMargin = (int) (f * ((float) this.infoBottomGapAd));
        } else {
            // Not even the compact layout fits, so the shield keeps only what remains after the
            // compact needs. That is less than shieldHeight minus minPadding.
            this.shieldOffset = ((screenHeight - dataInfoViewHeight) - toolBarHeight) - heightNoAd;
            this.adTopMargin = this.topGapNoAd;
            this.topMargin = this.adTopMargin;
            this.adBottomMargin = this.bottomGapNoAd;
            this.bottomMargin = this.adBottomMargin;
            this.adaptedAdHeight = this.adHeightNoAd;
            this.infoTopMargin = this.infoGapNoAd;
            this.infoBottomMargin = this.infoBottomGapNoAd;
        }
        // For example, in the branch above, 156 / 200 gives a scale of 0.78.
        this.adScale = ((float) this.adaptedAdHeight) / ((float) this.adMeasuredHeight);
        this.shieldHeightAdjusted = (this.shieldOffset - resources.getDimensionPixelSize(R.dimen.dp18)) - resources.getDimensionPixelSize(R.dimen.dp_14);
        // With a pivot of 0, the shield shrinks toward its top edge during the first-ad animation.
        this.pivotY = 0.0f;
    }

    /**
     * Writes the results of measureLayout into the views in the shield-visible state, so it must
     * run after measureLayout.
     */
    private void applyLayout() {
        this.lockShieldView.resetMeasure();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.shieldFrame.getLayoutParams();
        layoutParams.height = this.shieldHeightAdjusted;
        this.shieldFrame.setLayoutParams(layoutParams);
        this.shieldFrame.setPivotX(this.pivotX);
        this.shieldFrame.setPivotY(this.pivotY);
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) this.dataSaveInfoView.getLayoutParams();
        layoutParams1.topMargin = this.infoTopMargin;
        layoutParams1.bottomMargin = this.infoBottomMargin;
        // Shows the shield and gives the date view the shield-state margins topMargin and
        // bottomMargin.
        setViewLayout2(false);
        this.screenDateView.setScaleX(this.adScale);
        this.screenDateView.setScaleY(this.adScale);
    }

    private boolean setAdLoaded() {
        adLoadedFlag = true;
        return true;
    }

    /**
     * Assigns false and returns it, which lets the next refreshAd request go through.
     */
    private boolean clearAdRequested() {
        return adRequested = false;
    }

    /**
     * Runs only for the first loaded ad. When resumed, it animates the change over 600 ms by
     * shrinking the shield and moving views with setY, and the margins stay as they are. Otherwise
     * it switches the margins and hides the shield at once.
     */
    private void showFirstAd() {
        if (!firstAdShown) {
            firstAdShown = true;
            LogUtils.e("ScreenLock", "ScreenLockProtectFragment -firstShowAd");
            if (resumed) {
                LogUtils.e("ScreenLock", "ScreenLockProtectFragment -startAdAnimation");
                ValueAnimator valueAnimator = new ValueAnimator();
                valueAnimator.setDuration(600L);
                // The single dummy value means the evaluator serves only as a per-frame callback;
                // its return value is ignored.
                valueAnimator.setObjectValues(new Object());
                final float lineDateY = this.lineDateView.getY();
                // Growth in the date view's margins between the shield state and the ad state.
                // Only the roomy layout sets the two apart: 26 + 26 versus 39 + 39 gives an adGap
                // of 26 and a halfGap of 13. The other branches give 0.
                final int adGap = this.adBottomMargin + this.adTopMargin - (this.bottomMargin + this.topMargin);
                final float screenDateY = this.screenDateView.getY();
                final int halfGap = adGap / 2;
                final float dataSaveY = this.dataSaveInfoView.getY();
                final float infoY = this.protectOnInfoView.getY();
                final float adY = this.adView.getY();
                valueAnimator.setEvaluator(new TypeEvaluator() {
                    public final Object evaluate(float fraction, Object obj, Object obj2) {
                        // The shield scale goes from 1 at the start down to 0 at the end.
                        float time = 1.0f - fraction;
                        ScreenLockController.this.shieldFrame.setScaleX(time);
                        ScreenLockController.this.shieldFrame.setScaleY(time);
                        // The date view moves down by half the gap, and the line below it moves by
                        // the full gap.
                        ScreenLockController.this.setEvaluator(fraction, ScreenLockController.this.screenDateView, screenDateY, halfGap);
                        ScreenLockController.this.setEvaluator(fraction, ScreenLockController.this.lineDateView, lineDateY, adGap);
                        // The info rows and the ad rise by shieldOffset into the space the shield
                        // frees up.
                        ScreenLockController.this.setEvaluator(fraction, ScreenLockController.this.dataSaveInfoView, dataSaveY, -shieldOffset);
                        ScreenLockController.this.setEvaluator(fraction, ScreenLockController.this.protectOnInfoView, infoY, -shieldOffset);
                        ScreenLockController.this.setEvaluator(fraction, ScreenLockController.this.adView, adY, -shieldOffset);
                        return null;
                    }
                });
                valueAnimator.start();
                return;
            }
            setViewLayout2(true);
        }
    }

    /**
     * Only stores the references; nothing is inflated until enable() runs.
     */
    public ScreenLockController(Activity activity, ViewStub viewStub) {
        this.viewStub = viewStub;
        this.activity = activity;
    }

    public final boolean isEnable() {
        return this.rootView != null;
    }

    /**
     * Inflates and wires up the panel only on the first call; later calls just make it visible
     * again.
     */
    public final void enable() {
        if (this.rootView == null) {
            LogUtils.e("ScreenLock", "ScreenLockOnController -enable");
            this.rootView = this.viewStub.inflate();
            this.shieldFrame = this.rootView.findViewById(R.id.fl_shield);
            this.lockShieldView = (LockShieldView) this.rootView.findViewById(R.id.lock_shield_view);
            this.dataSaveInfoView = this.rootView.findViewById(R.id.ll_data_save_info);
            this.protectOnInfoView = this.rootView.findViewById(R.id.ll_protect_on_info);
            this.protectOnInfoEmptyView = this.rootView.findViewById(R.id.ll_protect_on_info_empty);
            this.dataFlowInfoView = this.rootView.findViewById(R.id.ll_protect_on_info_dataflow);
            this.appStoppedInfoView = this.rootView.findViewById(R.id.ll_protect_on_info_appstopped);
            this.dataFlowText = (TextView) this.rootView.findViewById(R.id.tv_protect_on_dataflow);
            this.appStoppedHintText = (TextView) this.rootView.findViewById(R.id.tv_protect_on_appstoped_hint);
            this.adView = this.rootView.findViewById(R.id.ll_adview);
            this.screenDateView = (ScreenDateView) this.rootView.findViewById(R.id.screen_date_view);
            this.lineDateView = this.rootView.findViewById(R.id.line_date);
            this.flowSaveText = (TextView) this.rootView.findViewById(R.id.tv_flow_save);
            this.flowSaveHintText = (TextView) this.rootView.findViewById(R.id.tv_flow_save_hint);
            this.flowSaveEmptyText = (TextView) this.rootView.findViewById(R.id.tv_flow_save_empty);
            this.dataSaveInfoView.setOnClickListener(this);
            this.protectOnInfoView.setOnClickListener(this);
            Resources resources = this.activity.getResources();
            topGapAd = resources.getDimensionPixelSize(R.dimen.dp26);
            topGapNoAd = 0;
            bottomGapAd = resources.getDimensionPixelSize(R.dimen.dp26);
            bottomGapNoAd = resources.getDimensionPixelSize(R.dimen.dp8);
            infoGapAd = resources.getDimensionPixelSize(R.dimen.dp20);
            infoGapNoAd = resources.getDimensionPixelSize(R.dimen.dp8);
            infoBottomGapAd = resources.getDimensionPixelSize(R.dimen.dp24);
            infoBottomGapNoAd = resources.getDimensionPixelSize(R.dimen.dp8);
            // Posted so that screenDateView and dataSaveInfoView have been measured before
            // measureLayout reads their heights.
            this.rootView.post(new Runnable() {
                public final void run() {
                    ScreenLockController.this.measureLayout(ScreenLockController.this.activity);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ScreenLockController.this.adView.getLayoutParams();
                    // The ad container takes the full shield height computed by measureLayout.
                    layoutParams.height = ScreenLockController.this.shieldHeight;
                    ScreenLockController.this.adView.setLayoutParams(layoutParams);
                    ScreenLockController.this.applyLayout();
                }
            });
            this.adManager = new AdManager();
            this.adManager.activity = this.activity;
            this.adManager.context = this.activity;
            this.adManager.facebookEnabled = true;
            this.adManager.admobEnabled = true;
            AdConfig2.setAdId(this.adManager, "LOCK_SCREEN");
            this.adManager.facebookLayoutId = R.layout.facebook_screenlock_native_ads;
            this.adManager.admobContentLayoutId = R.layout.admob_screenlock_native_ads_content;
            this.adManager.admobInstallLayoutId = R.layout.admob_screenlock_native_ads_install;
            this.adManager.adContainer = this.adView;
            // The ad is inset by the same two 30dp margins as the shield.
            this.adManager.adMargin = this.activity.getResources().getDimensionPixelSize(R.dimen.dp30) * 2;
            this.adManager.setCallback(new AdManager.AdCallback() {
                // Clearing the request flag here lets later refreshAd calls fetch a new ad.
                // showFirstAd is skipped while the activity is finishing.
                public final void onAdmobLoaded() {
                    LogUtils.e("ScreenLock", "onAdmobLoaded");
                    setAdLoaded();
                    clearAdRequested();
                    if (!ScreenLockController.this.activity.isFinishing()) {
                        showFirstAd();
                    }
                }

                // Opening an ad closes the lock screen. A ScreenLockProtectActivity is also told
                // that the lock was finished by sliding.
                public final void onAdmobOpened() {
                    LogUtils.e("ScreenLock", "onAdmobOpened");
                    if (ScreenLockController.this.activity != null && !ScreenLockController.this.activity.isFinishing()) {
                        ScreenLockController.this.activity.finish();
                        if (ScreenLockController.this.activity instanceof ScreenLockProtectActivity) {
                            ((ScreenLockProtectActivity) ScreenLockController.this.activity).onSlideFinishLock();
                        }
                    }
                }

                public final void onAdmobFailed(int i) {
                    clearAdRequested();
                    LogUtils.e("ScreenLock", "onAdmobFailed = " + i);
                }

                public final void onFbLoaded() {
                    setAdLoaded();
                    clearAdRequested();
                    LogUtils.e("ScreenLock", "onFbLoaded");
                    if (!ScreenLockController.this.activity.isFinishing()) {
                        showFirstAd();
                    }
                }

                // A click on the Facebook ad is reported to the activity, and then the lock screen
                // closes in the same way as when an AdMob ad opens.
                public final void onFbClicked() {
                    if (ScreenLockController.this.activity != null) {
                        if (ScreenLockController.this.activity instanceof ScreenLockProtectActivity) {
                            ((ScreenLockProtectActivity) ScreenLockController.this.activity).onFbClicked();
                        }
                        if (!ScreenLockController.this.activity.isFinishing()) {
                            ScreenLockController.this.activity.finish();
                            if (ScreenLockController.this.activity instanceof ScreenLockProtectActivity) {
                                ((ScreenLockProtectActivity) ScreenLockController.this.activity).onSlideFinishLock();
                            }
                        }
                    }
                }

                public final void onFbFailed(int i) {
                    clearAdRequested();
                    LogUtils.e("ScreenLock", "onFbFailed = " + i);
                }
            });
            this.adManager.initAd();
            // Shows today's saved traffic straight away, before setData supplies fresh figures.
            updateFlowSaveView(TrafficSaveManager.getTodayTrafficSave());
        }
        this.rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the panel and stops the shield animator but keeps the inflated views, so enable() can
     * show them again.
     */
    public final void hide() {
        if (this.rootView != null) {
            this.rootView.setVisibility(View.GONE);
            this.lockShieldView.stopAnimator();
        }
    }

    public final void refreshTime() {
        if (isEnable()) {
            this.screenDateView.updateTime();
        }
    }

    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_data_save_info:
            case R.id.ll_protect_on_info:
                if (this.activity != null && !this.activity.isFinishing()) {
                    // Both rows open the firewall screen with the latest counts and then close the
                    // lock screen. The counts are still null if the worker has not finished.
                    Intent firewallIntent = ActivityNavigator.getFirewallIntent(this.activity, new FirewallRequest(this.blockAppCounts), true);
                    this.activity.startActivity(firewallIntent);
                    this.activity.finish();
                    if (this.activity instanceof ScreenLockProtectActivity) {
                        ((ScreenLockProtectActivity) this.activity).onSlideFinishLock();
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final void setOnResume(boolean z) {
        this.resumed = z;
    }

    /**
     * Starts the shield animator and an ad request on the calling thread. The data queries run on
     * a new thread, and their results come back through messageHandler.
     */
    public final void setData() {
        if (isEnable()) {
            this.lockShieldView.startAnimator();
            refreshAd();
            new Thread(new Runnable() {
                public final void run() {
                    NetControlManager instance = NetControlManager.getInstance(ScreenLockController.this.activity.getApplicationContext());
                    Object[] lastLockDataFlow = ScreenLockManager.getLastLockDataFlow(instance, ScreenLockController.this.activity);
                    int i = 0;
                    int i2 = 0;
                    Map blockAppAndCount = instance.getBlockAppAndCount();
                    // A null map leaves both counts at 0.
                    if (blockAppAndCount != null) {
                        int size = blockAppAndCount.size();
                        Iterator it = blockAppAndCount.keySet().iterator();
                        while (it.hasNext()) {
                            // Sums the block counts across apps; for example, {a:3, b:2} gives
                            // arg1 = 2 and arg2 = 5.
                            i2 = ((Integer) blockAppAndCount.get((String) it.next())).intValue() + i2;
                        }
                        i = size;
                    }
                    ScreenLockController.this.blockAppCounts = blockAppAndCount;
                    Message message = new Message();
                    message.what = 1;
                    // The handler casts this element to Long, so getLastLockDataFlow must put a
                    // Long at index 0.
                    message.obj = lastLockDataFlow[0];
                    message.arg1 = i;
                    message.arg2 = i2;
                    ScreenLockController.this.messageHandler.sendMessage(message);
                }
            }).start();
        }
    }

    public final void onStop() {
        if (isEnable()) {
            this.lockShieldView.stopAnimator();
        }
    }

    /**
     * The data and blocked-app rows appear only when the data flow or the total block count is
     * positive; the app count i does not affect the choice. Otherwise only the empty row is shown.
     */
    public final void setData(long j, int i, int i2) {
        if (isEnable()) {
            if (j > 0 || i2 > 0) {
                this.protectOnInfoEmptyView.setVisibility(View.GONE);
                this.appStoppedInfoView.setVisibility(View.VISIBLE);
                this.dataFlowInfoView.setVisibility(View.VISIBLE);
                String[] formatFileSizeValueSuffix = FileSizeUtils.formatFileSizeValueSuffix(this.activity, j, true);
                if (formatFileSizeValueSuffix == null) {
                    // When the formatter returns null, the text falls back to "0.0" followed by
                    // the short kilobyte label.
                    formatFileSizeValueSuffix = new String[]{String.format(LayoutUtils.getLocale(this.activity), "%.1f", Float.valueOf(0.0f)), this.activity.getString(R.string.kilobyteShort)};
                }
                this.dataFlowText.setText(Html.fromHtml(formatFileSizeValueSuffix[0] + formatFileSizeValueSuffix[1]));
                String string = this.activity.getString(R.string.screen_lock_on_block_hint, new Object[]{Integer.valueOf(i2)});
                this.appStoppedHintText.setText(Html.fromHtml(string));
                // The amount saved for this flow and block count replaces the saved-traffic
                // figure.
                updateFlowSaveView(TrafficSaveManager.saveTraffic(j, i2));
                return;
            }
            this.protectOnInfoEmptyView.setVisibility(View.VISIBLE);
            this.appStoppedInfoView.setVisibility(View.GONE);
            this.dataFlowInfoView.setVisibility(View.GONE);
        }
    }

    private void updateFlowSaveView(long save) {
        // Skips the work when the value has not changed since the last call.
        if (lastFlowSave != save) {
            lastFlowSave = save;
            if (lastFlowSave > 0) {
                flowSaveHintText.setVisibility(View.VISIBLE);
                flowSaveText.setVisibility(View.VISIBLE);
                // Uses INVISIBLE rather than GONE, so the hidden texts keep their space and the
                // layout measured earlier stays valid.
                flowSaveEmptyText.setVisibility(View.INVISIBLE);
                String[] formatFileSizeValueSuffix = FileSizeUtils.formatFileSizeValueSuffix(this.activity, lastFlowSave, true);

                String value = formatFileSizeValueSuffix[0] + formatFileSizeValueSuffix[1];
                flowSaveText.setText(value);
                return;
            }
            flowSaveHintText.setVisibility(View.INVISIBLE);
            flowSaveText.setVisibility(View.INVISIBLE);
            flowSaveEmptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts a new ad request only when the panel exists and no request is outstanding.
     */
    public final void refreshAd() {
        if (isEnable() && adManager != null && !adRequested) {
            LogUtils.e("ScreenLock", "ScreenLockProtectFragment -refreshAd");
            adRequested = true;
            adManager.refreshAd();
        }
    }

    /**
     * With false, it shows the shield and applies the shield-state margins. With true, it hides
     * the shield and applies the ad-state margins.
     */
    private void setViewLayout2(boolean z) {
        LogUtils.e("ScreenLock", "ScreenLockProtectFragment -setViewLayout(isAdLoaded:" + z + ")");
        if (!z) {
            this.shieldFrame.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.screenDateView.getLayoutParams();
            layoutParams.topMargin = this.topMargin;
            layoutParams.bottomMargin = this.bottomMargin;
            this.screenDateView.setLayoutParams(layoutParams);
            return;
        }
        this.shieldFrame.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) this.screenDateView.getLayoutParams();
        layoutParams2.topMargin = this.adTopMargin;
        layoutParams2.bottomMargin = this.adBottomMargin;
        this.screenDateView.setLayoutParams(layoutParams2);
    }

    /**
     * Places the view at the start Y plus fraction times the offset. For example, a start of 100,
     * an offset of 26 and a fraction of 0.5 give 113.
     */
    public final void setEvaluator(float f, View view, float f2, int i) {
        if (view != null) {
            view.setY((((float) i) * f) + f2);
        }
    }
}
