package com.evvolor.pronetcut.powerApp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

/**
 * A TextView that counts up from 0 to a number: set the target with withNumber and the length with
 * setDuration, then call start. The listener set with setOnEnd hears when the count reaches the
 * number.
 */
public class RiseNumberTextView extends TextView {
    /** Told once the count has reached the number. */
    public interface OnEndListener {
        void onEndFinish();
    }

    private int number;
    private long duration = 1000;
    private OnEndListener onEndListener;
    private ValueAnimator animator;

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView withNumber(int number) {
        this.number = number;
        return this;
    }

    /** Length of the count in milliseconds; 1000 unless set. */
    public RiseNumberTextView setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /** The listener may be set before or after start, as long as the count is still running. */
    public void setOnEnd(OnEndListener listener) {
        this.onEndListener = listener;
    }

    /**
     * Shows 0 and counts to the number, slowing down towards the end. A running count is
     * restarted.
     */
    public void start() {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(0, number);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    setText(String.valueOf(number));
                    if (onEndListener != null) {
                        onEndListener.onEndFinish();
                    }
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
