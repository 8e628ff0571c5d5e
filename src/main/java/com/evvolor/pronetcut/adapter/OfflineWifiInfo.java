package com.evvolor.pronetcut.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.eventbus.message.EventScanWifiDeviceUpdate;
import com.evvolor.pronetcut.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices ever seen on one Wi-Fi network: a header row naming the network and the number of
 * devices, then a row per device with its category icon, name, vendor and MAC address, and
 * whether it is on the network now (it has an address) with that address.
 */
public final class OfflineWifiInfo extends BaseAdapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_DEVICE = 1;

    private final Activity activity;
    private final String ssid;
    private final List<EventScanWifiDeviceUpdate.DeviceInfo> devices =
            new ArrayList<EventScanWifiDeviceUpdate.DeviceInfo>();

    private static final class ViewHolder {
        ImageView icon;
        TextView nameText;
        TextView vendorText;
        TextView macText;
        TextView stateText;
    }

    public OfflineWifiInfo(Activity activity, String ssid) {
        this.activity = activity;
        this.ssid = ssid;
    }

    /**
     * Replaces the devices with those of the list; the caller calls notifyDataSetChanged.
     */
    public final void setData(List<EventScanWifiDeviceUpdate.DeviceInfo> list) {
        devices.clear();
        if (list != null) {
            devices.addAll(list);
        }
    }

    @Override
    public final int getCount() {
        return devices.size() + 1;
    }

    @Override
    public final Object getItem(int position) {
        return position == 0 ? ssid : devices.get(position - 1);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_DEVICE;
    }

    @Override
    public final boolean isEnabled(int position) {
        return false;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_offline_device_header, parent, false);
            }
            TextView headerText = (TextView) convertView.findViewById(R.id.tv_offline_header);
            headerText.setText(activity.getString(R.string.offline_device_header,
                    DateUtils.formatNumber(activity, devices.size()), ssid == null ? "" : ssid));
            return convertView;
        }

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_offline_device, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_device_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_device_name);
            holder.vendorText = (TextView) convertView.findViewById(R.id.tv_device_vendor);
            holder.macText = (TextView) convertView.findViewById(R.id.tv_device_mac);
            holder.stateText = (TextView) convertView.findViewById(R.id.tv_device_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EventScanWifiDeviceUpdate.DeviceInfo device = devices.get(position - 1);
        // Category 4 (computers) has its own picture; the others draw their category glyph.
        if (device.category == 4) {
            holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.windows));
        } else {
            Object[] attributes = OnlineWifiInfo.getCategoryAttribute(device.category);
            if (attributes == null) {
                attributes = OnlineWifiInfo.getCategoryAttribute(0);
            }
            OnlineWifiInfo.setDeviceImag(activity, holder.icon, (Integer) attributes[1], (Integer) attributes[2]);
        }
        holder.nameText.setText(getDisplayName(device));
        if (TextUtils.isEmpty(device.vendor)) {
            holder.vendorText.setVisibility(View.GONE);
        } else {
            holder.vendorText.setVisibility(View.VISIBLE);
            holder.vendorText.setText(device.vendor);
        }
        holder.macText.setText(device.mac == null ? "" : device.mac.toUpperCase());
        if (TextUtils.isEmpty(device.ip)) {
            holder.stateText.setText(R.string.offline_device_state_offline);
        } else {
            holder.stateText.setText(activity.getString(R.string.offline_device_state_online, device.ip));
        }
        return convertView;
    }

    /**
     * The NetBIOS name, else the host name, else the category's name.
     */
    private String getDisplayName(EventScanWifiDeviceUpdate.DeviceInfo device) {
        if (!TextUtils.isEmpty(device.customName)) {
            return device.customName;
        }
        if (!TextUtils.isEmpty(device.hostname)) {
            return device.hostname;
        }
        return activity.getString(OnlineWifiInfo.getCategoryName(device.category));
    }
}
