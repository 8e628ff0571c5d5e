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
import com.evvolor.pronetcut.ApplicationEx;
import com.evvolor.pronetcut.beans.GrayAppInfo;
import com.evvolor.pronetcut.utils.AppIconLoader;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.FileSizeUtils;

import java.util.List;

/**
 * Rows of the gray list: installed apps that kept coming back after being cleaned, unread ones
 * marked as new, with this month's traffic, how often each was cleaned and its fastest download.
 * An app on the ignore list is labelled so; any other offers a stop button that opens the
 * system's app details, where it can be force-stopped.
 * <p>
 * The list is the caller's own and is read as it stands; the caller refills it and calls
 * notifyDataSetChanged.
 */
public final class GrayListAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<GrayAppInfo> apps;
    private final PackageManager packageManager;

    private static final class ViewHolder {
        ImageView icon;
        TextView nameText;
        TextView newText;
        TextView cleanTimesText;
        TextView maxSpeedText;
        TextView useDataText;
        TextView ignoredText;
        TextView stopButton;
    }

    public GrayListAdapter(Activity activity, List<GrayAppInfo> apps) {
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
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_gray_list, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.newText = (TextView) convertView.findViewById(R.id.tv_new);
            holder.cleanTimesText = (TextView) convertView.findViewById(R.id.tv_clean_times);
            holder.maxSpeedText = (TextView) convertView.findViewById(R.id.tv_max_speed);
            holder.useDataText = (TextView) convertView.findViewById(R.id.tv_use_data);
            holder.ignoredText = (TextView) convertView.findViewById(R.id.tv_ignored);
            holder.stopButton = (TextView) convertView.findViewById(R.id.btn_stop);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final GrayAppInfo app = apps.get(position);
        AppIconLoader.setImage(app.getpName(), packageManager, holder.icon);
        holder.nameText.setText(app.getName());
        holder.newText.setVisibility(app.isAlredyRead() ? View.GONE : View.VISIBLE);
        holder.cleanTimesText.setText(activity.getString(R.string.clean_history_item_times,
                DateUtils.formatNumber(activity, app.getCleanTimes())));
        Long maxSpeed = app.getMaxDownloadSpeed();
        if (maxSpeed != null && maxSpeed > 0) {
            holder.maxSpeedText.setVisibility(View.VISIBLE);
            holder.maxSpeedText.setText(activity.getString(R.string.clean_history_item_max_speed,
                    DateUtils.formatSpeed(maxSpeed)));
        } else {
            holder.maxSpeedText.setVisibility(View.GONE);
        }
        holder.useDataText.setText(FileSizeUtils.formatFileSize(activity, app.getUseData()));
        // toStop 1 marks an app on the ignore list: it is left alone, so no stop button.
        if (app.getToStop() == 1) {
            holder.ignoredText.setVisibility(View.VISIBLE);
            holder.stopButton.setVisibility(View.GONE);
            holder.stopButton.setOnClickListener(null);
        } else {
            holder.ignoredText.setVisibility(View.GONE);
            holder.stopButton.setVisibility(View.VISIBLE);
            holder.stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApplicationEx.showInstalledAppDetails(activity, app.getpName(), 1);
                }
            });
        }
        return convertView;
    }
}
