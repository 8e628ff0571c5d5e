package com.evvolor.pronetcut.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * A shield outline with a scan band that sweeps up and down inside it while a security check
 * runs. duang starts the sweep, stop ends it; setVisible(false) pauses it while the screen is in
 * the background.
 */
public class ShieldView extends View
{
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scanPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path shieldPath = new Path();
    private final float density;

    /** 0 at the top of the shield, 1 at the bottom. */
    private float scan;
    private ValueAnimator animator;
    private boolean visible = true;

    public ShieldView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeWidth(3 * density);
        outlinePaint.setColor(0xffffffff);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x26ffffff);
        scanPaint.setStyle(Paint.Style.FILL);
        scanPaint.setColor(0x66ffffff);
    }

    /**
     * Starts the sweep from the top, or restarts it when it is already running.
     */
    public void duang()
    {
        stopAnimator();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                scan = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
        if (!visible)
        {
            animator.pause();
        }
    }

    /** Ends the sweep; the shield stays drawn. */
    public void stop()
    {
        stopAnimator();
        invalidate();
    }

    /**
     * false pauses a running sweep, true lets it go on; a stopped view stays stopped.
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
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // A shield 0.8 times as wide as it is tall: flat top with dipped middle, straight sides,
        // curving down to a point.
        float height = Math.min(h, w / 0.8f) * 0.8f;
        float width = height * 0.8f;
        float left = (w - width) / 2f;
        float top = (h - height) / 2f;
        float right = left + width;
        float bottom = top + height;
        float cx = w / 2f;
        shieldPath.reset();
        shieldPath.moveTo(cx, top);
        shieldPath.quadTo(cx + width * 0.25f, top + height * 0.1f, right, top + height * 0.1f);
        shieldPath.lineTo(right, top + height * 0.45f);
        shieldPath.quadTo(right, top + height * 0.8f, cx, bottom);
        shieldPath.quadTo(left, top + height * 0.8f, left, top + height * 0.45f);
        shieldPath.lineTo(left, top + height * 0.1f);
        shieldPath.quadTo(cx - width * 0.25f, top + height * 0.1f, cx, top);
        shieldPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.drawPath(shieldPath, fillPaint);
        if (animator != null)
        {
            float height = Math.min(getHeight(), getWidth() / 0.8f) * 0.8f;
            float top = (getHeight() - height) / 2f;
            float band = height * 0.12f;
            float y = top - band + (height + band) * scan;
            canvas.save();
            canvas.clipPath(shieldPath);
            canvas.drawRect(0, y, getWidth(), y + band, scanPaint);
            canvas.restore();
        }
        canvas.drawPath(shieldPath, outlinePaint);
    }
}
