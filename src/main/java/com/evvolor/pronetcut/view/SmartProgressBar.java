package com.evvolor.pronetcut.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal rounded bar for a used amount out of a total, such as data used out of a data plan.
 * The filled share is currentProgress / maxProgress, kept within 0 and 1; once the current value
 * reaches a positive maximum the whole bar turns to the warning colour.
 */
public class SmartProgressBar extends View
{
    private static final int TRACK_COLOR = 0x33ffffff;
    private static final int PROGRESS_COLOR = 0xffffffff;
    private static final int OVERUSED_COLOR = 0xfff55223;

    private long maxProgress = 0;
    private long currentProgress = 0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SmartProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * A maximum of 0 or less draws an empty bar.
     */
    public void setMaxProgress(long maxProgress)
    {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setCurrentProgress(long currentProgress)
    {
        this.currentProgress = currentProgress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top)
        {
            return;
        }
        float corner = (bottom - top) / 2f;

        paint.setColor(TRACK_COLOR);
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, corner, corner, paint);

        if (maxProgress <= 0 || currentProgress <= 0)
        {
            return;
        }
        boolean overused = currentProgress >= maxProgress;
        float share = overused ? 1f : (float) ((double) currentProgress / maxProgress);
        paint.setColor(overused ? OVERUSED_COLOR : PROGRESS_COLOR);
        rect.set(left, top, left + (right - left) * share, bottom);
        canvas.drawRoundRect(rect, corner, corner, paint);
    }
}
