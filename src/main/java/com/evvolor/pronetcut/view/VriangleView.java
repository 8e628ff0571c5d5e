/*
 * Draws a filled triangle pointer that slides along a row of pages, centered over the page given
 * by state. setState and setPageCount store a value and redraw, and right-to-left layouts mirror
 * the position.
 */
package com.evvolor.pronetcut.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.evvolor.pronetcut.utils.LayoutUtils;

public class VriangleView extends BaseView {

    private int pageCount = 2;
    private float state;

    private boolean layoutReverse = false;

    public VriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#1F6597"));
        paint.setStyle(Paint.Style.FILL);

        layoutReverse = LayoutUtils.isLayoutReverse(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float drawStart = width / pageCount / 2.0F;
        float drawWidth = width / pageCount;
        // With width 400, two pages and state 1, drawWidth is 200, drawStart is 100 and translate
        // is 200, so the apex sits at x 300. A reversed layout gives translate 0 and an apex at
        // 100, and fractional states land between pages.
        float translate = (layoutReverse ? (pageCount - state - 1) : state) * drawWidth;
        Path path = new Path();
        // The apex is on the top edge and the base is on the bottom edge, reaching height to each
        // side, so the triangle is twice as wide as it is tall.
        path.moveTo(height + drawStart + translate, height);
        path.lineTo(-height + drawStart + translate, height);
        path.lineTo(drawStart + translate, 0);
        path.close();
        canvas.drawPath(path, paint);
    }

    public void setState(float state) {
        this.state = state;
        invalidate();
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        invalidate();
    }
}
