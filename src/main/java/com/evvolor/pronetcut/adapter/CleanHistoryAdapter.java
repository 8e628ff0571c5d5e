package com.evvolor.pronetcut.adapter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.beans.AppItemBean;
import com.evvolor.pronetcut.utils.AppIconLoader;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.FileSizeUtils;

import java.util.List;

/**
 * Rows of the clean history: each cleaned app that is still installed, with how often it was
 * cleaned, its fastest download, this month's traffic and whether it is on the ignore list.
 * <p>
 * The list is the caller's own and is read as it stands; the caller refills it and calls
 * notifyDataSetChanged.
 */
public final class CleanHistoryAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<AppItemBean> apps;
    private final PackageManager packageManager;

    private static final class ViewHolder {
        ImageView icon;
        TextView nameText;
        TextView cleanTimesText;
        TextView maxSpeedText;
        TextView useDataText;
        TextView ignoredText;
    }

    public CleanHistoryAdapter(Activity activity, List<AppItemBean> apps) {
        this.activity = activity;
        this.apps = apps;
        this.packageManager = activity.getPackageManager();
    }

    @Override
    public final int getCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public final Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_clean_history, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.cleanTimesText = (TextView) convertView.findViewById(R.id.tv_clean_times);
            holder.maxSpeedText = (TextView) convertView.findViewById(R.id.tv_max_speed);
            holder.useDataText = (TextView) convertView.findViewById(R.id.tv_use_data);
            holder.ignoredText = (TextView) convertView.findViewById(R.id.tv_ignored);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AppItemBean app = apps.get(position);
        AppIconLoader.setImage(app.getpName(), packageManager, holder.icon);
        holder.nameText.setText(app.getName());
        holder.cleanTimesText.setText(activity.getString(R.string.clean_history_item_times,
                DateUtils.formatNumber(activity, app.getCleanTimes())));
        // The fastest download is only recorded for some cleanings; without one the line is hidden.
        Long maxSpeed = app.getMaxDownloadSpeed();
        if (maxSpeed != null && maxSpeed > 0) {
            holder.maxSpeedText.setVisibility(View.VISIBLE);
            holder.maxSpeedText.setText(activity.getString(R.string.clean_history_item_max_speed,
                    DateUtils.formatSpeed(maxSpeed)));
        } else {
            holder.maxSpeedText.setVisibility(View.GONE);
        }
        holder.useDataText.setText(FileSizeUtils.formatFileSize(activity, app.getUseData()));
        // Cleared on recycled rows, so only ignored apps carry the label.
        holder.ignoredText.setVisibility(app.isIgnore() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
