package com.evvolor.pronetcut.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.activity.BaseActivity;
import com.evvolor.pronetcut.domain.NetControlInfo;
import com.evvolor.pronetcut.manager.AdManager;
import com.evvolor.pronetcut.utils.AdConfig2;
import com.evvolor.pronetcut.utils.AppIconLoader;
import com.evvolor.pronetcut.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the firewall protection log. A header row (isHeader) opens each group: headerType 0 for
 * the apps blocked while the screen was locked, 1 for every app the firewall has blocked, with
 * the group's app count and total blocks. An app row shows how often the app was blocked and a
 * stop button, enabled while the app runs, that hands the app to the OnStopAppListener. Once an ad
 * has loaded it takes the first row.
 */
public final class FirewallLogAdapter extends BaseAdapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_APP = 1;
    private static final int TYPE_AD = 2;

    private final Context context;
    private final PackageManager packageManager;
    /**
     * The rows shown; a copy, so the caller may fill its own list on another thread meanwhile.
     */
    private final List<NetControlInfo> rows = new ArrayList<NetControlInfo>();
    /**
     * Whether each package was running when its row was last drawn; cleared by changeAppState.
     */
    private final Map<String, Boolean> runningStates = new HashMap<String, Boolean>();
    private OnStopAppListener stopAppListener;

    private AdManager adManager;
    private View adView;
    private boolean adLoaded = false;

    public interface OnStopAppListener {
        /**
         * The stop button of a running app was tapped.
         */
        void stopApp(NetControlInfo info);

        /**
         * The running states were read again, so no stop is pending any more.
         */
        void cleanData();
    }

    private static final class HeaderHolder {
        TextView titleText;
        TextView summaryText;
    }

    private static final class AppHolder {
        ImageView icon;
        TextView nameText;
        TextView blockText;
        TextView stopButton;
    }

    public FirewallLogAdapter(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    public final void setOnStopAppListener(OnStopAppListener listener) {
        this.stopAppListener = listener;
    }

    /**
     * Replaces the rows with those of the list.
     */
    public final void setData(List<NetControlInfo> list) {
        rows.clear();
        if (list != null) {
            rows.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds the rows of the list that are not shown yet, in their order, so passing the list given
     * to setData again after it was filled shows its new rows once.
     */
    public final void addData(List<NetControlInfo> list) {
        if (list == null) {
            return;
        }
        for (NetControlInfo info : list) {
            if (!containsRow(info)) {
                rows.add(info);
            }
        }
        notifyDataSetChanged();
    }

    private boolean containsRow(NetControlInfo info) {
        // By identity: a package may appear in both groups as two different rows.
        for (NetControlInfo row : rows) {
            if (row == info) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads every app's running state again, after an app may have been stopped from its details
     * screen, and tells the listener that no stop is pending.
     */
    public final void changeAppState() {
        runningStates.clear();
        notifyDataSetChanged();
        if (stopAppListener != null) {
            stopAppListener.cleanData();
        }
    }

    private boolean isRunning(String packageName) {
        Boolean running = runningStates.get(packageName);
        if (running == null) {
            running = DateUtils.isAppRunning(context, packageName);
            runningStates.put(packageName, running);
        }
        return running;
    }

    /**
     * Sets up the ad slot; an ad that loads takes the first row. Call once, before refreshAD.
     */
    public final void initAd() {
        if (adManager != null) {
            return;
        }
        adView = LayoutInflater.from(context).inflate(R.layout.layout_news_toast_ad, null);
        adManager = new AdManager();
        adManager.context = context;
        if (context instanceof Activity) {
            adManager.activity = (Activity) context;
        }
        adManager.showCloseButton = false;
        AdConfig2.setAdId(adManager, "FIREWALL_LOG");
        adManager.facebookLayoutId = R.layout.facebook_listview_ad;
        adManager.admobContentLayoutId = R.layout.admob_listview_ad_content;
        adManager.admobInstallLayoutId = R.layout.admob_listview_ad_install;
        adManager.adContainer = adView;
        adManager.setCallback(new AdManager.AdCallback() {
            @Override
            public void onFbLoaded() {
                onAdLoaded();
            }

            @Override
            public void onAdmobLoaded() {
                onAdLoaded();
            }

            @Override
            public void onFbClicked() {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).fbAdLog();
                }
            }
        });
        adManager.initAd();
    }

    /**
     * Asks for a new ad; does nothing before initAd.
     */
    public final void refreshAD() {
        if (adManager != null) {
            adManager.refreshAd();
        }
    }

    private void onAdLoaded() {
        if (!adLoaded) {
            adLoaded = true;
            notifyDataSetChanged();
        }
    }

    private int adRows() {
        return adLoaded ? 1 : 0;
    }

    @Override
    public final int getCount() {
        return rows.size() + adRows();
    }

    @Override
    public final Object getItem(int position) {
        if (position < adRows()) {
            return null;
        }
        return rows.get(position - adRows());
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getViewTypeCount() {
        return 3;
    }

    @Override
    public final int getItemViewType(int position) {
        if (position < adRows()) {
            return TYPE_AD;
        }
        return rows.get(position - adRows()).isHeader ? TYPE_HEADER : TYPE_APP;
    }

    @Override
    public final boolean isEnabled(int position) {
        return false;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == TYPE_AD) {
            return adView;
        }
        final NetControlInfo info = rows.get(position - adRows());
        if (type == TYPE_HEADER) {
            HeaderHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_firewall_log_header, parent, false);
                holder = new HeaderHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_firewall_log_header_title);
                holder.summaryText = (TextView) convertView.findViewById(R.id.tv_firewall_log_header_summary);
                convertView.setTag(holder);
            } else {
                holder = (HeaderHolder) convertView.getTag();
            }
            holder.titleText.setText(info.headerType == 0 ? R.string.firewall_log_header_lock_screen
                    : R.string.firewall_log_header_all);
            holder.summaryText.setText(context.getString(R.string.firewall_log_header_summary,
                    DateUtils.formatNumber(context, info.itemCount),
                    DateUtils.formatNumber(context, info.getBlockcount())));
            return convertView;
        }

        AppHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_firewall_log, parent, false);
            holder = new AppHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.blockText = (TextView) convertView.findViewById(R.id.tv_block_count);
            holder.stopButton = (TextView) convertView.findViewById(R.id.btn_stop);
            convertView.setTag(holder);
        } else {
            holder = (AppHolder) convertView.getTag();
        }
        AppIconLoader.setImage(info.getPkgname(), packageManager, holder.icon);
        holder.nameText.setText(info.appName);
        holder.blockText.setText(context.getString(R.string.firewall_log_item_blocks,
                DateUtils.formatNumber(context, info.getBlockcount())));
        if (isRunning(info.getPkgname())) {
            holder.stopButton.setEnabled(true);
            holder.stopButton.setText(R.string.firewall_log_stop);
            holder.stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stopAppListener != null) {
                        stopAppListener.stopApp(info);
                    }
                }
            });
        } else {
            holder.stopButton.setEnabled(false);
            holder.stopButton.setText(R.string.firewall_log_stopped);
            holder.stopButton.setOnClickListener(null);
        }
        return convertView;
    }
}
