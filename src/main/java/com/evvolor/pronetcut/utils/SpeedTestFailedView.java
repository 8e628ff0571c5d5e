/*
 * Shows why a speed or security environment check failed, with a warning circle, a reason text and
 * an action text that leads back to the main screen. enable() inflates the stub on each call and
 * looks up the views through the activity, recoloring the circle. setContentAccel and
 * setContentSecurity map a numeric flag to the reason and wire the click, and setContentAccel also
 * resets stored acceleration preferences. startAdAnimation waits 200 ms, then shrinks the circle,
 * moves the texts onto their fake placeholders and grows the action text's font while sliding the
 * ad layout up.
 */
package com.evvolor.pronetcut.utils;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.activity.ActivityNavigator;
import com.evvolor.pronetcut.activity.SaveResultActivity;
import com.evvolor.pronetcut.view.HookView;

/**
 * 环境检查结果页
 */

public final class SpeedTestFailedView extends BaseResultView {
    /**
     * Inflated root. The animation and the header height both test it for null.
     */
    View container;

    HookView circleView;
    TextView failedText;
    TextView optimizeText;

    View circleFakeView;
    View failedTextFakeView;
    View optimizeFakeView;

    public SpeedTestFailedView(SaveResultActivity activity) {
        super(activity);
    }

    public final boolean enable() {
        if (activity == null) {
            return false;
        }

        ViewStub vstub = (ViewStub) activity.findViewById(R.id.vstub_result_speedfailed);
        container = vstub.inflate();

        // These views are looked up through the whole activity rather than through the inflated
        // container.
        circleView = (HookView) activity.findViewById(R.id.speedtest_failed_circle);
        failedText = (TextView) activity.findViewById(R.id.speed_test_failed_text);
        optimizeText = (TextView) activity.findViewById(R.id.optimize_text);

        // The circle is put into its false state and tinted with the yellow button color before
        // any content is shown.
        circleView.setState(false);
        circleView.setCircleColor(activity.getResources().getColor(R.color.button_yellow_color));

        circleFakeView = activity.findViewById(R.id.speedtest_failed_circle_fake);
        failedTextFakeView = activity.findViewById(R.id.speed_test_failed_text_fake);
        optimizeFakeView   = activity.findViewById(R.id.optimize_text_fake);

        return true;
    }

    /**
     * @Title setContentAccel
     * @Description 加速环境检查失败后的展示
     */
    public final void setContentAccel(int flag) {
        if (!enable())
            return;

        // Mode 0 is MODE_PRIVATE. The stored BSSID and improve entries are overwritten before the
        // reason is shown.
        SharedPreferences prefs        = activity.getSharedPreferences("wifiAcceleration", 0);
        SharedPreferences.Editor editr = prefs.edit();
        editr.putString("KEY_BSSID",   "");
        editr.putInt("improve", 0);
        // apply() writes asynchronously, so this method does not wait for the disk.
        editr.apply();

        // Flags 6, 7 and 8 choose the reason, and any other flag keeps the text from the layout.
        switch (flag) {
        case 6:
            failedText.setText(R.string.network_3g);
            break;

        case 7:
            failedText.setText(R.string.not_connect);
            break;

        case 8:
            failedText.setText(R.string.singer_instable);
            break;
        }

        optimizeText.setText(R.string.connect_wifi);
        optimizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Goes to the main screen with 2 and 1, then finishes this activity so it does not
                // remain on the back stack.
                ActivityNavigator.toMain(SpeedTestFailedView.this.activity, 2, 1);
                activity.finish();
            }
        });
    }

    /**
     * @Title setContentSecurity
     * @Description 安全环境检查失败后的展示
     */
    public final void setContentSecurity(int flag) {
        // enable() is evaluated first, so the stub is inflated even when a negative flag makes
        // this method return.
        if (! enable() || flag < 0)
            return;

        // Retry is the default action text, and only flags 6 and 7 below replace it.
        optimizeText.setText(activity.getString(R.string.security_check_retry_button));

        switch (flag) {
        case 1:
            failedText.setText(activity.getString(R.string.result_encyption_none));
            break;

        case 2:
            failedText.setText(activity.getString(R.string.result_dns_danger));
            break;

        case 3:
            failedText.setText(activity.getString(R.string.result_arp_danger));
            break;

        case 4:
            failedText.setText(activity.getString(R.string.result_ssl_danger));
            break;

        case 6:
            failedText.setText(R.string.network_3g);
            optimizeText.setText(R.string.connect_wifi);
            break;

        case 7:
            failedText.setText(R.string.not_connect);
            optimizeText.setText(R.string.open_wifi);
            break;
        }

        // Every accepted flag gets the same action: the main screen with 2, after which this
        // activity finishes.
        optimizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ActivityNavigator.toMain(activity, 2);
                activity.finish();
            }
        });
    }

    /**
     * @Title startAdAnimation
     * @Description 开启动画
     */
    @Override
    public final void startAdAnimation() {
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Skips the animation when the stub was never inflated.
                if (activity == null || container == null) {
                    return;
                }

                // Unlike the other result views, this animation neither sets animating nor moves
                // or restarts the parise-share view.
                circleView.hideCircle();

                View adView              = activity.getAdLayout();
                final float adLayoutY    = adView.getY();
                // The font size in pixels is captured once, so each frame scales from the original
                // size instead of compounding.
                final float textFontSize = optimizeText.getTextSize();

                ValueAnimator AnimTransDistance = new ValueAnimator();
                AnimTransDistance.setDuration(600);
                AnimTransDistance.setObjectValues(new Object());

                ViewGroup.LayoutParams params = adView.getLayoutParams();
                params.height = adView.getHeight() + distance;
                // The ad layout grows by distance while moving up by distance, which keeps its
                // bottom edge fixed.
                adView.setLayoutParams(params);

                final ViewTransition circleTransition = new ViewTransition(circleView, circleFakeView);
                final ViewTransition failedTextTransition = new ViewTransition(failedText, failedTextFakeView);
                final ViewTransition optimizeTextTransition = new ViewTransition(optimizeText, optimizeFakeView);


                // All three are prepared before the animator starts, since every frame calls
                // setEvaluator on them.
                circleTransition.prepareValues();
                failedTextTransition.prepareValues();
                optimizeTextTransition.prepareValues();

                AnimTransDistance.setEvaluator(new TypeEvaluator() {
                    @Override
                    public final Object evaluate(float fraction, Object startValue, Object endValue) {
                        // The circle goes from full size to half, and the action text's transition
                        // scale goes from 1 to 0.7, for example 0.85 at fraction 0.5.
                        final float scale = (float)(1 - 0.5 * fraction);
                        circleTransition.setTransScale(scale);
                        circleTransition.setEvaluator(fraction);
                        failedTextTransition.setEvaluator(fraction);

                        final float optimizeScale = (float)(1 - 0.3 * fraction);
                        optimizeTextTransition.setTransScale(optimizeScale);
                        optimizeTextTransition.setEvaluator(fraction);

                        // 移动广告视图
                        View mView = activity.getAdLayout();
                        mView.setY(adLayoutY - fraction * distance);

                        // The pixel unit matches what getTextSize returned, so no density
                        // conversion applies. A 30 px font grows to 37.5 px at fraction 0.5 and to
                        // 45 px at the end.
                        optimizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                                 textFontSize * (1.0f + 0.5f * fraction));

                        return null;
                    }
                });

                AnimTransDistance.start();
            }
        }, 200);
    }

    @Override
    public final int getResultHeadHeight() {
        // Returns 0 before inflation, otherwise the last measured height.
        return container == null ? 0
            : container.getMeasuredHeight();
    }

    @Override
    protected final int calculateDisTance() {
        // Returns the dp222 dimension in whole pixels.
        return activity.getResources().getDimensionPixelSize(R.dimen.dp222);
    }
}
