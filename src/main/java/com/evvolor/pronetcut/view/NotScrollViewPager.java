package com.evvolor.pronetcut.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that does not follow swipes unless setScrollAble(true) is called; pages still change
 * through setCurrentItem.
 */
public class NotScrollViewPager extends ViewPager
{
    private boolean scrollAble = false;

    public NotScrollViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * true lets the user swipe between pages; false, the default, keeps touches for the pages.
     */
    public void setScrollAble(boolean scrollAble)
    {
        this.scrollAble = scrollAble;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return scrollAble && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        return scrollAble && super.onTouchEvent(ev);
    }
}
