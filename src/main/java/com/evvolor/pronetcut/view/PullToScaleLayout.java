package com.evvolor.pronetcut.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A layout holding a large header above a list, which tells its DragListener when the user
 * drags far enough to collapse or expand the header; the listener runs the animation. An upward
 * drag reports DragUp while the header is expanded; a downward drag reports DragDown while it is
 * collapsed, if the list is scrolled to its top or the drag began on the header. Nothing is
 * reported while either animation runs, and at most one report is made per gesture. Touches still
 * reach the children as usual.
 */
public class PullToScaleLayout extends LinearLayout
{
    public interface DragListener
    {
        void DragUp();

        void DragDown();
    }

    private final int touchSlop;
    private final int[] location = new int[2];

    private View mHeader;
    private ListView mListView;
    private DragListener dragListener;
    private boolean isUpAniRuning;
    private boolean isDownAniRuning;
    /** true while the header is expanded, so the next drag to report is an upward one. */
    private boolean isDraggedUp = true;

    private float downY;
    private boolean downOnHeader;
    private boolean reported;

    public PullToScaleLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
    }

    /** The header that collapses and expands. */
    public void setmHeader(View header)
    {
        this.mHeader = header;
    }

    /** The list under the header; no drag is reported until it is set. */
    public void setmListView(ListView listView)
    {
        this.mListView = listView;
    }

    public void setOnDragListener(DragListener listener)
    {
        this.dragListener = listener;
    }

    public void setIsUpAniRuning(boolean running)
    {
        this.isUpAniRuning = running;
    }

    public void setIsDownAniRuning(boolean running)
    {
        this.isDownAniRuning = running;
    }

    /**
     * true once the header is expanded again (upward drags are reported next), false once it has
     * collapsed (downward drags are reported next).
     */
    public void setIsDraggedUp(boolean draggedUp)
    {
        this.isDraggedUp = draggedUp;
    }

    /**
     * Watches every touch here rather than in onInterceptTouchEvent, because the list asks its
     * parents not to intercept once it scrolls.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                downOnHeader = isOnHeader(ev.getRawX(), ev.getRawY());
                reported = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev.getRawY() - downY);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void checkDrag(float dy)
    {
        if (reported || dragListener == null || mListView == null || isUpAniRuning || isDownAniRuning)
        {
            return;
        }
        if (dy < -touchSlop && isDraggedUp)
        {
            reported = true;
            dragListener.DragUp();
        }
        else if (dy > touchSlop && !isDraggedUp && (downOnHeader || isListAtTop()))
        {
            reported = true;
            dragListener.DragDown();
        }
    }

    private boolean isListAtTop()
    {
        if (mListView.getChildCount() == 0)
        {
            return true;
        }
        return mListView.getFirstVisiblePosition() == 0
                && mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
    }

    private boolean isOnHeader(float rawX, float rawY)
    {
        if (mHeader == null || mHeader.getVisibility() != View.VISIBLE)
        {
            return false;
        }
        mHeader.getLocationOnScreen(location);
        return rawX >= location[0] && rawX < location[0] + mHeader.getWidth()
                && rawY >= location[1] && rawY < location[1] + mHeader.getHeight();
    }
}
