package com.evvolor.pronetcut.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with a mark inside: a tick for a good result (state true, the default) or an exclamation
 * mark for a failed one (state false). Ring and mark share one colour. The mark draws itself in
 * when the view is attached; hideCircle fades the ring out and leaves the mark.
 */
public class HookView extends View
{
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path markPath = new Path();
    private final Path drawnPath = new Path();
    private final PathMeasure pathMeasure = new PathMeasure();
    private final float density;

    private boolean state = true;
    private int circleColor = 0xff7cb342;
    /** 0 to 1, how much of the mark is drawn. */
    private float markProgress = 1f;
    /** 0 to 1, opacity of the ring. */
    private float circleAlpha = 1f;
    private ValueAnimator markAnimator;
    private ValueAnimator circleAnimator;

    public HookView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * true draws a tick, false an exclamation mark.
     */
    public void setState(boolean state)
    {
        this.state = state;
        buildMarkPath(getWidth(), getHeight());
        invalidate();
    }

    /** Colour value (not a resource id) of the ring and the mark. */
    public void setCircleColor(int color)
    {
        this.circleColor = color;
        invalidate();
    }

    /**
     * Fades the ring out over 300 ms; the mark stays.
     */
    public void hideCircle()
    {
        if (circleAnimator != null)
        {
            circleAnimator.cancel();
        }
        circleAnimator = ValueAnimator.ofFloat(circleAlpha, 0f);
        circleAnimator.setDuration(300);
        circleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                circleAlpha = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        circleAnimator.start();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        markAnimator = ValueAnimator.ofFloat(0f, 1f);
        markAnimator.setDuration(500);
        markAnimator.setStartDelay(200);
        markAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                markProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        markProgress = 0f;
        markAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        if (markAnimator != null)
        {
            markAnimator.cancel();
        }
        if (circleAnimator != null)
        {
            circleAnimator.cancel();
        }
        markProgress = 1f;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        buildMarkPath(w, h);
    }

    /**
     * The tick runs from the left through a low point to the upper right; the exclamation mark is
     * a vertical bar with a dot below it. Both are sized from the ring's radius.
     */
    private void buildMarkPath(int w, int h)
    {
        markPath.reset();
        float r = Math.min(w, h) / 2f;
        float cx = w / 2f;
        float cy = h / 2f;
        if (state)
        {
            markPath.moveTo(cx - r * 0.45f, cy + r * 0.02f);
            markPath.lineTo(cx - r * 0.12f, cy + r * 0.33f);
            markPath.lineTo(cx + r * 0.48f, cy - r * 0.30f);
        }
        else
        {
            markPath.moveTo(cx, cy - r * 0.5f);
            markPath.lineTo(cx, cy + r * 0.15f);
            markPath.moveTo(cx, cy + r * 0.42f);
            markPath.lineTo(cx, cy + r * 0.43f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 24f);
        float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
        if (r <= 0)
        {
            return;
        }
        paint.setColor(circleColor);
        paint.setStrokeWidth(stroke);
        if (circleAlpha > 0f)
        {
            paint.setAlpha((int) (255 * circleAlpha));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
            paint.setAlpha(255);
        }

        paint.setStrokeWidth(stroke * 1.6f + density);
        if (markProgress >= 1f)
        {
            canvas.drawPath(markPath, paint);
            return;
        }
        // Draws the first markProgress of the path's total length, contour by contour.
        drawnPath.reset();
        pathMeasure.setPath(markPath, false);
        float total = 0f;
        do
        {
            total += pathMeasure.getLength();
        }
        while (pathMeasure.nextContour());
        float remaining = total * markProgress;
        pathMeasure.setPath(markPath, false);
        do
        {
            float length = pathMeasure.getLength();
            if (remaining <= 0f)
            {
                break;
            }
            pathMeasure.getSegment(0f, Math.min(length, remaining), drawnPath, true);
            remaining -= length;
        }
        while (pathMeasure.nextContour());
        canvas.drawPath(drawnPath, paint);
    }
}
