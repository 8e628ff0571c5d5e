package com.evvolor.pronetcut.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A translucent disc with rings that spread from its edge to the edge of the view and fade, as a
 * Wi-Fi signal going out. duang starts the rings, stop ends them; setVisible(false) pauses them
 * while the screen is in the background.
 */
public class WifiWaveView extends View
{
    private static final int WAVE_COUNT = 3;
    private static final long WAVE_PERIOD = 2400;

    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private float circleRadius;
    /** 0 to 1, position of the first ring in its travel. */
    private float phase;
    private ValueAnimator animator;
    private boolean visible = true;

    public WifiWaveView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        circleRadius = 60 * density;
        discPaint.setStyle(Paint.Style.FILL);
        discPaint.setColor(0x33ffffff);
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setColor(0xffffffff);
        wavePaint.setStrokeWidth(2 * density);
    }

    /** Radius of the centre disc in dp; the rings start from its edge. */
    public void setCircleRadius(int radiusDp)
    {
        this.circleRadius = radiusDp * density;
        invalidate();
    }

    /**
     * Starts the rings, or restarts them from the disc when they are already running.
     */
    public void duang()
    {
        stopAnimator();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(WAVE_PERIOD);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
        if (!visible)
        {
            animator.pause();
        }
    }

    /** Ends the rings and leaves the disc alone. */
    public void stop()
    {
        stopAnimator();
        invalidate();
    }

    /**
     * false pauses running rings where they are, true lets them go on; a stopped view stays
     * stopped.
     */
    public void setVisible(boolean visible)
    {
        this.visible = visible;
        if (animator == null)
        {
            return;
        }
        if (visible)
        {
            animator.resume();
        }
        else
        {
            animator.pause();
        }
    }

    private void stopAnimator()
    {
        if (animator != null)
        {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        stopAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        float disc = Math.min(circleRadius, maxRadius);
        canvas.drawCircle(cx, cy, disc, discPaint);
        if (animator == null || maxRadius <= disc)
        {
            return;
        }
        // The rings are evenly spaced in time; each grows from the disc to the edge and fades.
        for (int i = 0; i < WAVE_COUNT; i++)
        {
            float t = (phase + (float) i / WAVE_COUNT) % 1f;
            wavePaint.setAlpha((int) (200 * (1f - t)));
            canvas.drawCircle(cx, cy, disc + (maxRadius - disc) * t, wavePaint);
        }
    }
}
