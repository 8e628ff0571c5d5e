/*
 * Supplies rows for a per-app mobile traffic list from a list of TrafficRankInfo, showing only the
 * first maxCount entries when maxCount is above zero. The adapter keeps the list reference it was
 * given, so later changes to that list show on the next redraw. getView inflates or recycles a row
 * and picks the icon and name colour from the item's type. When the item lacks them, it fills the
 * package size and the app label from PackageManager. The label is written back into the item so
 * later redraws reuse it. Rank numbers are made visible only when the list is capped.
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
import com.evvolor.pronetcut.domain.TrafficRankInfo;
import com.evvolor.pronetcut.utils.AppIconLoader;
import com.evvolor.pronetcut.utils.AppUtils;
import com.evvolor.pronetcut.utils.FileSizeUtils;
import com.evvolor.pronetcut.view.FontIconView;

import java.util.List;

/**
 * 流量排行的适配器
 */
public final class TrafficRankAdapter extends BaseAdapter {
    private List<TrafficRankInfo> items;
    private Context context;
    /**项为空时去pm里面查询app的相关信息，只查询一次 **/
    private PackageManager packageManager;
    /**最多显示几项，如果是0，则显示全部的，否则，将前maxCount项显示出来 **/
    private int maxCount;
    private boolean showRank;

    public TrafficRankAdapter(Context context, int maxCount,
            boolean showRank, List<TrafficRankInfo> items) {
        this.context = context;
        this.maxCount = maxCount;
        this.showRank = showRank;
        this.items = items;
    }

    @Override
    public int getCount() {
        // With maxCount 5, a list of 8 items gives 5 rows and a list of 3 gives 3. With maxCount
        // 0, every item is shown.
        if (maxCount == 0) {
            return items.size();
        } else {
            if (items.size() > maxCount) {
                return maxCount;
            }
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row gets its own type, although getView inflates the same layout for
        // both. The split keeps the first row's view from being recycled into later positions, and
        // the reverse.
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift whenever the list order changes.
        return position;
    }

    private static final class TrafficViewHolder {
        ImageView icon;
        TextView flowSize;
        TextView name;
        TextView number;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        TrafficViewHolder holder = null;
        // The holder is attached with setTag only when a row is inflated. A recycled view already
        // carries its holder, so reading the tag below works in both cases.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_traffic_report_app, parent, false);
            holder = new TrafficViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
            holder.name = (TextView) view.findViewById(R.id.tv_name);
            holder.flowSize = (TextView) view.findViewById(R.id.tv_flow_size);
            holder.number = (TextView) view.findViewById(R.id.tv_number);
            view.setTag(holder);
        }
        holder = (TrafficViewHolder) view.getTag();
        TrafficRankInfo item = items.get(position);
        
        try {
            // Both Exception and OutOfMemoryError from icon, size and colour work are caught and
            // printed. The row still gets its name and traffic text below even if the icon fails.
            PackageManager pm = context.getPackageManager();
            
            if (pm != null) {
                // Field type picks the icon and name colour; values other than 0, 1 and 2 keep
                // whatever the recycled row showed last.
                if (item.type == 0) {
                    AppIconLoader.setImage(item.getPname(), pm, holder.icon);
                    //尚无大小数据时，从pm中读取
                    if (item.packageSize == 0) {
                        AppUtils.setPacakgeSize(item.getPname(), item, pm);
                    }
                    holder.name.setTextColor(context.getResources().getColor(
                            R.color.result_pc_download_title_color));
                } else if (item.type == 1) {
                    // Type 1 and type 2 rows draw a font glyph into a bitmap at size 36, in the
                    // same colour later used for the name text.
                    holder.icon.setImageBitmap(FontIconView.toBitmap(context, "squatters",
                            context.getResources().getString(R.string.icon_squatters_android_machine), 36, 
                            context.getResources().getColor(R.color.data_usage_flow_sys)));
                    holder.name.setTextColor(context.getResources().getColor(R.color.data_usage_flow_sys));
                } else if (item.type == 2) {
                    holder.icon.setImageBitmap(FontIconView.toBitmap(context, "icomoon",
                            context.getResources().getString(R.string.icon_uninstall_app), 36, 
                            context.getResources().getColor(R.color.data_usage_app_info_content)));
                    holder.name.setTextColor(context.getResources().getColor(R.color.data_usage_app_info_content));
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // The number is only ever made visible here, never hidden. With maxCount 0, a row keeps
        // whatever visibility the layout or a recycled view had. Position 0 is shown as "1".
        if (maxCount != 0) {
            holder.number.setVisibility(View.VISIBLE);
            holder.number.setText(String.valueOf(position + 1));
        }
        
        // The label is stored back into item.appName, so a later redraw of the same item skips the
        // lookup; if the package is not found, appName stays null and the name is set to null.
        if (item.appName == null) {
            // The PackageManager field is filled once and then used only for loadLabel.
            // getApplicationInfo asks the context for a PackageManager each time.
            if (packageManager == null) {
                packageManager = context.getPackageManager();
            }
            // 名称为空时从pm读取应用标签
            try {
                item.appName = context.getPackageManager()
                        .getApplicationInfo(item.getPname(), PackageManager.GET_ACTIVITIES)
                        .loadLabel(packageManager).toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        holder.name.setText(item.appName);
        // Only the item's mobile traffic figure is shown, formatted into a readable size string.
        holder.flowSize.setText(FileSizeUtils.formatFileSize(context, item.mobileTraffic));
        return view;
    }
}
