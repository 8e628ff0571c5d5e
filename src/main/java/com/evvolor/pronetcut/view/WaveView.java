/*
 * Draws a faint filled disc across the view's width plus a ring that a ValueAnimator grows outward
 * while fading a given color. The animator's evaluator writes the ring radius and stroke color
 * into shared fields and asks for a redraw, and onDraw then strokes the ring and paints the disc.
 * startWave builds the animator on its first call only, stopWave cancels it, and detaching from
 * the window stops it.
 */
package com.evvolor.pronetcut.view;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

public class WaveView extends View {
    Paint paint;
    /**
     * Taken from the measured size and used both as the circle center and to bound the ring's
     * largest radius.
     */
    float viewWidth, viewHeight;
    ValueAnimator animator;
    float innerRadius = 0;
    int radius = 0;
    private float density;

    public WaveView(Context context) {
        super(context);
        init(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        density = outMetrics.density;

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, paint);

        // The shared paint is switched to fill and a translucent white for the disc, so its color
        // is overwritten every draw; the ring's color on later frames comes from the evaluator
        // setting it again.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x08ffffff);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2, paint);
    }

    /**
     * Takes dp, so with density 2 a value of 30 becomes 60 px; it affects only radii computed on
     * later animation frames.
     */
    public void setInnerRadius(int innerRadius) {
        this.innerRadius = innerRadius * density;
    }

    public void startWave(int animDuration, int animRepeatCount, final int color, final float maxProgress) {
        final int red, green, blue, alpha;
        // Splits the packed ARGB int into channels, so 0x80FF0000 gives alpha 128, red 255, green
        // 0 and blue 0.
        red = (color >> 16) & 0xFF;
        green = (color >> 8) & 0xFF;
        blue = (color >> 0) & 0xFF;
        alpha = (color >> 24) & 0xFF;

        // Duration, repeat count, color and maxProgress are captured only when the animator is
        // first built; later calls with other values just restart the existing animator if it has
        // stopped.
        if (animator == null) {
            animator = new ValueAnimator();
            animator.setDuration(animDuration);
            animator.setRepeatCount(animRepeatCount);
            // A single placeholder value, because the evaluator ignores the start and end values
            // and uses only the fraction.
            animator.setObjectValues(new PointF(0, 0));
            animator.setInterpolator(new LinearInterpolator());
            animator.setEvaluator(new TypeEvaluator<PointF>() {
                @Override
                public PointF evaluate(float fraction, PointF startValue,
                                       PointF endValue) {
                    // In a 200 by 300 view with innerRadius 20, maxRadius is 100 and maxStep is
                    // 0.8, so fraction 0.5 gives radius 60 and fraction 1 gives 100; the ring
                    // spans from innerRadius to the smaller half-dimension.
                    float maxRadius = Math.min(viewWidth / 2, viewHeight / 2);
                    float maxStep = (maxRadius - innerRadius) / maxRadius;
                    radius = (int) (innerRadius + maxRadius * fraction * maxStep);
                    // Alpha falls linearly, reaching 0 when fraction equals maxProgress; with
                    // maxProgress below 1 it stays at 0 after that point.
                    paint.setColor(Color.argb(Math.max(0, (int) (alpha * (1.0f - fraction / maxProgress))), red, green, blue));
                    postInvalidate();
                    return null;
                }
            });
            try {
                animator.start();
            } catch (Exception e) {
            }
        } else {
            if (!animator.isRunning()) {
                animator.start();
            }
        }
    }

    /**
     * Cancelling leaves the last radius and color in the fields, and a later start runs again from
     * fraction 0.
     */
    public void stopWave() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    /**
     * A view taken off the screen stops its wave, so the animator does not keep redrawing it; the
     * next startWave restarts it.
     */
    @Override
    protected void onDetachedFromWindow() {
        stopWave();
        super.onDetachedFromWindow();
    }
}
