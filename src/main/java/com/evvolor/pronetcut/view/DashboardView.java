package com.evvolor.pronetcut.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.evvolor.pronetcut.utils.DateUtils;

/**
 * A speed gauge: a 270 degree dial from 0 to the maximum speed on a logarithmic scale, with a
 * needle, the dial filled up to it and the speed written in the middle. setProgrsee moves the
 * needle and may be called from any thread; the needle eases to each new value.
 */
public class DashboardView extends View
{
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;
    private static final long KIB = 1024L;
    private static final long MIB = 1024L * 1024L;
    /** Scale marks in bytes per second; those above the maximum are left out. */
    private static final long[] MARKS = {0, 64 * KIB, 256 * KIB, MIB, 4 * MIB, 16 * MIB, 64 * MIB};

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    private long maxSize = 100 * MIB;
    /** The last speed given, in bytes per second; written by any thread. */
    private volatile long speed;
    /** Where the needle is drawn, 0 to 1 of the dial. */
    private float shownFraction;
    /** Position of the opening sweep while it runs, else -1. */
    private float introFraction = -1f;
    private ValueAnimator introAnimator;
    private boolean visible = true;

    public DashboardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(0x40ffffff);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xffffffff);
        needlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        needlePaint.setStrokeCap(Paint.Cap.ROUND);
        needlePaint.setColor(0xffffffff);
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(0xb3ffffff);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The speed at the end of the dial, in bytes per second. */
    public void setMaxSize(long maxSize)
    {
        this.maxSize = Math.max(KIB, maxSize);
        invalidate();
    }

    /**
     * Moves the needle to the speed in bytes per second; values over the maximum pin it at the
     * end. Safe to call from a worker thread.
     */
    public void setProgrsee(long speed)
    {
        this.speed = Math.max(0, speed);
        postInvalidate();
    }

    /**
     * Swings the needle across the whole dial and back once, then lets it follow the speed.
     */
    public void duang()
    {
        if (introAnimator != null)
        {
            introAnimator.cancel();
        }
        introAnimator = ValueAnimator.ofFloat(0f, 1f, 0f);
        introAnimator.setDuration(1200);
        introAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        introAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                introFraction = animation.getAnimatedFraction() >= 1f ? -1f
                        : (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        introAnimator.start();
        if (!visible)
        {
            introAnimator.pause();
        }
    }

    /**
     * false pauses the opening sweep and stops easing the needle, true lets both go on.
     */
    public void setVisible(boolean visible)
    {
        this.visible = visible;
        if (introAnimator != null && introAnimator.isStarted())
        {
            if (visible)
            {
                introAnimator.resume();
            }
            else
            {
                introAnimator.pause();
            }
        }
        if (visible)
        {
            invalidate();
        }
    }

    /** Position of a speed on the dial: log(1 + speed / 1 KiB) against the same for the maximum. */
    private float fractionOf(long value)
    {
        if (value <= 0)
        {
            return 0f;
        }
        double f = Math.log1p((double) value / KIB) / Math.log1p((double) maxSize / KIB);
        return (float) Math.min(1.0, f);
    }

    private static String markLabel(long value)
    {
        return value >= MIB ? (value / MIB) + "M" : (value / KIB) + "K";
    }

    @Override
    protected void onDetachedFromWindow()
    {
        if (introAnimator != null)
        {
            introAnimator.cancel();
            introFraction = -1f;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0)
        {
            return;
        }
        float stroke = size / 20f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f - stroke;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, trackPaint);

        boolean settling = false;
        float fraction;
        if (introFraction >= 0f)
        {
            fraction = introFraction;
            shownFraction = 0f;
        }
        else
        {
            // Eases a fifth of the way to the target per frame.
            float target = fractionOf(speed);
            shownFraction += (target - shownFraction) * 0.2f;
            if (Math.abs(target - shownFraction) < 0.002f)
            {
                shownFraction = target;
            }
            else
            {
                settling = true;
            }
            fraction = shownFraction;
        }
        if (fraction > 0f)
        {
            canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * fraction, false, progressPaint);
        }

        labelPaint.setTextSize(size / 18f);
        float labelRadius = radius - stroke * 2f;
        for (long mark : MARKS)
        {
            if (mark > maxSize)
            {
                break;
            }
            double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * fractionOf(mark));
            canvas.drawText(mark == 0 ? "0" : markLabel(mark),
                    cx + (float) (labelRadius * Math.cos(angle)),
                    cy + (float) (labelRadius * Math.sin(angle)) + labelPaint.getTextSize() / 3f,
                    labelPaint);
        }

        double needleAngle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * fraction);
        float needleLength = radius * 0.55f;
        needlePaint.setStrokeWidth(stroke / 3f);
        canvas.drawLine(cx, cy, cx + (float) (needleLength * Math.cos(needleAngle)),
                cy + (float) (needleLength * Math.sin(needleAngle)), needlePaint);
        canvas.drawCircle(cx, cy, stroke / 2f, needlePaint);

        textPaint.setTextSize(size / 10f);
        canvas.drawText(DateUtils.formatSpeed(speed), cx, cy + radius * 0.55f, textPaint);

        if (settling && visible)
        {
            postInvalidateOnAnimation();
        }
    }
}
