package com.evvolor.pronetcut.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.Arrays;

/**
 * Ripples on water: a solid source disc in the middle and shaded rings that spread from it to
 * the edge of the view and fade. The ripples run whenever the view is attached to a window.
 */
public class WaterWaveView extends View
{
    private static final int WAVE_COUNT = 4;
    private static final long WAVE_PERIOD = 4000;

    private final Paint sourcePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int waveColor = 0xff7cb342;
    private float sourceRadius;
    /** 0 to 1, how far the first ring has travelled. */
    private float phase;
    private ValueAnimator animator;

    public WaterWaveView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        sourceRadius = 24 * getResources().getDisplayMetrics().density;
        sourcePaint.setStyle(Paint.Style.FILL);
        wavePaint.setStyle(Paint.Style.FILL);
        setWaveColor(waveColor);
    }

    /** Colour value of the source disc and the ripples. */
    public void setWaveColor(int color)
    {
        this.waveColor = color;
        sourcePaint.setColor(color);
        wavePaint.setColor(color);
        invalidate();
    }

    /** Radius of the source disc in pixels; the ripples start at its edge. */
    public void setFillWaveSourceShapeRadius(int radius)
    {
        this.sourceRadius = radius;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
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
    }

    @Override
    protected void onDetachedFromWindow()
    {
        if (animator != null)
        {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        float source = Math.min(sourceRadius, maxRadius);
        if (maxRadius > source)
        {
            // Outer rings first, so the nearer, stronger ones are drawn over them.
            int baseAlpha = Color.alpha(waveColor);
            float[] ts = new float[WAVE_COUNT];
            for (int i = 0; i < WAVE_COUNT; i++)
            {
                ts[i] = (phase + (float) i / WAVE_COUNT) % 1f;
            }
            Arrays.sort(ts);
            for (int i = WAVE_COUNT - 1; i >= 0; i--)
            {
                float t = ts[i];
                wavePaint.setAlpha((int) (baseAlpha * 0.35f * (1f - t)));
                canvas.drawCircle(cx, cy, source + (maxRadius - source) * t, wavePaint);
            }
        }
        canvas.drawCircle(cx, cy, source, sourcePaint);
    }
}
