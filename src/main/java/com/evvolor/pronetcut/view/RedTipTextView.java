package com.evvolor.pronetcut.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that can draw a small red dot just after the end of its first text line, level with
 * the top of that line, marking something new behind the text.
 */
public class RedTipTextView extends TextView
{
    private static final int TIP_COLOR = 0xfff23b3b;
    private static final float TIP_RADIUS_DP = 3f;
    private static final float TIP_GAP_DP = 2f;

    private boolean showRedTip;
    private float tipRadius;
    private float tipGap;
    private Paint tipPaint;

    public RedTipTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        float density = getResources().getDisplayMetrics().density;
        tipRadius = TIP_RADIUS_DP * density;
        tipGap = TIP_GAP_DP * density;
        tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tipPaint.setStyle(Paint.Style.FILL);
        tipPaint.setColor(TIP_COLOR);
    }

    public void setShowRedTip(boolean show)
    {
        showRedTip = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (!showRedTip)
        {
            return;
        }
        Layout layout = getLayout();
        float cx;
        float cy;
        if (layout != null && layout.getLineCount() > 0)
        {
            // The total paddings include compound drawables and the offset for gravity, so these
            // are the line's coordinates in the view.
            cx = getTotalPaddingLeft() + layout.getLineRight(0) + tipGap + tipRadius;
            cy = getTotalPaddingTop() + layout.getLineTop(0) + tipRadius;
        }
        else
        {
            cx = getWidth() - getPaddingRight() - tipRadius;
            cy = getPaddingTop() + tipRadius;
        }
        // A line that fills the width would push the dot out of the view, so it is kept inside.
        cx = Math.min(cx, getWidth() - tipRadius);
        canvas.drawCircle(getScrollX() + cx, getScrollY() + cy, tipRadius, tipPaint);
    }
}
