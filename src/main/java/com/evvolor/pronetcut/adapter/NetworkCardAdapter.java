package com.evvolor.pronetcut.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.activity.ActivityNavigator;
import com.evvolor.pronetcut.clean.WifiConnectFragment;
import com.evvolor.pronetcut.utils.FileSizeUtils;

/**
 * The cards the Wi-Fi page lists while Wi-Fi is off: one that turns Wi-Fi on, and one with the
 * mobile data plan used this month, which opens the data usage screen. The plan figures are read
 * from the fragment on every bind, so notifyDataSetChanged shows new ones.
 */
public final class NetworkCardAdapter extends BaseAdapter {
    private static final int CARD_WIFI = 0;
    private static final int CARD_DATA_PLAN = 1;

    private final Activity activity;
    private final WifiConnectFragment fragment;

    public NetworkCardAdapter(Activity activity, WifiConnectFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public final int getCount() {
        return 2;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final int getItemViewType(int position) {
        return position == 0 ? CARD_WIFI : CARD_DATA_PLAN;
    }

    @Override
    public final Object getItem(int position) {
        return Integer.valueOf(getItemViewType(position));
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final boolean isEnabled(int position) {
        // The cards react through their own buttons and click listeners.
        return false;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == CARD_WIFI) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_network_card_wifi, parent, false);
                convertView.findViewById(R.id.btn_network_card_open_wifi).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.openWifi();
                    }
                });
            }
            return convertView;
        }

        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_network_card_data, parent, false);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.toDataUsage(activity);
                }
            });
        }
        TextView usedText = (TextView) convertView.findViewById(R.id.tv_network_card_data_used);
        TextView totalText = (TextView) convertView.findViewById(R.id.tv_network_card_data_total);
        ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.pb_network_card_data);

        long used = fragment.getUsedDataSize();
        long total = fragment.geTotalMonthFlow();
        usedText.setText(FileSizeUtils.formatFileSize(activity, used));
        // Without a plan size there is nothing to measure the usage against.
        if (total > 0) {
            totalText.setText(activity.getString(R.string.network_card_data_total,
                    FileSizeUtils.formatFileSize(activity, total)));
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(1000);
            // Per mille of the plan, capped at a full bar once the plan is used up.
            progressBar.setProgress((int) Math.min(1000L, used * 1000L / total));
        } else {
            totalText.setText(R.string.widget_not_data);
            progressBar.setVisibility(View.GONE);
        }
        return convertView;
    }
}
