package com.evvolor.pronetcut.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * LinearLayout tile that darkens while a finger is down on it. The touch still goes to the
 * children and click listeners as usual; this class only watches it.
 */
public class TouchLinearLayout extends LinearLayout
{
    /**
     * Translucent black drawn over the children while pressed.
     */
    private static final int PRESSED_OVERLAY = 0x1f000000;

    private boolean down;

    public TouchLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                down = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onUp();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Ends the pressed look. Besides the tile's own finger-up, a parent that starts scrolling calls
     * this, since the tile may then get no ACTION_UP or ACTION_CANCEL of its own.
     */
    public void onUp()
    {
        if (down)
        {
            down = false;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        if (down)
        {
            canvas.drawColor(PRESSED_OVERLAY);
        }
    }
}
