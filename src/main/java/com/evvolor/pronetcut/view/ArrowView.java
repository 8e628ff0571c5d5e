/*
 * Draws two stacked stroked chevrons, an upper one whose tip is the view's center and a lower one
 * just below it. Their size comes from the view's current width and height. The paths are rebuilt
 * in each onMeasure() and only drawn in onDraw(), so drawing depends on a measure pass having run
 * first.
 */
package com.evvolor.pronetcut.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class ArrowView extends View
{
    private Paint upPaint;
    private Paint downPaint;
    private float viewWidth;
    private float viewHeight;
    float arrowSize;
    Path upPath;
    Path downPath;

    public ArrowView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        upPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        upPaint.setStyle(Paint.Style.STROKE);
        downPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        downPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = getWidth();
        viewHeight = getHeight();
        // 1.42 is about sqrt(2)
        if (viewWidth * 1.42f > viewHeight)
        {
            arrowSize = viewHeight / 20 * 17;
        }
        else
        {
            arrowSize = viewWidth / 20 * 17;
        }
        upPaint.setStrokeWidth(arrowSize / 10);
        downPaint.setStrokeWidth(arrowSize / 10);

        upPath = new Path();
        // Each chevron spans arrowSize across and arrowSize / 2 down. The upper chevron ends at
        // the center, and the lower one starts at center height.
        upPath.moveTo(viewWidth / 2 - arrowSize / 2, viewHeight / 2 - arrowSize / 2);
        upPath.lineTo(viewWidth / 2, viewHeight / 2);
        upPath.lineTo(viewWidth / 2 + arrowSize / 2, viewHeight / 2 - arrowSize / 2);

        downPath = new Path();
        downPath.moveTo(viewWidth / 2 - arrowSize / 2, viewHeight / 2);
        downPath.lineTo(viewWidth / 2, viewHeight / 2 + arrowSize / 2);
        downPath.lineTo(viewWidth / 2 + arrowSize / 2, viewHeight / 2);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawPath(upPath, upPaint);
        canvas.drawPath(downPath, downPaint);
    }
}
