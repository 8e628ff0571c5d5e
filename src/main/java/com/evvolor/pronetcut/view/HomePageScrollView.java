package com.evvolor.pronetcut.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

/**
 * The home page's ScrollView. Its one child is a container whose first two children are the page
 * header (views[0]) and the segment bar right below it (views[1]); each scroll hands the scroll
 * offset and these two views to the listener, which animates the header from them.
 * <p>
 * It also reports reaching the bottom of the content, shows loaded ad slots there, and can play a
 * guide scroll that moves the page down past the header to show what lies below.
 */
public class HomePageScrollView extends ScrollView
{
    public interface ScrollViewListener
    {
        /**
         * Called once each time the scroll reaches the bottom of the content.
         */
        void onPullToLoad();

        /**
         * Called once for an ad slot that has loaded (see loadADEnds) when the bottom of the
         * content is in view, so the ad slot index can be shown there.
         */
        void showAd(int index);

        /**
         * Called on each scroll.
         *
         * @param scrollY    the new vertical scroll offset in pixels
         * @param oldScrollY the vertical scroll offset before this scroll
         * @param views      the content's first two children: the header and the segment bar
         *                   below it
         */
        void onScrollChanged(int scrollY, int oldScrollY, View[] views);
    }

    private static final long GUIDE_SCROLL_DURATION = 800;

    private ScrollViewListener scrollViewListener;
    /**
     * Whether the page has ever been scrolled away from the top.
     */
    private boolean isMoved;
    /**
     * Whether the guide scroll is due the next time the page is laid out while shown.
     */
    private boolean first;
    /**
     * Whether the last scroll position had the bottom of the content in view.
     */
    private boolean atBottom;
    /**
     * Ad slots by index: loaded ones not yet handed to showAd.
     */
    private final SparseBooleanArray pendingAds = new SparseBooleanArray();
    private final View[] views = new View[2];
    private final int minimumFlingVelocity;

    public HomePageScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        minimumFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener)
    {
        this.scrollViewListener = scrollViewListener;
    }

    public boolean getIsMoved()
    {
        return isMoved;
    }

    /**
     * Sets whether the guide scroll is played the next time the page is laid out while shown.
     */
    public void setFirst(boolean first)
    {
        this.first = first;
        if (first)
        {
            requestLayout();
        }
    }

    /**
     * Records the result of loading ad slot index. A loaded slot is handed to the listener's showAd
     * at once if the bottom is in view, else when the bottom next comes into view; a failed slot
     * drops any loaded one not shown yet.
     */
    public void loadADEnds(boolean loaded, int index)
    {
        if (!loaded)
        {
            pendingAds.delete(index);
            return;
        }
        pendingAds.put(index, true);
        if (atBottom)
        {
            showPendingAds();
        }
    }

    /**
     * A velocity at or above the system's minimum fling velocity flings as ScrollView does. A
     * smaller one, such as 1, which a touch never produces, plays the guide scroll; if the page
     * has no size yet the guide scroll waits for the next layout, as with setFirst(true).
     */
    @Override
    public void fling(int velocityY)
    {
        if (Math.abs(velocityY) >= minimumFlingVelocity)
        {
            super.fling(velocityY);
            return;
        }
        if (getHeight() == 0)
        {
            setFirst(true);
        }
        else
        {
            guideScroll();
        }
    }

    /**
     * Scrolls over GUIDE_SCROLL_DURATION ms to where the header has scrolled out and the segment bar is fully shown:
     * the header's height less the segment bar's. Without two children it scrolls half a page.
     */
    private void guideScroll()
    {
        int target;
        if (fillViews())
        {
            target = views[0].getHeight() - views[1].getHeight();
        }
        else
        {
            target = getHeight() / 2;
        }
        // Animated through setScrollY rather than smoothScrollTo, so the scroll advances on the
        // animation clock even on frames where nothing is drawn.
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "scrollY", getScrollY(), Math.max(0, target));
        animator.setDuration(GUIDE_SCROLL_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    /**
     * Puts the content's first two children in views; false when there are not two.
     */
    private boolean fillViews()
    {
        if (getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup))
        {
            return false;
        }
        ViewGroup content = (ViewGroup) getChildAt(0);
        if (content.getChildCount() < 2)
        {
            return false;
        }
        views[0] = content.getChildAt(0);
        views[1] = content.getChildAt(1);
        return true;
    }

    private void showPendingAds()
    {
        if (scrollViewListener == null)
        {
            return;
        }
        while (pendingAds.size() > 0)
        {
            int index = pendingAds.keyAt(0);
            pendingAds.removeAt(0);
            scrollViewListener.showAd(index);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        if (first && getHeight() > 0 && isShown())
        {
            first = false;
            // Posted so the scroll starts after this layout pass has finished.
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    guideScroll();
                }
            });
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE && first)
        {
            requestLayout();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        if (t != 0)
        {
            isMoved = true;
        }
        if (scrollViewListener != null && fillViews())
        {
            scrollViewListener.onScrollChanged(t, oldt, views);
        }
        // The bottom is in view when the offset has reached the scroll range: the content's
        // height less the height inside the padding.
        boolean bottom = getChildCount() > 0
                && t >= getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom());
        if (bottom && !atBottom)
        {
            atBottom = true;
            if (scrollViewListener != null)
            {
                scrollViewListener.onPullToLoad();
            }
            showPendingAds();
        }
        else if (!bottom)
        {
            atBottom = false;
        }
    }
}
