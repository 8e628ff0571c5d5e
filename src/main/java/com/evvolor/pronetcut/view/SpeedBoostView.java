package com.evvolor.pronetcut.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * The boost gauge: a 270 degree track opening at the bottom, filled clockwise first with the
 * current part and then, in a highlight colour, with the part the boost would add. Angles are
 * in degrees along the track.
 */
public class SpeedBoostView extends View
{
    private static final float START_ANGLE = 135f;
    private static final float TRACK_ANGLE = 270f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boostPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    private float currentDegrees;
    private float boostDegrees;
    /** 0 to 1, how much of the two parts initAnimation has drawn so far. */
    private float progress = 1f;
    private ValueAnimator animator;

    public SpeedBoostView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(0x40ffffff);
        currentPaint.setStyle(Paint.Style.STROKE);
        currentPaint.setStrokeCap(Paint.Cap.ROUND);
        currentPaint.setColor(0xffffffff);
        boostPaint.setStyle(Paint.Style.STROKE);
        boostPaint.setStrokeCap(Paint.Cap.ROUND);
        boostPaint.setColor(0xfffab533);
    }

    /**
     * @param current degrees of track filled from the start, at most 270
     * @param boost degrees added after that in the highlight colour; the sum is kept within the
     *        track
     */
    public void setDegrees(float current, float boost)
    {
        this.currentDegrees = Math.max(0f, Math.min(TRACK_ANGLE, current));
        this.boostDegrees = Math.max(0f, Math.min(TRACK_ANGLE - currentDegrees, boost));
        invalidate();
    }

    /**
     * Draws both parts in from an empty track over one second: the current part first, then the
     * boost part.
     */
    public void initAnimation()
    {
        if (animator != null)
        {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        progress = 0f;
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        if (animator != null)
        {
            animator.cancel();
            progress = 1f;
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
        float stroke = size / 14f;
        float radius = size / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        trackPaint.setStrokeWidth(stroke);
        currentPaint.setStrokeWidth(stroke);
        boostPaint.setStrokeWidth(stroke);
        canvas.drawArc(arcRect, START_ANGLE, TRACK_ANGLE, false, trackPaint);

        // The drawn length grows along both parts in turn.
        float drawn = (currentDegrees + boostDegrees) * progress;
        float current = Math.min(drawn, currentDegrees);
        float boost = Math.max(0f, drawn - currentDegrees);
        if (current > 0f)
        {
            canvas.drawArc(arcRect, START_ANGLE, current, false, currentPaint);
        }
        if (boost > 0f)
        {
            canvas.drawArc(arcRect, START_ANGLE + currentDegrees, boost, false, boostPaint);
        }
    }
}
