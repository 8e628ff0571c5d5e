package com.evvolor.pronetcut.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports each new size of itself to a listener.
 */
public class SizeChangeLinearLayout extends LinearLayout
{
    public interface OnSizeChangeListener
    {
        /**
         * Called after layout whenever the view's size has changed, including the first layout.
         *
         * @param x the new width in pixels
         * @param y the new height in pixels
         */
        void onSizeChange(float x, float y);
    }

    private OnSizeChangeListener onSizeChangeListener;

    public SizeChangeLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setOnsizeChangeListener(OnSizeChangeListener listener)
    {
        this.onSizeChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangeListener != null)
        {
            onSizeChangeListener.onSizeChange(w, h);
        }
    }
}
