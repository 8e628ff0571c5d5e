package com.evvolor.pronetcut.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The spinner shown while apps are being cleaned: three arcs on an outer ring turning clockwise
 * and two on an inner ring turning the other way. duang starts the turning, stop ends it.
 */
public class SpeedBoostCleanRote extends View
{
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    /** Rotation of the outer ring in degrees. */
    private float angle;
    private ValueAnimator animator;

    public SpeedBoostCleanRote(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xffffffff);
    }

    /**
     * Starts turning, one outer turn per second, until stop; a second call keeps the current
     * turn.
     */
    public void duang()
    {
        if (animator != null && animator.isStarted())
        {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** Stops turning where it is. */
    public void stop()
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
        stop();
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
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float stroke = size / 24f;
        paint.setStrokeWidth(stroke);

        float outer = size / 2f - stroke;
        rect.set(cx - outer, cy - outer, cx + outer, cy + outer);
        paint.setAlpha(255);
        for (int i = 0; i < 3; i++)
        {
            canvas.drawArc(rect, angle + i * 120f, 70f, false, paint);
        }

        float inner = outer * 0.72f;
        rect.set(cx - inner, cy - inner, cx + inner, cy + inner);
        paint.setAlpha(150);
        for (int i = 0; i < 2; i++)
        {
            // The inner ring turns backwards at half speed.
            canvas.drawArc(rect, -angle / 2f + i * 180f, 100f, false, paint);
        }
    }
}
