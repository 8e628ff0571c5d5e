/*
 * Shows a grid of app icons backed by the caller's list of AppInfo2 items, and tapping an icon
 * opens a BatterySaverDialog for that app. Deletions come back from the dialog through one shared
 * listener. The listener removes the item from the same list object the caller passed in and
 * refreshes the grid, so the caller's list and the grid stay in step.
 */
package com.evvolor.pronetcut.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.beans.AppInfo2;
import com.evvolor.pronetcut.dialog.BatterySaverDialog;
import com.evvolor.pronetcut.utils.AppIconLoader;

import java.util.List;

public final class AppGridAdapter extends BaseAdapter {
    private List<AppInfo2> items;
    private Context context;
    /**
     * One listener instance serves every dialog this adapter opens. remove matches by equals, and
     * notifyDataSetChanged makes the grid rebind with the shorter count.
     */
    private BatterySaverDialog.DeleteItemListener itemDeleteListener = new BatterySaverDialog.DeleteItemListener() {
        @Override
        public final void delItem(AppInfo2 appInfo2) {
            AppGridAdapter.this.items.remove((Object) appInfo2);
            AppGridAdapter.this.notifyDataSetChanged();
        }
    };

    public AppGridAdapter(Context context, List<AppInfo2> list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public final int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items == null ? null : this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = ((LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.buttery_saver_gridview_item, null);
        }
        AppInfo2 appInfo2 = (AppInfo2) getItem(position);
        ImageView imageView = (ImageView) view.findViewById(R.id.grid_icon);
        AppIconLoader.setImage(appInfo2.packageName, this.context.getPackageManager(), imageView);
        // The item is stored as the tag so the click handler reads the row's current item from the
        // clicked view, not from a captured position.
        view.setTag(appInfo2);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AppInfo2 appInfo2 = (AppInfo2) view.getTag();
                BatterySaverDialog batterySaverDialog = new BatterySaverDialog(AppGridAdapter.this.context, appInfo2);
                batterySaverDialog.show();
                // The delete listener is attached only after the dialog is shown, so the dialog
                // has no listener until this line runs.
                batterySaverDialog.setListener(AppGridAdapter.this.itemDeleteListener);
            }
        });
        return view;
    }
}
