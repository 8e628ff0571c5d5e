package com.evvolor.pronetcut.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * The list that shows a sectioned adapter (adapter.SectionedListAdapter). A row's sub view, named
 * by the adapter's getClickSubViewResId, reports its clicks to the adapter's
 * SubViewClickListener.
 */
public class PinnedHeaderListView extends ListView
{
    /** Hears a click on the sub view of an item row. */
    public interface SubViewClickListener
    {
        /**
         * @param view the clicked sub view
         * @param section the section of the row
         * @param position the row's position within its section
         */
        void onSubViewClick(View view, int section, int position);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
