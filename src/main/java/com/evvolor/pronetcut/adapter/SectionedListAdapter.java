package com.evvolor.pronetcut.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvolor.pronetcut.view.PinnedHeaderListView;

/**
 * A list adapter of sections, each shown as a header row followed by its item rows. Subclasses
 * describe the sections; this class maps list positions onto (section, position in section).
 * <p>
 * In an item row, the sub view named by getClickSubViewResId reports its clicks to
 * getOnSubViewClickListener with the row's section and position.
 */
public abstract class SectionedListAdapter extends BaseAdapter {
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    /**
     * Id of the sub view of an item row whose clicks go to getOnSubViewClickListener; 0 for none.
     */
    public abstract int getClickSubViewResId();

    /**
     * Hears clicks on the sub view named by getClickSubViewResId; null for none.
     */
    public abstract PinnedHeaderListView.SubViewClickListener getOnSubViewClickListener();

    /**
     * The section of a list position and the position within it, -1 for the section's header row.
     * Null past the end of the list.
     */
    private int[] locate(int position) {
        int start = 0;
        int sections = getSectionCount();
        for (int section = 0; section < sections; section++) {
            // One row for the header, then the section's items.
            int rows = getCountForSection(section) + 1;
            if (position < start + rows) {
                return new int[]{section, position - start - 1};
            }
            start += rows;
        }
        return null;
    }

    @Override
    public final int getCount() {
        int count = 0;
        int sections = getSectionCount();
        for (int section = 0; section < sections; section++) {
            count += getCountForSection(section) + 1;
        }
        return count;
    }

    @Override
    public final Object getItem(int position) {
        int[] place = locate(position);
        if (place == null || place[1] < 0) {
            return null;
        }
        return getItem(place[0], place[1]);
    }

    @Override
    public final long getItemId(int position) {
        int[] place = locate(position);
        if (place == null || place[1] < 0) {
            return -1;
        }
        return getItemId(place[0], place[1]);
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final int getItemViewType(int position) {
        int[] place = locate(position);
        return place != null && place[1] < 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    /**
     * Header rows are not clickable.
     */
    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final boolean isEnabled(int position) {
        return getItemViewType(position) == VIEW_TYPE_ITEM;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int[] place = locate(position);
        final int section = place[0];
        final int positionInSection = place[1];
        if (positionInSection < 0) {
            return getSectionHeaderView(section, convertView, parent);
        }
        View view = getItemView(section, positionInSection, convertView, parent);
        int subViewId = getClickSubViewResId();
        if (subViewId != 0) {
            View subView = view.findViewById(subViewId);
            if (subView != null) {
                // Set on every bind, so a recycled row reports its current section and position.
                subView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PinnedHeaderListView.SubViewClickListener listener = getOnSubViewClickListener();
                        if (listener != null) {
                            listener.onSubViewClick(v, section, positionInSection);
                        }
                    }
                });
            }
        }
        return view;
    }
}
