package com.evvolor.pronetcut.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * White shield outline with a padlock in its middle, centred in the view.
 * <p>
 * Two animations: the protect animation fills the shield once from the bottom up, and the pulse
 * animation sends a fading ring out from the shield's centre over and over until it is stopped.
 */
public class LockShieldView extends View
{
    private static final int SHIELD_STROKE_COLOR = 0xffffffff;
    private static final int SHIELD_FILL_COLOR = 0x40ffffff;
    private static final int LOCK_COLOR = 0xffffffff;
    private static final int PULSE_ALPHA = 0x99;

    private static final long PROTECT_DURATION = 1200;
    private static final long PULSE_DURATION = 1600;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path shieldPath = new Path();
    private final RectF lockBody = new RectF();
    private final RectF shackleOval = new RectF();
    private final float density;

    /**
     * Whether the shield geometry matches the current size; cleared by resetMeasure and by size
     * changes, and rebuilt at the next draw.
     */
    private boolean measured;
    private float centerX;
    private float centerY;
    private float shieldTop;
    private float shieldBottom;
    private float shieldHalfWidth;
    private float strokeWidth;

    /**
     * Share of the shield's height, from the bottom, that is filled; 1 when no protect animation
     * runs.
     */
    private float protectProgress = 1f;
    /**
     * Pulse ring progress from 0 (at the shield) to 1 (at the view's edge, faded out); below 0
     * means no ring is drawn.
     */
    private float pulseProgress = -1f;

    private ValueAnimator protectAnimator;
    private ValueAnimator pulseAnimator;

    public LockShieldView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Drops the shield geometry and asks for a new layout, for when the view's frame has been
     * resized; the geometry is rebuilt from the new size at the next draw.
     */
    public void resetMeasure()
    {
        measured = false;
        requestLayout();
        invalidate();
    }

    /**
     * Plays the protect animation once: the shield's fill rises from the bottom to the top.
     */
    public void startProtectAnimator()
    {
        if (protectAnimator != null)
        {
            protectAnimator.cancel();
        }
        protectAnimator = ValueAnimator.ofFloat(0f, 1f);
        protectAnimator.setDuration(PROTECT_DURATION);
        protectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        protectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                protectProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        protectAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationCancel(Animator animation)
            {
                // A stopped animation leaves the shield full rather than part filled.
                protectProgress = 1f;
                invalidate();
            }
        });
        protectAnimator.start();
    }

    /**
     * Starts the repeating pulse ring; a pulse that is already running goes on unchanged.
     */
    public void startAnimator()
    {
        if (pulseAnimator != null && pulseAnimator.isRunning())
        {
            return;
        }
        pulseAnimator = ValueAnimator.ofFloat(0f, 1f);
        pulseAnimator.setDuration(PULSE_DURATION);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setInterpolator(new LinearInterpolator());
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                pulseProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        pulseAnimator.start();
    }

    /**
     * Stops both animations and leaves the still shield: full, with no ring.
     */
    public void stopAnimator()
    {
        if (pulseAnimator != null)
        {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        if (protectAnimator != null)
        {
            protectAnimator.cancel();
            protectAnimator = null;
        }
        pulseProgress = -1f;
        protectProgress = 1f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        stopAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        measured = false;
    }

    /**
     * Builds the shield outline for the current size: its height is 80% of the smaller side and its
     * width 80% of its height, leaving room around it for the pulse ring.
     */
    private void measureShield()
    {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        centerX = getPaddingLeft() + width / 2f;
        centerY = getPaddingTop() + height / 2f;
        float shieldHeight = Math.min(width, height) * 0.8f;
        shieldHalfWidth = shieldHeight * 0.4f;
        shieldTop = centerY - shieldHeight / 2f;
        shieldBottom = centerY + shieldHeight / 2f;
        strokeWidth = Math.max(density * 2f, shieldHeight / 40f);

        float left = centerX - shieldHalfWidth;
        float right = centerX + shieldHalfWidth;
        // Straight shoulders from the top point down to 18% of the height, straight sides down to
        // the middle, then two curves meeting at the bottom point.
        float shoulderY = shieldTop + shieldHeight * 0.18f;
        shieldPath.reset();
        shieldPath.moveTo(centerX, shieldTop);
        shieldPath.lineTo(right, shoulderY);
        shieldPath.lineTo(right, centerY);
        shieldPath.quadTo(right, shieldBottom - shieldHeight * 0.15f, centerX, shieldBottom);
        shieldPath.quadTo(left, shieldBottom - shieldHeight * 0.15f, left, centerY);
        shieldPath.lineTo(left, shoulderY);
        shieldPath.close();

        // The lock's body is a rounded box just below the shield's middle, with the shackle arch
        // on top of it.
        float lockWidth = shieldHalfWidth * 0.9f;
        float lockHeight = lockWidth * 0.75f;
        float lockTop = centerY - lockHeight * 0.2f;
        lockBody.set(centerX - lockWidth / 2f, lockTop, centerX + lockWidth / 2f, lockTop + lockHeight);
        float shackleRadius = lockWidth * 0.3f;
        shackleOval.set(centerX - shackleRadius, lockTop - shackleRadius * 1.6f,
                centerX + shackleRadius, lockTop + shackleRadius * 0.4f);
        measured = true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (getWidth() <= 0 || getHeight() <= 0)
        {
            return;
        }
        if (!measured)
        {
            measureShield();
        }

        if (pulseProgress >= 0f)
        {
            // The ring grows from the shield's half height to the nearer view edge while fading.
            float startRadius = (shieldBottom - shieldTop) / 2f;
            float endRadius = Math.min(getWidth(), getHeight()) / 2f - strokeWidth;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth / 2f);
            paint.setColor(SHIELD_STROKE_COLOR);
            paint.setAlpha((int) (PULSE_ALPHA * (1f - pulseProgress)));
            canvas.drawCircle(centerX, centerY, startRadius + (endRadius - startRadius) * pulseProgress, paint);
        }

        // Fill, clipped to the lower protectProgress share of the shield's height.
        float fillTop = shieldBottom - (shieldBottom - shieldTop) * protectProgress;
        canvas.save();
        canvas.clipRect(0, fillTop, getWidth(), getHeight());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(SHIELD_FILL_COLOR);
        canvas.drawPath(shieldPath, paint);
        canvas.restore();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(SHIELD_STROKE_COLOR);
        canvas.drawPath(shieldPath, paint);

        paint.setColor(LOCK_COLOR);
        canvas.drawArc(shackleOval, 180f, 180f, false, paint);
        // The shackle's legs run from the arch's ends down into the body.
        canvas.drawLine(shackleOval.left, shackleOval.centerY(), shackleOval.left, lockBody.top, paint);
        canvas.drawLine(shackleOval.right, shackleOval.centerY(), shackleOval.right, lockBody.top, paint);
        paint.setStyle(Paint.Style.FILL);
        float corner = lockBody.height() / 6f;
        canvas.drawRoundRect(lockBody, corner, corner, paint);
    }
}
