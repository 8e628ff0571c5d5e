/*
 * A View base that gives subclasses the screen density, a white anti-aliased paint and a width and
 * height recorded in onMeasure().
 */
package com.evvolor.pronetcut.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class BaseView extends View
{
    protected float density;
    protected float width;
    protected float height;
    protected Paint paint;

    public BaseView(Context context)
    {
        super(context);
        initDisplay(context);
    }

    public BaseView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initDisplay(context);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initDisplay(context);
    }

    private void initDisplay(Context context)
    {
        // Reads the density from the default display's metrics so a subclass can multiply dp sizes
        // by it. For example, 24 dp becomes 72 px at density 3.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getWidth() and getHeight() reflect the last layout pass, so during the first measure
        // they are still 0 and only change on a later measure.
        width = this.getWidth();
        height = this.getHeight();
    }
}
