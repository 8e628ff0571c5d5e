package com.evvolor.pronetcut.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.domain.NetControlInfo;
import com.evvolor.pronetcut.manager.NetControlManager;
import com.evvolor.pronetcut.utils.AppIconLoader;
import com.evvolor.pronetcut.utils.FileSizeUtils;

import java.util.List;

/**
 * Rows of the apps the firewall put under protection on its own: each app with the mobile data it
 * used in the background today, and a button that takes it off the protection list through the
 * listener.
 * <p>
 * The list is the caller's own and is read as it stands; the caller removes rows and calls
 * notifyDataSetChanged.
 */
public final class FirewallRecommendAdapter extends BaseAdapter {
    private final Context context;
    private final List<NetControlInfo> apps;
    private final PackageManager packageManager;
    private OnRemoveProtectListener listener;

    public interface OnRemoveProtectListener {
        void removeProtect(NetControlInfo info);
    }

    private static final class ViewHolder {
        ImageView icon;
        TextView nameText;
        TextView flowText;
        TextView removeButton;
    }

    public FirewallRecommendAdapter(Context context, List<NetControlInfo> apps) {
        this.context = context;
        this.apps = apps;
        this.packageManager = context.getPackageManager();
    }

    public final void setListener(OnRemoveProtectListener listener) {
        this.listener = listener;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_firewall_recommend, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.flowText = (TextView) convertView.findViewById(R.id.tv_flow_size);
            holder.removeButton = (TextView) convertView.findViewById(R.id.btn_remove_protect);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final NetControlInfo info = apps.get(position);
        // The label is looked up once and kept on the row's item.
        if (TextUtils.isEmpty(info.appName)) {
            info.appName = NetControlManager.getInstance(context).getAppNameByPkg(info.getPkgname());
        }
        AppIconLoader.setImage(info.getPkgname(), packageManager, holder.icon);
        holder.nameText.setText(info.appName);
        holder.flowText.setText(context.getString(R.string.firewall_recommend_item_bg_data,
                FileSizeUtils.formatFileSize(context, info.mobileBytes)));
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.removeProtect(info);
                }
            }
        });
        return convertView;
    }
}
