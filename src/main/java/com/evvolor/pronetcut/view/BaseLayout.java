/*
 * A FrameLayout base that gives subclasses the screen density, a white anti-aliased paint and the
 * layout's measured size in pixels. Every constructor loads the density and the paint. width and
 * height stay 0 until the first onMeasure().
 */
package com.evvolor.pronetcut.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class BaseLayout extends FrameLayout
{
    protected float density;
    protected float width;
    protected float height;
    protected Paint paint;

    public BaseLayout(Context context)
    {
        super(context);
        initDisplay(context);
    }

    public BaseLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initDisplay(context);
    }

    public BaseLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initDisplay(context);
    }

    private void initDisplay(Context context)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Density comes from the default display's metrics, for example 2.0 on a 320 dpi screen,
        // so subclasses can convert dp values to pixels.
        wm.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the measured size rather than getWidth(), so the values are current during the
        // measure pass, before layout assigns bounds.
        width = this.getMeasuredWidth();
        height = this.getMeasuredHeight();
    }
}
