package com.evvolor.pronetcut.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A SwipeRefreshLayout whose pull gesture can be switched off. While it is off, touches and nested
 * scrolls pass to the child untouched, but setRefreshing still shows or hides the spinner.
 */
public class DisableSwipeRefreshLayout extends SwipeRefreshLayout
{
    private boolean refreshAble = true;

    public DisableSwipeRefreshLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * true lets a downward pull start a refresh, false ignores the gesture; true by default.
     */
    public void setRefreshAble(boolean refreshAble)
    {
        this.refreshAble = refreshAble;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return refreshAble && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        return refreshAble && super.onTouchEvent(ev);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes)
    {
        return refreshAble && super.onStartNestedScroll(child, target, nestedScrollAxes);
    }
}
