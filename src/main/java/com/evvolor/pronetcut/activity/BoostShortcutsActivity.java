/*
 * Runs a boost shortcut screen: when shown, it posts a boost request over EventBus, spins a blade
 * animation, and waits for an EventNormalBoostResult reply. Three flags (animationStarted,
 * resultReceived, minDelayPassed) gate startResultExit, so the result card appears only after both
 * the reply and a 3.5 second minimum have arrived. The reply may come in either order with the
 * timer, or be replaced by an empty result after 8.5 seconds. After the card shows, a tap closes
 * the screen once an ad has loaded; otherwise the screen closes itself five seconds later.
 * onNewIntent resets every flag and view so the same instance can run the cycle again.
 */
package com.evvolor.pronetcut.activity;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.R;
import de.greenrobot.event.EventBus;
import com.evvolor.pronetcut.eventbus.message.EventNormalBoost;
import com.evvolor.pronetcut.eventbus.message.EventNormalBoostResult;
import com.evvolor.pronetcut.eventbus.message.EventSendMessage;
import com.evvolor.pronetcut.manager.AdManager;
import com.evvolor.pronetcut.manager.DisplayUtils;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.LogUtils;
import com.evvolor.pronetcut.utils.AdConfig2;

import java.lang.ref.WeakReference;

/**
 * Shares its flags between the main-thread EventBus callback and Handler runnables, all of which
 * run on the main looper, so no locking is used.
 */
public class BoostShortcutsActivity extends BaseActivity
{
    private View rootView;
    private View animContainer, resultView;
    private ImageView bladeView;
    private Animation bladeAnimation;

    private TextView titleView, contentView;

    /**
     * Set once per cycle by the onResume runnable, so extra resumes do not start a second request;
     * cleared only by onNewIntent.
     */
    private boolean animationStarted = false;
    /**
     * Becomes true when the 3.5 second timer fires, or when the 8.5 second fallback fires.
     */
    boolean minDelayPassed = false;

    /**
     * True while a boost request is out and no reply has been handled; the fallback timer checks
     * it to decide whether to inject an empty result.
     */
    boolean eventPending = false;
    /**
     * Consumed by startResultExit, which clears it so the exit animation runs at most once per
     * reply.
     */
    private boolean resultReceived = false;

    private AdManager adManager;
    /**
     * Written by the ad callbacks; it decides whether a root tap closes the screen and whether the
     * five second auto-close fires.
     */
    boolean adLoaded = false;

    /**
     * Created in a field initializer on the main thread, so its runnables run on the main looper
     * alongside the EventBus main-thread callback.
     */
    private final ActivityHandler timerHandler = new ActivityHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // NOT_TOUCH_MODAL lets touches outside this window reach windows behind it, and
        // WATCH_OUTSIDE_TOUCH still reports those touches to this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        // The theme must be applied before setContentView so the inflated layout picks it up.
        setTheme(com.internet.security.evvolor.R.style.Shortcut);
        setContentView(com.internet.security.evvolor.R.layout.boost_shortcut_activity);

        rootView = findViewById(com.internet.security.evvolor.R.id.fl_root);
        animContainer = findViewById(com.internet.security.evvolor.R.id.fl_boost_anim);
        bladeView = (ImageView) findViewById(com.internet.security.evvolor.R.id.iv_anim_blade);
        resultView = findViewById(com.internet.security.evvolor.R.id.ll_result);
        // The result card starts collapsed to zero scale and is grown to full size by
        // startResultExit.
        resultView.setScaleX(0);
        resultView.setScaleY(0);

        titleView = (TextView) findViewById(com.internet.security.evvolor.R.id.tv_title);
        contentView = (TextView) findViewById(com.internet.security.evvolor.R.id.tv_content);

        adManager = new AdManager();
        adManager.context = this;
        adManager.activity = this;
        adManager.facebookEnabled = true;
        adManager.admobEnabled = true;
        adManager.adWidth = DisplayUtils.dp2Px(328);
        // Fills in the ad unit ids from the shared config before initAd and refreshAd use them.
        AdConfig2.setAdId(adManager, "NEWS");
        adManager.facebookLayoutId = com.internet.security.evvolor.R.layout.facebook_result_native_ads;
        adManager.admobContentLayoutId = com.internet.security.evvolor.R.layout.admob_result_native_ads_content;
        adManager.admobInstallLayoutId = com.internet.security.evvolor.R.layout.admob_result_native_ads_install;

        adManager.rootView = findViewById(android.R.id.content);
        // Both load callbacks only set adLoaded. The failure callbacks only log, so after a
        // failure the five second auto-close path applies.
        adManager.setCallback(new AdManager.AdCallback()
        {
            @Override
            public void onAdmobLoaded()
            {
                LogUtils.e("BoostShortcutsActivity", "onAdmobLoaded");
                adLoaded = true;
            }

            @Override
            public void onAdmobFailed(int i)
            {
                LogUtils.e("BoostShortcutsActivity", "onAdmobFailed = " + i);
            }

            @Override
            public void onFbLoaded()
            {
                LogUtils.e("BoostShortcutsActivity", "onFbLoaded");
                adLoaded = true;
            }

            @Override
            public void onFbClicked()
            {
                fbAdLog();
                // Guards against calling finish twice when the screen is already closing.
                if (!isFinishing())
                {
                    finish();
                }
            }

            @Override
            public void onFbFailed(int i)
            {
                LogUtils.e("BoostShortcutsActivity", "onFbFailed = " + i);
            }
        });
        adManager.initAd();
        adManager.refreshAd();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Stops any running blade rotation and view animations first, so a stale exit listener
        // cannot reveal the card for the old cycle.
        resetAnimations();
        // Drops pending 3.5 s, 8.5 s and auto-close runnables from the previous cycle, so they
        // cannot fire into the new one.
        timerHandler.removeCallbacksAndMessages(null);
        animContainer.setScaleY(1);
        animContainer.setScaleX(1);
        resultView.setScaleY(0);
        resultView.setScaleX(0);
        animContainer.setVisibility(View.VISIBLE);

        // Clearing animationStarted lets the onResume that follows a new intent start a fresh
        // request.
        animationStarted = false;
        minDelayPassed = false;
        eventPending = false;
        resultReceived = false;

        // Asks for an ad again only when none has loaded yet; an already loaded ad is kept.
        if (!adLoaded)
        {
            adManager.refreshAd();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Posting to the view defers the work until the view is attached and laid out, so the
        // rotation starts on a measured view.
        bladeView.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (animationStarted) return;

                animationStarted = true;
                minDelayPassed = false;
                // Marks the request as outstanding before it is posted, so a fast reply and the
                // fallback timer both see a consistent state.
                eventPending = true;
                resultReceived = false;

                // Registration is checked because the result handler unregisters, and a later
                // cycle must register again before it can receive the next reply.
                if (!EventBus.getDefault().isRegistered(BoostShortcutsActivity.this))
                {
                    EventBus.getDefault().register(BoostShortcutsActivity.this);
                }

                EventSendMessage.postRemote(new EventNormalBoost(), true);
                LogUtils.e("BoostShortcutsActivity", "send Event to operate");

                bladeAnimation = AnimationUtils.loadAnimation(BoostShortcutsActivity.this, com.internet.security.evvolor.R.anim.boost_blade_rotate);
                bladeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                try
                {
                    bladeView.startAnimation(bladeAnimation);
                }
                catch (Exception ignored)
                {
                }

                // The minimum display time. If the reply came first, this call performs the exit.
                // If not, startResultExit returns early and the reply handler triggers it later.
                timerHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        minDelayPassed = true;
                        startResultExit();
                    }
                }, (long) (1000 * 3.5f));

                // Fall back to an empty result if no reply arrived in time
                timerHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // If the real reply was already handled, eventPending is false and nothing
                        // happens. For example, a reply at 2 s makes this 8.5 s check a no-op.
                        if (eventPending)
                        {
                            minDelayPassed = true;
                            // Called directly on the main thread with zero values, so the screen
                            // takes the "perfect" branch.
                            onEventMainThread(new EventNormalBoostResult(0, 0, 0));
                        }
                    }
                }, (long) (1000 * 8.5f));
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }

        System.gc();
        super.onDestroy();
    }

    /**
     * Called by EventBus on the main thread, or directly by the fallback timer. It fills in the
     * result texts, then tries the exit.
     */
    public void onEventMainThread(EventNormalBoostResult event)
    {
        if (event == null)
        {
            LogUtils.e("BoostShortcutsActivity", "event is null");
            return;
        }

        // Only logs; a reply arriving while nothing is pending is still shown.
        if (!eventPending) LogUtils.e("BoostShortcutsActivity", "event is not sended yet.");

        LogUtils.e("BoostShortcutsActivity", "appSize:" + event.appSize +
                " , percent:" + event.percent +
                " , connectSize:" + event.connectSize
        );

        // Unregisters after the first reply, so duplicate replies in the same cycle are not
        // delivered.
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }

        resultReceived = true;
        eventPending = false;

        // A positive percent shows the optimized title with the green percentage and a detail line
        // from appSize and connectSize. Zero or negative hides the detail line.
        if (event.percent > 0)
        {
            String percentStr = DateUtils.formatNumber(BoostShortcutsActivity.this, event.percent) + getString(com.internet.security.evvolor.R.string.percent);
            titleView.setText(Html.fromHtml(getString(com.internet.security.evvolor.R.string.speed_boost_result_optimized) + "<font color=#80BC20>" + percentStr + "</font>"));

            contentView.setText(
                    getString(com.internet.security.evvolor.R.string.boost_describe2, event.appSize, event.connectSize)
            );
            contentView.setVisibility(View.VISIBLE);
        }
        else
        {
            titleView.setText(Html.fromHtml(getString(com.internet.security.evvolor.R.string.speed_boost_result_perfect)));
            contentView.setVisibility(View.GONE);
        }

        // Succeeds only if the 3.5 s timer already fired. For example, a reply at 1 s returns
        // here, and the timer at 3.5 s performs the exit instead.
        startResultExit();
    }

    /**
     * Shrinks the blade container, then reveals the result card and arms the close behaviour; it
     * requires all three gate flags.
     */
    final void startResultExit()
    {
        if (!animationStarted || !resultReceived || !minDelayPassed) return;
        // Consuming the flag means a second caller, such as the timer after the reply, cannot
        // start the exit again.
        resultReceived = false;

        animContainer.animate()
                .scaleX(0).scaleY(0)
                .setDuration(500)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new Animator.AnimatorListener()
                {
                    private boolean cancelled = false;

                    @Override
                    public void onAnimationStart(Animator animator)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator)
                    {
                        // A cancel from resetAnimations makes the animator call onAnimationEnd as
                        // well, so this flag stops the card from being revealed.
                        if (cancelled) return;
                        resetAnimations();
                        animContainer.setVisibility(View.GONE);

                        // The card waits 0.4 s after the container vanishes, then grows over 0.6
                        // s, so it is fully shown about 1 s after this point.
                        resultView.animate().scaleX(1).scaleY(1)
                                .setDuration((long) (1000 * 0.6))
                                .setInterpolator(new DecelerateInterpolator())
                                .setStartDelay((long) (1000 * 0.4))
                                .setListener(null)
                                .start();

                        rootView.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Taps before an ad has loaded are ignored; closing in that case
                                // is left to the five second timer.
                                if (adLoaded)
                                {
                                    finish();
                                }
                            }
                        });
                        
                        // Uses timerHandler so that onNewIntent can cancel this auto-close
                        // together with the cycle timers.
                        timerHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!adLoaded && !isFinishing())
                                {
                                    finish();
                                }
                            }
                        }, 1000 * 5);
                    }

                    // Set before the animator's end callback runs.
                    @Override
                    public void onAnimationCancel(Animator animator)
                    {
                        cancelled = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator)
                    {

                    }
                })
                .start();
    }

    /**
     * Cancels the blade rotation and any running property animations on both views. The blade
     * fields are nulled so a second call is harmless.
     */
    private void resetAnimations()
    {
        if (bladeAnimation != null)
        {
            bladeAnimation.cancel();
            bladeView.clearAnimation();
            bladeAnimation = null;
        }

        // Cancelling here calls the exit listener's onAnimationCancel, which blocks its end work.
        animContainer.animate().cancel();
        resultView.animate().cancel();
    }


    /**
     * Carries only posted runnables; handleMessage ignores messages because none are sent.
     */
    private static final class ActivityHandler extends Handler
    {
        /**
         * The activity is held weakly, so the handler itself does not keep it reachable.
         */
        private final WeakReference<BoostShortcutsActivity> activityRef;

        public ActivityHandler(BoostShortcutsActivity activity)
        {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
        }
    }
}
