package com.evvolor.pronetcut.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Mobile signal icon: NUMBER bars standing on the bottom edge and rising from left to right. The
 * first state bars are drawn in the fill colour and the rest in the back colour, so state 0 is no
 * signal and state NUMBER is full.
 */
public class SignalView extends View
{
    /**
     * Gap between two bars as a share of one bar's width.
     */
    private static final float GAP_SHARE = 0.5f;

    private int fillColor = Color.WHITE;
    private int backColor = 0x4dffffff;
    private int number = 3;
    private int state = 0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();

    public SignalView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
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
     * Sets how many bars are drawn; values below 1 are taken as 1.
     */
    public void setNUMBER(int number)
    {
        this.number = Math.max(1, number);
        this.state = Math.min(state, this.number);
        invalidate();
    }

    /**
     * Sets how many bars, counted from the left, are filled: 0 to NUMBER, with values outside that
     * range clamped.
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
        // number bars and number - 1 gaps fill the width; e.g. 3 bars over 80 px are 20 px wide
        // with 10 px gaps.
        float barWidth = width / (number + (number - 1) * GAP_SHARE);
        float corner = barWidth / 4f;
        float bottom = top + height;
        for (int i = 0; i < number; i++)
        {
            float barLeft = left + i * barWidth * (1f + GAP_SHARE);
            // Bar i is (i + 1) / number of the full height.
            float barTop = bottom - height * (i + 1) / number;
            paint.setColor(i < state ? fillColor : backColor);
            bar.set(barLeft, barTop, barLeft + barWidth, bottom);
            canvas.drawRoundRect(bar, corner, corner, paint);
        }
    }
}
