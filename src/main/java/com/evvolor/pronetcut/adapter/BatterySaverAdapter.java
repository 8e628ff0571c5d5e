/*
 * Shows a list of AppInfo2 entries as a single list row that hosts an ExpandGridView, and the
 * grid's own AppGridAdapter receives the whole list. getCount limits the outer list to one row.
 * getView switches that row's layout to grid mode and attaches the grid adapter. recycle empties
 * the list that was passed in at construction.
 */
package com.evvolor.pronetcut.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.view.ExpandGridView;

import java.util.List;

public final class BatterySaverAdapter extends BaseAdapter {
    private List<com.evvolor.pronetcut.beans.AppInfo2> items  = null;
    /**
     * Created by the first getView call and reused afterwards, so binding the single row again
     * does not build a new grid adapter.
     */
    private AppGridAdapter gridAdapter = null;
    private Context context  = null;

    public BatterySaverAdapter(Context context,List<com.evvolor.pronetcut.beans.AppInfo2> items) {
        super();
        this.items = items;
        this.context = context;
        
    }
    @Override
    public int getCount() {
        // Always one row, because the individual apps are laid out by the inner grid rather than
        // by this list.
        return 1;
    }

    @Override
    public com.evvolor.pronetcut.beans.AppInfo2 getItem(int position) {
        // Returns null when the list is null or the position is at or past its end, rather than
        // throwing.
        if (items != null) {
            if ((position < items.size())) {
                return items.get(position);
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        com.evvolor.pronetcut.beans.AppInfo2 info = getItem(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.battery_saver_item, null);
        }
        // The item layout has both a grid section and a content section; this row shows only the
        // grid and swaps the leading margin view for the regular one.
        convertView.findViewById(R.id.grid_layout).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.content_layout).setVisibility(View.GONE);
        ExpandGridView gridView = (ExpandGridView) convertView.findViewById(R.id.grid_view);
        gridView.setVisibility(View.VISIBLE);
        
        
        if (gridAdapter == null) {
            gridAdapter = new AppGridAdapter(context,items);
        }
        gridView.setAdapter(gridAdapter);
        convertView.findViewById(R.id.first_item_margin_view).setVisibility(View.GONE);
        convertView.findViewById(R.id.item_margin_view).setVisibility(View.VISIBLE);
        return convertView;
    }
    /**
     * Clears the same list object that getView passes to AppGridAdapter when it creates it.
     */
    public void recycle () {
        if (items != null) {
            items.clear();
        }
    }
}
