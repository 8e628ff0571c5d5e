/*
 * Lists apps with their network-control state for a firewall screen, with one row per
 * NetControlInfo. Each bind resolves the app name, which is cached per package, and loads the
 * icon. It then may show background mobile-data use, draws a section header where the recommended
 * group ends, and sets the checkbox from the control type. Checkbox taps go to an
 * OnItemCheckListener together with the name cache, so setOnItemCheckListener has to be called
 * before any row can be clicked.
 */
package com.evvolor.pronetcut.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.domain.NetControlInfo;
import com.evvolor.pronetcut.manager.NetControlManager;
import com.evvolor.pronetcut.utils.AppIconLoader;
import com.evvolor.pronetcut.utils.DateUtils;
import com.evvolor.pronetcut.utils.FileSizeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class FirewallAppAdapter extends BaseAdapter {
    /**
     * Holds a row's child views so a recycled row skips the findViewById calls. It is stored as
     * the row view's tag.
     */
    public final class FirewallAppViewHolder {
        public ImageView icon;
        public TextView nameText;
        public TextView toupaoLabel;
        public CheckBox checkBox;
        public TextView titleText;
        public View titleHeader;
        public TextView byteSpendText;
        public View firewallItem;
        public View bgFlowLayout;
        public TextView flowDescText;
    }

    /**
     * Receives the tapped row's NetControlInfo and the adapter's own package-name-to-app-name map.
     */
    public interface OnItemCheckListener {
        void itemcheck(NetControlInfo netControlInfo, Map<String, String> map);
    }

    Context context = null;
    ArrayList<NetControlInfo> controlInfos = null;
    PackageManager packageManager;
    NetControlManager appManager;
    OnItemCheckListener itemCheckListener;
    /**
     * Maps package name to display name. It is filled lazily in getView, so each package is looked
     * up through NetControlManager at most once for the adapter's lifetime.
     */
    private Map<String, String> appNameCache;
    private final String zeroSizeText;

    public final void setOnItemCheckListener(OnItemCheckListener onItemCheckListener) {
        this.itemCheckListener = onItemCheckListener;
    }

    public FirewallAppAdapter(Context context, ArrayList<NetControlInfo> arrayList) {
        this.context = context;
        this.controlInfos = arrayList;
        packageManager = context.getPackageManager();
        appManager = NetControlManager.getInstance(context);
        appNameCache = new HashMap<>();
        // Text for a zero-byte amount, built once instead of on every bind: the formatted number 0
        // and the short byte unit are inserted into the fileSizeSuffix string.
        this.zeroSizeText = context == null ? "" : context.getResources().getString(R.string.fileSizeSuffix, new Object[]{DateUtils.formatNumber(context, 0.0f), context.getString(R.string.byteShort)});
    }

    @Override
    public final int getCount() {
        return this.controlInfos.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.controlInfos.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        FirewallAppViewHolder firewallAppViewHolder;
        if (view == null) {
            firewallAppViewHolder = new FirewallAppViewHolder();
            View inflate = LayoutInflater.from(this.context).inflate(R.layout.item_vpn_app, null);
            firewallAppViewHolder.icon = (ImageView) inflate.findViewById(R.id.app_vpn_image);
            firewallAppViewHolder.nameText = (TextView) inflate.findViewById(R.id.app_vpn_name);
            firewallAppViewHolder.checkBox = (CheckBox) inflate.findViewById(R.id.app_vpn_check);
            firewallAppViewHolder.toupaoLabel = (TextView) inflate.findViewById(R.id.app_vpn_toupao);
            firewallAppViewHolder.titleText = (TextView) inflate.findViewById(R.id.title_head_text);
            firewallAppViewHolder.titleHeader = inflate.findViewById(R.id.title_head);
            firewallAppViewHolder.byteSpendText = (TextView) inflate.findViewById(R.id.byte_spend);
            firewallAppViewHolder.firewallItem = inflate.findViewById(R.id.firewall_item);
            firewallAppViewHolder.bgFlowLayout = inflate.findViewById(R.id.layout_bg_flow);
            firewallAppViewHolder.flowDescText = (TextView) inflate.findViewById(R.id.tv_flow_des);
            inflate.setTag(firewallAppViewHolder);
            view = inflate;
        } else {
            firewallAppViewHolder = (FirewallAppViewHolder) view.getTag();
        }
        if (!this.appNameCache.keySet().contains((this.controlInfos.get(position)).getPkgname())) {
            this.appNameCache.put((this.controlInfos.get(position)).getPkgname(), this.appManager.getAppNameByPkg((this.controlInfos.get(position)).getPkgname()));
        }
        AppIconLoader.setImage((this.controlInfos.get(position)).getPkgname(), this.packageManager, firewallAppViewHolder.icon);
        firewallAppViewHolder.nameText.setText(this.appNameCache.get((this.controlInfos.get(position)).getPkgname()));
        // The first item's score alone decides for all rows. A score of 0 or more fills in the
        // flow text, and a negative score hides the flow layout.
        if (this.controlInfos.get(0).getScore() >= 0.0f) { /* 显示背景流量统计 */
            // Today's mobile bytes take priority. Only when they are zero does the row fall back
            // to the other background total, and a zero total uses the precomputed zero text.
            if ((this.controlInfos.get(position)).mobileBytes != 0) { /* 显示今日背景流量 */
                firewallAppViewHolder.byteSpendText.setText(FileSizeUtils.formatFileSize(this.context, (this.controlInfos.get(position)).mobileBytes));
                firewallAppViewHolder.flowDescText.setText(this.context.getResources().getText(R.string.firewall_today_bg_byte));
            } else { /* 显示其它背景流量 */
                if ((this.controlInfos.get(position)).bgMobileData == 0) {
                    firewallAppViewHolder.byteSpendText.setText(zeroSizeText);
                } else {
                    firewallAppViewHolder.byteSpendText.setText(FileSizeUtils.formatFileSize(this.context, (this.controlInfos.get(position)).bgMobileData));
                }
                firewallAppViewHolder.flowDescText.setText(this.context.getResources().getText(R.string.firewall_bg_byte));
            }
        } else {
            firewallAppViewHolder.bgFlowLayout.setVisibility(View.GONE);
        }
        firewallAppViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // position is captured at bind time, so a click reports the item at that index.
                // Each rebind of a recycled row replaces the old listener with a fresh one.
                FirewallAppAdapter.this.itemCheckListener.itemcheck(FirewallAppAdapter.this.controlInfos.get(position), FirewallAppAdapter.this.appNameCache);
            }
        });
        // A header shows on row 0 and on any non-recommended row whose previous row is
        // recommended. For example, with recommended flags [true, true, false, false], row 0 gets
        // the suggest title, row 2 gets the default title, and rows 1 and 3 get none.
        if (position == 0) {
            firewallAppViewHolder.titleHeader.setVisibility(View.VISIBLE);
            if ((this.controlInfos.get(position)).recommended) {
                firewallAppViewHolder.titleText.setText(this.context.getResources().getText(R.string.firewall_suggest));
            } else {
                firewallAppViewHolder.titleText.setText(this.context.getResources().getText(R.string.firewall_default));
            }
        } else if ((this.controlInfos.get(position)).recommended || !(this.controlInfos.get(position - 1)).recommended) {
            firewallAppViewHolder.titleHeader.setVisibility(View.GONE);
        } else {
            firewallAppViewHolder.titleHeader.setVisibility(View.VISIBLE);
            firewallAppViewHolder.titleText.setText(this.context.getResources().getText(R.string.firewall_default));
        }
        // Only control type 1 checks the box. Setting false in every other case also clears state
        // left from a recycled row.
        if ((this.controlInfos.get(position)).getControltype() == 1) {
            firewallAppViewHolder.checkBox.setChecked(true);
        } else {
            firewallAppViewHolder.checkBox.setChecked(false);
        }
        return view;
    }
}
