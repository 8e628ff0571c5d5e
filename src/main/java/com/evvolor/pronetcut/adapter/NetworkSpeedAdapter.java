/*
 * Shows per-app network activity rows: icon, name, download and upload speed text, an ignored
 * marker and a connection count. Each AppInfo3 in the supplied list maps to one row. Recycled rows
 * reuse a view holder kept in the view's tag. The speed columns' text alignment is fixed once at
 * construction from LayoutUtils.isLayoutReverse.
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
import com.evvolor.pronetcut.beans.AppInfo3;
import com.evvolor.pronetcut.utils.AppIconLoader;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.LayoutUtils;

import java.util.List;

public final class NetworkSpeedAdapter extends BaseAdapter {
    Context context;
    PackageManager packageManager;
    List<AppInfo3> speeds;
    /**
     * Used as a Gravity value, not a count. It is 5 (Gravity.RIGHT) when isLayoutReverse returns
     * true and 3 (Gravity.LEFT) otherwise, and it is applied to both speed texts on every bind.
     */
    private int columnCount = 3;

    private final class NetworkSpeedViewHolder {
        ImageView icon;
        TextView nameText;
        TextView downloadText;
        TextView uploadText;
        TextView ignoreText;
        TextView connectCountText;
    }

    public NetworkSpeedAdapter(Context context, List<AppInfo3> list) {
        this.context = context;
        this.speeds = list;
        this.packageManager = context.getPackageManager();
        this.columnCount = LayoutUtils.isLayoutReverse(context) ? 5 : 3;
    }

    @Override
    public final int getCount() {
        return this.speeds.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns the boxed position rather than the AppInfo3, so callers who need the data must
        // index the list themselves.
        return Integer.valueOf(position);
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        NetworkSpeedViewHolder networkSpeedViewHolder;
        AppInfo3 appInfo3 = this.speeds.get(position);
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.item_network_speed, null);
            networkSpeedViewHolder = new NetworkSpeedViewHolder();
            networkSpeedViewHolder.icon = (ImageView) view.findViewById(R.id.iv_icon);
            networkSpeedViewHolder.nameText = (TextView) view.findViewById(R.id.tv_name);
            networkSpeedViewHolder.downloadText = (TextView) view.findViewById(R.id.tv_flow_size);
            networkSpeedViewHolder.ignoreText = (TextView) view.findViewById(R.id.ignore_text);
            networkSpeedViewHolder.uploadText = (TextView) view.findViewById(R.id.tv_flow_size_upload);
            networkSpeedViewHolder.connectCountText = (TextView) view.findViewById(R.id.network_connect_count);
            view.setTag(networkSpeedViewHolder);
        } else {
            networkSpeedViewHolder = (NetworkSpeedViewHolder) view.getTag();
        }
        AppIconLoader.setImage(appInfo3.getpName(), this.packageManager, networkSpeedViewHolder.icon);
        if (appInfo3.isIgnoreApp()) {
            networkSpeedViewHolder.ignoreText.setText(R.string.ignored);
        } else {
            // The empty text is set explicitly so a recycled row does not keep a previous app's
            // ignored label.
            networkSpeedViewHolder.ignoreText.setText("");
        }
        networkSpeedViewHolder.downloadText.setGravity(this.columnCount);
        networkSpeedViewHolder.uploadText.setGravity(this.columnCount);
        networkSpeedViewHolder.downloadText.setText(appInfo3.getDownSpeed());
        networkSpeedViewHolder.uploadText.setText(appInfo3.getUpSpeed());
        networkSpeedViewHolder.nameText.setText(appInfo3.getName());
        TextView textView = networkSpeedViewHolder.connectCountText;
        Context context = this.context;
        int tcpEstablishedCount = appInfo3.getTcpEstablishedCount();
        // The count is established plus listening TCP connections. For example, 4 established and
        // 2 listening show as 6 after DateUtils.formatNumber.
        textView.setText(DateUtils.formatNumber(context, tcpEstablishedCount + appInfo3.getTcpListenCount()));
        return view;
    }
}
