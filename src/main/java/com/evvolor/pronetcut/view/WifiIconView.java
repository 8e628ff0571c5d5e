package com.evvolor.pronetcut.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A Wi-Fi signal fan: a dot and three arcs, lit from the bottom up by the signal percentage. The
 * style follows the network type of WifiItem: 1 saved (drawn green), 2 open, 3 needs a password
 * (with a small lock at the lower right).
 */
public class WifiIconView extends View
{
    private static final int STYLE_SAVED = 1;
    private static final int STYLE_OPEN = 2;
    private static final int STYLE_PASSWORD = 3;

    private static final int COLOR_SAVED = 0xff7cb342;
    private static final int COLOR_NORMAL = 0xff5a5a5a;
    private static final int COLOR_UNLIT = 0x33000000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;

    private int style = STYLE_OPEN;
    private int level = 0;
    /** Icon width in px; 0 until setWidth, in which case the view's own size is used. */
    private int iconWidth = 0;

    public WifiIconView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    /** The network type: 1 saved, 2 open, 3 needs a password. */
    public void setStyle(int style)
    {
        this.style = style;
        invalidate();
    }

    /**
     * Signal strength in percent, 0 to 100: below 25 lights the dot alone, from 25 one arc, from
     * 50 two and from 75 all three.
     */
    public void setLevel(int level)
    {
        this.level = Math.max(0, Math.min(100, level));
        invalidate();
    }

    /** Icon width in dp; a wrap-content view takes this size. */
    public void setWidth(int widthDp)
    {
        this.iconWidth = Math.round(widthDp * density);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int size = iconWidth > 0 ? iconWidth : Math.round(24 * density);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int availW = getWidth() - getPaddingLeft() - getPaddingRight();
        int availH = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(availW, availH);
        if (iconWidth > 0)
        {
            size = Math.min(size, iconWidth);
        }
        if (size <= 0)
        {
            return;
        }
        // The fan's point sits at the bottom centre; the arcs open upwards over 90 degrees.
        float cx = getPaddingLeft() + availW / 2f;
        float cy = getPaddingTop() + (availH + size) / 2f - size * 0.1f;
        int lit = level >= 75 ? 4 : level >= 50 ? 3 : level >= 25 ? 2 : 1;
        int color = style == STYLE_SAVED ? COLOR_SAVED : COLOR_NORMAL;
        float step = size * 0.8f / 4f;
        float stroke = step * 0.55f;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(cx, cy - stroke / 2f, stroke * 0.75f, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (int i = 1; i < 4; i++)
        {
            float r = step * i + stroke / 2f;
            rect.set(cx - r, cy - r, cx + r, cy + r);
            paint.setColor(i < lit ? color : COLOR_UNLIT);
            canvas.drawArc(rect, 225f, 90f, false, paint);
        }

        if (style == STYLE_PASSWORD)
        {
            drawLock(canvas, cx + size * 0.3f, cy - size * 0.05f, size * 0.28f);
        }
    }

    /** A padlock whose body is a square of the given side, centred on (x, y). */
    private void drawLock(Canvas canvas, float x, float y, float side)
    {
        paint.setColor(COLOR_NORMAL);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(side * 0.16f);
        float shackle = side * 0.32f;
        rect.set(x - shackle, y - side * 0.5f - shackle, x + shackle, y - side * 0.5f + shackle);
        canvas.drawArc(rect, 180f, 180f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        rect.set(x - side / 2f, y - side / 2f, x + side / 2f, y + side / 2f);
        canvas.drawRoundRect(rect, side * 0.12f, side * 0.12f, paint);
    }
}
