package com.evvolor.pronetcut.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.activity.SaveResultActivity;

/**
 * Speed block of the full-check result, inflated from ViewStub R.id.vstub_result_ad_section under
 * the success header, above the ad. The full check clears the header's own speed line and shows
 * the measured download speed here instead: the block fades in and rises into place while the
 * number counts up to the speed.
 */
public final class AdSection extends BaseResultView {
    /**
     * The inflated block; null until enable() has inflated it.
     */
    View adView;
    TextView speedText;
    TextView levelText;

    /**
     * Download speed in bytes per second given to setContent.
     */
    long speed = 0;

    public AdSection(SaveResultActivity activity) {
        super(activity);
    }

    /**
     * Inflates the stub on the first call and reuses the block afterwards. Returns false when there
     * is no activity or the screen has no such stub.
     */
    public final boolean enable() {
        if (activity == null) {
            return false;
        }
        if (adView == null) {
            View stub = activity.findViewById(R.id.vstub_result_ad_section);
            if (!(stub instanceof ViewStub)) {
                return false;
            }
            adView = ((ViewStub) stub).inflate();
            speedText = (TextView) adView.findViewById(R.id.ad_section_speed);
            levelText = (TextView) adView.findViewById(R.id.ad_section_level);
        }
        return true;
    }

    /**
     * Shows the speed, in bytes per second, with the level it falls in. The thresholds are those of
     * the speed test result: 4 MB/s, 1 MB/s and 64 KB/s.
     */
    public final void setContent(long speed) {
        if (!enable()) {
            return;
        }
        this.speed = speed < 0 ? 0 : speed;
        speedText.setText(DateUtils.formatSpeed(this.speed));
        int level;
        if (this.speed >= 4 * 1024 * 1024L) {
            level = R.string.speed_test_resul_fastest;
        } else if (this.speed >= 1024 * 1024L) {
            level = R.string.speed_test_result_faster;
        } else if (this.speed >= 64 * 1024L) {
            level = R.string.speed_test_result_lower;
        } else {
            level = R.string.speed_test_result_lowest;
        }
        levelText.setText(level);
    }

    /**
     * After 200 ms the block fades in from distance below its place and rises into it over 600 ms
     * while the number counts up from 0 to the speed.
     */
    @Override
    public final void startAdAnimation() {
        if (!enable()) {
            return;
        }
        // Hidden right away so the block does not show its final state during the delay.
        adView.setAlpha(0f);
        adView.setTranslationY(distance);
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (activity == null || adView == null) {
                    return;
                }
                animating = true;
                ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setDuration(600);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public final void onAnimationUpdate(ValueAnimator animation) {
                        float fraction = (Float) animation.getAnimatedValue();
                        adView.setAlpha(fraction);
                        adView.setTranslationY((1f - fraction) * distance);
                        speedText.setText(DateUtils.formatSpeed((long) (speed * fraction)));
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        // Also reached on cancel; the block is then put in its final state.
                        adView.setAlpha(1f);
                        adView.setTranslationY(0f);
                        speedText.setText(DateUtils.formatSpeed(speed));
                        animating = false;
                    }
                });
                animator.start();
            }
        }, 200);
    }

    @Override
    public final int getResultHeadHeight() {
        return adView == null ? 0 : adView.getMeasuredHeight();
    }

    @Override
    protected final int calculateDisTance() {
        return activity.getResources().getDimensionPixelSize(R.dimen.dp24);
    }
}
