/*
 * A flat horizontal bar that fills its whole area with a background color, then draws a progress
 * rectangle from the left edge. The rectangle's width is currentProgress / maxProgress of the view
 * width. Both colors come from XML attributes with resource defaults. setProgress() stores the
 * value and redraws.
 */
package com.evvolor.pronetcut.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.ResourceIds;

public class BatteryProgressBar extends View
{
    private float maxProgress = 10000f;
    private float progress = 500f;
    private float currentProgress = 0f;

    private final int backgroundColor;
    private final int progressColor;

    private boolean showProgress = true;

    public BatteryProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Index 0 is the background color and index 1 is the progress color. The array is recycled
        // as soon as both are read.
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, ResourceIds.Styleable.BatteryProgressBar);
        backgroundColor = attributes.getColor(0, getResources().getColor(R.color.progress_bg_default_color));
        progressColor = attributes.getColor(1, getResources().getColor(R.color.progress_default_color));
        attributes.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();

        // draw background rect
        RectF bgRect = new RectF(0f, 0f, width, height);

        Paint bgPaint = new Paint();
        bgPaint.setColor(backgroundColor);
        canvas.drawRect(bgRect, bgPaint);

        Paint showPaint = new Paint();
        showPaint.setColor(progressColor);
        // For example, a width of 200 and progress of 2500 out of 10000 gives a 50 px fill. Values
        // are not clamped to the range from 0 to maxProgress.
        RectF progressRect = new RectF(0f, 0f, width * currentProgress / maxProgress, height);
        canvas.drawRect(progressRect, showPaint);
    }

    public float getMaxProgress()
    {
        return maxProgress;
    }

    /**
     * Does not redraw on its own. The new maximum shows at the next invalidate, such as the next
     * setProgress().
     */
    public void setMaxProgress(float maxProgress)
    {
        this.maxProgress = maxProgress;
    }

    /**
     * @param pro the progress between 0 ~ maxProgress
     */
    public void setProgress(float pro)
    {
        currentProgress = pro;
        invalidate();
    }

    public float getProgress()
    {
        return progress;
    }

    public float getCurrentProgress()
    {
        return currentProgress;
    }
}
