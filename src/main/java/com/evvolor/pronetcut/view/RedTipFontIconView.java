package com.evvolor.pronetcut.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * FontIconView that can draw a small red dot near its top-right corner, marking something new
 * behind the icon.
 */
public class RedTipFontIconView extends FontIconView
{
    private static final int TIP_COLOR = 0xfff23b3b;
    private static final float TIP_RADIUS_DP = 3f;
    private static final float BORDER_WIDTH_DP = 1.5f;

    private boolean showRedTip;
    private boolean showBorder;
    /**
     * Distance in pixels from the view's right edge and top edge to the dot's centre.
     */
    private float offsetX;
    private float offsetY;
    private float tipRadius;
    private float borderWidth;
    private Paint tipPaint;

    public RedTipFontIconView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        float density = getResources().getDisplayMetrics().density;
        tipRadius = TIP_RADIUS_DP * density;
        borderWidth = BORDER_WIDTH_DP * density;
        // By default the dot touches the top and right edges from inside.
        offsetX = tipRadius + borderWidth;
        offsetY = tipRadius + borderWidth;
        tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tipPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Shows or hides the dot at its current place, without a border.
     */
    public void setShowRedTip(boolean show)
    {
        setShowRedTip(show, false);
    }

    /**
     * Shows or hides the dot at its current place.
     *
     * @param border whether the dot gets a white ring, which keeps it visible over a coloured icon
     */
    public void setShowRedTip(boolean show, boolean border)
    {
        showRedTip = show;
        showBorder = border;
        invalidate();
    }

    /**
     * Shows or hides the dot and places its centre offsetX dp left of the right edge and offsetY
     * dp below the top edge; the place is kept for later calls without offsets.
     */
    public void setShowRedTip(boolean show, boolean border, int offsetX, int offsetY)
    {
        float density = getResources().getDisplayMetrics().density;
        this.offsetX = offsetX * density;
        this.offsetY = offsetY * density;
        setShowRedTip(show, border);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (!showRedTip)
        {
            return;
        }
        float cx = getScrollX() + getWidth() - offsetX;
        float cy = getScrollY() + offsetY;
        if (showBorder)
        {
            tipPaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, tipRadius + borderWidth, tipPaint);
        }
        tipPaint.setColor(TIP_COLOR);
        canvas.drawCircle(cx, cy, tipRadius, tipPaint);
    }
}
