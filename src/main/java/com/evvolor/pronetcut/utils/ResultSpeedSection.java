/*
 * Builds, fills and animates the success header of a result screen. enable() inflates the header
 * from a ViewStub once and caches its views. Each setContent* method calls enable() first, then
 * fills the title, the large description and the small text for one kind of result; some of them
 * also record the measured speed. startAdAnimation waits 200 ms, then runs a 600 ms animation that
 * moves the circle, the text block and the small text toward their paired placeholder views and
 * halves the circle's scale. It also slides the activity's ad layout and share view up, setting
 * the inherited animating flag while it runs.
 */
package com.evvolor.pronetcut.utils;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.activity.SaveResultActivity;
import com.evvolor.pronetcut.eventbus.message.EventConnectionTypeChanged;
import com.evvolor.pronetcut.manager.WifiConfigManager;
import com.evvolor.pronetcut.view.HookView;

import de.greenrobot.event.EventBus;

public final class ResultSpeedSection
        extends BaseResultView
{
    TextView descText;
    HookView circleView;
    View smallTextFakeView;
    ViewGroup successLayout;
    /**
     * Each of the three *FakeView fields is paired with a real view in a ViewTransition in
     * startAdAnimation. setContentAll changes the top margins of circleFakeView and
     * layoutFakeView.
     */
    View circleFakeView;
    View layoutFakeView;
    TextView smallText;
    TextView titleText;
    /**
     * Only setContentAll creates this. While it stays null, getResultHeadHeight adds no ad height
     * and the animation does not move an ad view.
     */
    AdSection adSection;
    /**
     * Pixel budget for the small text. startAdAnimation subtracts dp12 and the small-text
     * transition width from it to cap the text's width.
     */
    final int maxTextWidth;
    /**
     * Root of the inflated stub. It stays null until the first enable() with a non-null activity,
     * so it also serves as the inflated-or-not flag.
     */
    View successView;

    public ResultSpeedSection(SaveResultActivity p_activity, int p_maxTextWidth)
    {
        super(p_activity);
        this.maxTextWidth = p_maxTextWidth;
    }

    /**
     * Returns false only when activity is null. A ViewStub can be inflated only once, so the
     * successView check makes later calls reuse the cached views and just return true.
     */
    public final boolean enable()
    {
        if (activity == null) return false;

        if (successView == null)
        {
            successView = ((ViewStub) activity.findViewById(R.id.vstub_result_speedsuccess)).inflate();

            smallText = (TextView)successView.findViewById(R.id.speed_test_success_text_small);
            circleView = (HookView)successView.findViewById(R.id.speedtest_result_circle);

            successLayout = (ViewGroup)successView.findViewById(R.id.speed_test_success_layout);
            titleText = (TextView)successView.findViewById(R.id.speed_test_success_text);
            descText = (TextView)successView.findViewById(R.id.speed_test_success_desc);

            circleFakeView = successView.findViewById(R.id.speedtest_result_circle_fake);
            layoutFakeView = successView.findViewById(R.id.speed_test_success_layout_fake);
            smallTextFakeView = successView.findViewById(R.id.speed_test_success_text_small_fake);

            // Circle state and green colour are set only at inflation, not on every call.
            circleView.setState(true);
            circleView.setCircleColor(activity.getResources().getColor(R.color.button_green_color));
        }
        return true;
    }

    /**
     * Type 1 shows paramInt as a percentage, type 2 always shows 100, and type 3 shows
     * percentLevelImprove(paramInt). Types 1 and 2 share the title and small text. Any other type
     * leaves all three texts as they were.
     */
    public final void setContentAccel(int p_type, int paramInt)
    {
        if (! enable()) return;

        switch (p_type)
        {
        case 1:
            titleText.setText(R.string.best_state);
            descText.setText(DateUtils.formatNumber(activity, paramInt) + activity.getString(R.string.percent));
            smallText.setText(R.string.no_need_improve);
            break;
        case 2:
            titleText.setText(R.string.best_state);
            descText.setText(DateUtils.formatNumber(activity, 100.0F) + activity.getString(R.string.percent));
            smallText.setText(R.string.no_need_improve);
            break;
        case 3:
            titleText.setText(R.string.has_been_improve);
            smallText.setText(this.activity.getResources().getString(R.string.signal_improve));
            descText.setText(DateUtils.formatNumber(activity, PercentLevelCalculator.percentLevelImprove(paramInt)) + activity.getString(R.string.percent));
            break;
        }
    }

    /**
     * Unlike setContentSpeed, this passes the speed to WifiConfigManager without checking the
     * connection type or the sign of p_speed. The AdSection is built on the first call and reused
     * afterwards.
     */
    public final void setContentAll(long p_speed)
    {
        if (! enable()) return;

        if (adSection == null) adSection = new AdSection(activity);

        WifiConfigManager.getInstance(activity.getApplicationContext()).updateSpeed(p_speed);

        titleText.setText(R.string.optimize_all);
        smallText.setText(activity.getString(R.string.optimize_all_content));

        // The description is emptied because the ad section presents the speed here.
        descText.setText("");
        adSection.setContent(p_speed);
        adSection.startAdAnimation();

        android.content.res.Resources res = activity.getResources();
        // Moves the circle placeholder up by the dp4 size and pushes the layout placeholder down
        // by the dp8 size, shifting those views' positions in the layout.
        RelativeLayout.LayoutParams layoutParams0 = (RelativeLayout.LayoutParams)circleFakeView.getLayoutParams();
        layoutParams0.topMargin = (-res.getDimensionPixelSize(R.dimen.dp4));
        circleFakeView.setLayoutParams(layoutParams0);

        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)layoutFakeView.getLayoutParams();
        layoutParams1.topMargin = (res.getDimensionPixelSize(R.dimen.dp8));
        layoutFakeView.setLayoutParams(layoutParams1);
    }

    public final void setContentSecurity()
    {
        if (! enable()) return;

        titleText.setText(activity.getString(R.string.security_check_success));
        smallText.setText(activity.getString(R.string.security_check_success_small));

        descText.setText(DateUtils.formatNumber(activity, 100.0F) + activity.getString(R.string.percent));
    }

    /**
     * When p_speed is zero or negative, nothing is stored or shown; only the header is inflated.
     */
    public final void setContentSpeed(long p_speed, long p_responseTime)
    {
        if (! enable()) return;

        // A zero response time is shown as 1000 ms.
        if (p_responseTime == 0L) p_responseTime = 1000L;

        if (p_speed > 0L)
        {
            // The sticky event is the last posted connection type. If none has been posted it is
            // null, and the speed goes to WifiConfigManager as in the non-mobile case.
            EventConnectionTypeChanged localEventConnectionTypeChanged = EventBus.getDefault().getStickyEvent(EventConnectionTypeChanged.class);
            if ((localEventConnectionTypeChanged != null) && (localEventConnectionTypeChanged.isMobile()))
            {
                // Download speed and response time go to one shared-preferences file under two
                // keys; each commit() writes synchronously.
                activity.getSharedPreferences("com.powerwifi_pref", 0).edit().putLong("4gdata_download_speed", p_speed).commit();
                activity.getSharedPreferences("com.powerwifi_pref", 0).edit().putLong("4gdata_dns_speed", p_responseTime).commit();
            }
            else
            {
                WifiConfigManager.getInstance(activity.getApplicationContext()).updateSpeed(p_speed);
            }
            android.content.res.Resources res = activity.getResources();
            titleText.setText(res.getString(R.string.speed_http_result));
            descText.setText(DateUtils.formatSpeed(p_speed));
            String formatedTimeString = DateUtils.formatNumber(activity, p_responseTime);
            // Thresholds are 4,194,304, 1,048,576 and 65,536. For example, p_speed 2,000,000 fails
            // the first test and passes the second, so the small text reads the response time
            // followed by the "faster" string.
            if (p_speed >= 4 * 1024 * 1024L)
            {
                smallText.setText(res.getString(R.string.speed_test_response_time) + " " + formatedTimeString + " ms, " + res.getString(R.string.speed_test_resul_fastest));
            }
            else if (p_speed >= 1024 * 1024L)
            {
                smallText.setText(res.getString(R.string.speed_test_response_time) + " " + formatedTimeString + " ms, " + res.getString(R.string.speed_test_result_faster));
            }
            else if (p_speed >= 64 * 1024L)
            {
                smallText.setText(res.getString(R.string.speed_test_response_time) + " " + formatedTimeString + " ms, " + res.getString(R.string.speed_test_result_lower));
            }
            else
            {
                // Only the slowest band centres the text and leaves out the response time.
                // startAdAnimation later resets the gravity to NO_GRAVITY.
                smallText.setGravity(Gravity.CENTER);
                smallText.setText(res.getString(R.string.speed_test_result_lowest));
            }
        }
    }

    public final void setContentSpeedBoost(long p_mem, final int p_app, final int p_device, Context p_context)
    {
        if (! enable()) return;

        android.content.res.Resources res = activity.getResources();
        titleText.setText(res.getString(R.string.speed_boost_result_optimized));
        // freed memory as a percentage, kept between 2 and 30
        int percent = (int)(p_mem * 100L / 1048576000L);
        // Example: p_mem 209,715,200 gives 20,971,520,000 / 1,048,576,000 = 20. p_mem 10,485,760
        // gives 1, which the next line shows as 2.
        if (percent > 30) percent = 30;
        descText.setText(new StringBuilder().append(DateUtils.formatNumber(activity, percent < 2 ? 2 : percent)).append(activity.getString(R.string.percent)).toString());
        LogUtils.js(p_app + " " + p_device);
        // The two counts fill the format arguments of boost_describe2 in order: app count first,
        // device count second.
        smallText.setText(p_context.getResources().getString(R.string.boost_describe2, new Object[] { DateUtils.formatNumber(p_context, p_app), DateUtils.formatNumber(activity, p_device) }));
    }

    @Override
    public final int getResultHeadHeight()
    {
        // Returns 0 before inflation. The measured height is also 0 until the view has been
        // measured.
        if (successView == null) return 0;

        // The ad section's height is added only when startFrom is 5 and setContentAll has already
        // created the ad section.
        return successView.getMeasuredHeight() + (activity.startFrom == 5 && adSection != null ? adSection.getResultHeadHeight() : 0);
    }

    @Override
    public final void startAdAnimation()
    {
        // new Handler() binds to the calling thread's Looper, so this must be called from a Looper
        // thread. The runnable re-checks activity and successView because they may change during
        // the 200 ms wait.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public final void run()
            {
                if ((activity == null) || (successView == null)) return;

                animating = true;

                circleView.hideCircle();
                // Start positions are captured once, so each frame offsets from a fixed origin
                // instead of adding to the previous frame's position.
                final View adLayout = activity.getAdLayout();
                final float adLayoutY = adLayout.getY();
                final float pariseY = activity.getPariseShareView().getY();
                // The share view's own animation is stopped here and restarted on the last frame.
                activity.cancelPariseShareAnim();
                final float adViewY = ((adSection != null && adSection.enable()) ? adSection.adView.getY() : 0);

                // The single dummy object value only makes the animator run. The evaluators are
                // used as per-frame callbacks that receive the fraction from 0 to 1, and their
                // null return value is not read.
                final ValueAnimator localValueAnimator = new ValueAnimator();
                localValueAnimator.setDuration(600L);
                localValueAnimator.setObjectValues(new Object());
                ViewGroup.LayoutParams layoutParams = adLayout.getLayoutParams();
                // Grows the ad layout by distance. The frames then slide it up by the same
                // amount, so its bottom edge appears to stay put.
                layoutParams.height = adLayout.getHeight() + distance;
                adLayout.setLayoutParams(layoutParams); //grow ad_layout
                final ViewTransition headTransition = new ViewTransition(circleView, circleFakeView);
                final ViewTransition successTransition = new ViewTransition(successLayout, layoutFakeView);
                final ViewTransition smallTextTransition = new ViewTransition(smallText, smallTextFakeView);
                // All three transitions are prepared before start(), so every setEvaluator call
                // made from a frame comes after prepareValues.
                headTransition.prepareValues();
                successTransition.prepareValues();
                smallTextTransition.prepareValues();

                android.content.res.Resources res = activity.getResources();

                // Example: maxTextWidth 600, dp12 at 36 px and a transition width of 200 give a
                // maximum width of 364 px.
                int i = (int)(maxTextWidth - res.getDimensionPixelSize(R.dimen.dp12) - smallTextTransition.width);
                smallText.setGravity(Gravity.NO_GRAVITY);
                smallText.setMaxWidth(i);
                smallText.setLines(2);

                // When startFrom is 5, the ad view also moves. The share view stops 16 dp short of
                // the full distance.
                if (activity.startFrom == 5)
                {
                    final int margin = res.getDimensionPixelSize(R.dimen.dp16);
                    localValueAnimator.setEvaluator(new TypeEvaluator()
                    {
                        @Override
                        public final Object evaluate(float param, Object param2, Object param3)
                        {
                            // Scale falls linearly from 1 to 0.5; at fraction 0.5 it is 0.75.
                            headTransition.setTransScale((float)(1.0D - param * 0.5D));
                            headTransition.setEvaluator(param);
                            successTransition.setEvaluator(param);
                            smallTextTransition.setEvaluator(param);
                            activity.getAdLayout().setY(adLayoutY - param * distance);
                            if ((adSection != null) && (adSection.enable())) adSection.adView.setY(adViewY - param * distance);
                            // The share view travels distance minus dp16. For example, with
                            // distance 720 and margin 48, it ends 672 px higher.
                            activity.getPariseShareView().setY(pariseY - param * (distance - margin));
                            // The last frame clears animating and restarts the share animation
                            // stopped before the animator started.
                            if (param == 1.0F)
                            {
                                animating = false;
                                activity.startPariseShareAnim();
                            }
                            return null;
                        }
                    });
                }
                else
                {
                    localValueAnimator.setEvaluator(new TypeEvaluator()
                    {
                        @Override
                        public final Object evaluate(float param, Object param2, Object param3)
                        {
                            headTransition.setTransScale((float)(1.0D - param * 0.5D));
                            headTransition.setEvaluator(param);
                            successTransition.setEvaluator(param);
                            smallTextTransition.setEvaluator(param);
                            // Without startFrom 5, the ad layout and share view both travel the
                            // full distance and no ad view is moved.
                            activity.getAdLayout().setY(adLayoutY - param * distance);
                            activity.getPariseShareView().setY(pariseY - param * distance);
                            if (param == 1.0F)
                            {
                                animating = false;
                                activity.startPariseShareAnim();
                            }
                            return null;
                        }
                    });
                }
                localValueAnimator.start();
            }
        }, 200L);
    }

    @Override
    protected final int calculateDisTance()
    {
        // Returns 0 without an activity. Otherwise it returns the pixel size of dp240 when
        // startFrom is 5, and of dp160 in every other case.
        if (activity == null) return 0;

        return activity.getResources().getDimensionPixelSize(
                ((activity.startFrom == 5) ? R.dimen.dp240 : R.dimen.dp160));
    }
}
