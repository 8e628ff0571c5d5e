/*
 * Lists apps with a selection mark for notification settings, with one row per AppInfo in the
 * given list. Rows are bound straight from the view without a holder. Each app's selected flag
 * chooses which background drawable the check_box TextView shows.
 */
package com.evvolor.pronetcut.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.beans.AppInfo;
import com.evvolor.pronetcut.utils.AppIconLoader;

import java.util.List;

public final class NotificationSettingAdapter extends BaseAdapter {
    private Context context;
    private PackageManager packageManager;
    private List<AppInfo> items;

    public NotificationSettingAdapter(Context context, List<AppInfo> list) {
        this.context = context;
        this.items = list;
        this.packageManager = context.getPackageManager();
    }

    @Override
    public final int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        // getItem always returns null and getItemId always returns 0, so item lookups have to go
        // through the list the caller passed in.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // No holder is cached on the view, so every bind repeats the findViewById calls below.
            view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.notification_setting_item, null);
        }
        AppInfo appInfo2 = (AppInfo) this.items.get(position);
        ImageView imageView = (ImageView) view.findViewById(R.id.app_icon);
        TextView textView = (TextView) view.findViewById(R.id.check_box);
        ((TextView) view.findViewById(R.id.app_name)).setText(appInfo2.name);
        AppIconLoader.setImage(appInfo2.packageName, this.packageManager, imageView);
        // Both branches set a background, so a recycled row never keeps the previous app's mark.
        if (appInfo2.selected) {
            textView.setBackgroundResource(R.drawable.checked);
        } else {
            textView.setBackgroundResource(com.google.android.gms.R.drawable.common_google_signin_btn_text_light_normal);
        }
        return view;
    }
}
