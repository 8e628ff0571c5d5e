/*
 * Draws a filled disc at the view's center with optional horizontal lines to the left edge, the
 * right edge or both. setState() picks which lines appear, swaps left and right in a reversed
 * layout, and redraws.
 */
package com.evvolor.pronetcut.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.evvolor.pronetcut.utils.LayoutUtils;

public class CheckIconBackView extends View
{
    // the real icon's width and height in dp
    private float dpSize = 40f;
    // the real size in px is dpSize * density
    float density;
    private float iconRadius;
    private int state = 2;
    private int color = 0x10000000;
    private float viewWidth;
    private float viewHeight;
    Paint paint = new Paint();
    private Context context;

    public CheckIconBackView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        // Screens below 320 dpi use a 35.5 dp icon. For example, at density 1.5 iconRadius is
        // 53.25 px.
        dpSize = metrics.densityDpi < 320 ? 35.5f : 40f;
        iconRadius = dpSize * density;

        this.context = context;
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // The stroke width only sets the thickness of the connector lines; the disc is filled.
        paint.setStrokeWidth(4 * density);
    }

    public void setState(int state)
    {
        if (!LayoutUtils.isLayoutReverse(context))
        {
            this.state = state;
        }
        else
        {
            // In a reversed layout -1 and 1 swap and 0 stays the same, and any other value leaves
            // the previous state unchanged. In a normal layout the value is stored as given.
            switch (state)
            {
            case -1:
                this.state = 1;
                break;
            case 0:
                this.state = 0;
                break;
            case 1:
                this.state = -1;
                break;
            }
        }
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        viewWidth = this.getWidth();
        viewHeight = this.getHeight();

        if (iconRadius == 0f)
        {
            if (viewWidth > viewHeight)
            {
                iconRadius = viewHeight;
            }
            else
            {
                iconRadius = viewWidth;
            }
        }

        // iconRadius acts as a diameter here: the disc's radius is iconRadius / 2, and each line
        // stops at the disc's edge.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, iconRadius / 2, paint);

        // State 0 draws both lines, 1 only the left line and -1 only the right line. Any other
        // value, including the initial 2, draws the disc alone.
        switch (state)
        {
        case 0:
            // draw right line, then fall through to the left line
            canvas.drawLine(viewWidth / 2 + iconRadius / 2, viewHeight / 2, viewWidth, viewHeight / 2, paint);

        case 1:
            // draw left line
            canvas.drawLine(0, viewHeight / 2, viewWidth / 2 - iconRadius / 2, viewHeight / 2, paint);
            break;

        case -1:
            // draw right line
            canvas.drawLine(viewWidth / 2 + iconRadius / 2, viewHeight / 2, viewWidth, viewHeight / 2, paint);
            break;
        }
    }
}
