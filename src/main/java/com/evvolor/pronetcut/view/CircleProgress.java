/*
 * Draws a fixed 270 degree arc with round caps, sized from the measured width. init() builds the
 * single paint, using a stroke width from a density-based default or an XML dimension. onMeasure()
 * derives the arc rectangle, and onDraw() strokes it. setProgressWidth() and setColor() change the
 * paint afterward, and no progress value is stored.
 */
package com.evvolor.pronetcut.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.ResourceIds;

public class CircleProgress extends View
{
    private int centerX;// the center of X in the view
    private int centerY;// the center of Y in the view

    /**
     * Angles run clockwise from three o'clock, so starting at 135 and sweeping 270 ends at 45.
     * That leaves a 90 degree gap centered at the bottom.
     */
    private float startAngle = 135f;
    private float sweepAngle = 270f;

    private float progressWidth;

    private float viewWidth;
    private float viewHeight;
    private Paint paint;
    private float radius;
    private RectF arcRect;
    private int colorRes = R.color.data_usage_flow_normal;

    public CircleProgress(Context context)
    {
        super(context);
        init(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Changes the stroke right away but neither redraws nor recomputes the radius, which
     * onMeasure() derived from the old width.
     */
    public void setProgressWidth(int width)
    {
        this.progressWidth = width;
        if (paint != null)
        {
            paint.setStrokeWidth(progressWidth);
        }
    }

    private void init(Context context, AttributeSet attrs)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // The default stroke is 6 dp, for example 18 px at density 3. A dimension set in XML
        // replaces it.
        progressWidth = metrics.density * 6;// default value
        if (attrs != null)
        {
            TypedArray attrsArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.CircleProgress, 0, 0);
            try
            {
                progressWidth = attrsArray.getDimension(0, progressWidth);
            }
            catch (Exception exp)
            {
                exp.printStackTrace();
            }
            finally
            {
                attrsArray.recycle();
            }
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(progressWidth);

        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        paint.setColor(getResources().getColor(colorRes));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = this.getMeasuredWidth();
        viewHeight = this.getMeasuredHeight();

        centerX = (int) viewWidth / 2;
        centerY = (int) viewWidth / 2;
        // The radius is inset by half the stroke so the stroke stays inside the width. For
        // example, a width of 300 and a stroke of 18 give a radius of 141, which puts the outer
        // edge at 150.
        radius = (int) (viewWidth - progressWidth) / 2;
        arcRect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Draw the arc:
        canvas.drawArc(arcRect, // The oval to draw an arc over
                startAngle, // Starting point of the arc
                sweepAngle, // Arc's progression along the circle
                false, // Connect to the center?
                paint); // Means of drawing
    }

    /**
     * Takes a color resource id, not a color value, and resolves it here. postInvalidate() lets
     * the redraw be requested from any thread.
     */
    public void setColor(int colorId)
    {
        this.colorRes = colorId;
        if (paint != null)
        {
            paint.setColor(getResources().getColor(colorId));
        }
        postInvalidate();
    }
}
