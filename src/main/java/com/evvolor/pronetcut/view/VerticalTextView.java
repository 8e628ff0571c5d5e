/*
 * Displays a TextView's text turned a quarter turn. Measurement and frame sizes are swapped so the
 * text is laid out in an unrotated box, and draw then rotates the canvas to fit that box into the
 * view's transposed bounds.
 */
package com.evvolor.pronetcut.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class VerticalTextView extends TextView {
    /**
     * Set in the attribute constructor; the context-only constructor leaves it false, so such
     * views rotate counter-clockwise.
     */
    boolean topDown;

    public VerticalTextView(Context context) {
        super(context);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final int gravity = getGravity();
        if (Gravity.isVertical(gravity)
                && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            // The vertical part of the gravity becomes TOP and the horizontal part is kept, while
            // the bottom choice is carried by topDown instead.
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK)
                    | Gravity.TOP);
            topDown = false;
        } else
            topDown = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with swapped specs and then swapping the results makes text 200px wide and
        // 40px tall report 40 wide by 200 tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Super receives the frame with width and height exchanged, so getWidth and getHeight keep
        // describing the unrotated text box that draw relies on.
        return super.setFrame(l, t, l + (b - t), t + (r - l));
    }

    @Override
    public void draw(Canvas canvas) {
        if (topDown) {
            canvas.translate(getHeight(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, getWidth());
            canvas.rotate(-90);
        }
        canvas.clipRect(0, 0, getWidth(), getHeight(), Region.Op.REPLACE);

        super.draw(canvas);
    }
}
