package com.evvolor.pronetcut.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Wi-Fi signal icon: a quarter-circle fan opening upwards from the bottom centre, made of NUMBER
 * parts (a small wedge at the point, then rings outwards). The first state parts are drawn in the
 * fill colour and the rest in the back colour, so state 0 is no signal and state NUMBER is full.
 */
public class WifiView extends View
{
    /**
     * The fan spans 90 degrees centred on straight up; angles run clockwise from 3 o'clock.
     */
    private static final float START_ANGLE = 225f;
    private static final float SWEEP_ANGLE = 90f;
    /**
     * Share of each ring's step that is drawn; the rest is the gap to the next ring.
     */
    private static final float RING_SHARE = 0.6f;

    private int fillColor = Color.WHITE;
    private int backColor = 0x4dffffff;
    private int number = 4;
    private int state = 0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public WifiView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setFillColor(int fillColor)
    {
        this.fillColor = fillColor;
        invalidate();
    }

    public void setBackColor(int backColor)
    {
        this.backColor = backColor;
        invalidate();
    }

    /**
     * Sets how many parts the fan has; values below 1 are taken as 1.
     */
    public void setNUMBER(int number)
    {
        this.number = Math.max(1, number);
        this.state = Math.min(state, this.number);
        invalidate();
    }

    /**
     * Sets how many parts, counted from the point outwards, are filled: 0 to NUMBER, with values
     * outside that range clamped.
     */
    public void setState(int state)
    {
        this.state = Math.max(0, Math.min(state, number));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0)
        {
            return;
        }
        float cx = left + width / 2f;
        float cy = top + height;
        // The fan's half width at radius r is r * sin(45°), so the largest radius that fits is the
        // smaller of the height and width / (2 * sin 45°).
        float maxRadius = Math.min(height, width / (2f * (float) Math.sin(Math.PI / 4)));
        float step = maxRadius / number;

        for (int i = 0; i < number; i++)
        {
            paint.setColor(i < state ? fillColor : backColor);
            if (i == 0)
            {
                // The innermost part is a solid wedge from the point.
                float r = step * (1f - (1f - RING_SHARE) / 2f);
                paint.setStyle(Paint.Style.FILL);
                oval.set(cx - r, cy - r, cx + r, cy + r);
                canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, true, paint);
            }
            else
            {
                float strokeWidth = step * RING_SHARE;
                // The stroke is centred on the radius, so ring i covers the middle of its step.
                float r = step * i + step / 2f;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                paint.setStrokeCap(Paint.Cap.BUTT);
                oval.set(cx - r, cy - r, cx + r, cy + r);
                canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, paint);
            }
        }
    }
}
