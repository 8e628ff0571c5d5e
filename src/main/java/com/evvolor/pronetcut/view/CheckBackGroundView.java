/*
 * Draws three concentric rings of translucent white. They are centered horizontally, and
 * vertically within a fixed 230 dp band at the top of the view, with every size scaled by screen
 * density.
 */
package com.evvolor.pronetcut.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class CheckBackGroundView extends View
{
    private Paint paint;
    private float circleSize;
    private float viewWidth;
    private float density;

    public CheckBackGroundView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        // circleSize fixes the ring center at 115 dp from the top, whatever the view's height.
        circleSize = 230 * density;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        viewWidth = this.getWidth();
        // Rings are drawn outermost first: a wide faint band at radius 96 dp, a thin brighter line
        // at 80 dp and a middle band at 68 dp. Each stroke is centered on its radius, so the 96 dp
        // band spans 80 to 112 dp.
        paint.setStrokeWidth(32 * density);
        paint.setColor(0x15FFFFFF);
        canvas.drawCircle(viewWidth / 2, circleSize / 2, 96 * density, paint);

        paint.setStrokeWidth(2 * density);
        paint.setColor(0x60FFFFFF);
        canvas.drawCircle(viewWidth / 2, circleSize / 2, 80 * density, paint);

        paint.setStrokeWidth(24 * density);
        paint.setColor(0x40FFFFFF);
        canvas.drawCircle(viewWidth / 2, circleSize / 2, 68 * density, paint);
    }
}
