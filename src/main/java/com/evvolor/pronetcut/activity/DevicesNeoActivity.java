package com.evvolor.pronetcut.activity;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvolor.pronetcut.adapter.OnlineWifiInfo;
import com.evvolor.pronetcut.database.DeviceBean;
import com.evvolor.pronetcut.database.DeviceDatabase;
import com.evvolor.pronetcut.dialog.DeviceInfoDialog;
import com.evvolor.pronetcut.eventbus.message.EventDeviceInfoChanged;
import com.evvolor.pronetcut.eventbus.message.EventScanWifiDeviceUpdate;
import com.evvolor.pronetcut.manager.NetworkTypes;
import com.evvolor.pronetcut.utils.StatusBarUtils;
import com.evvolor.pronetcut.view.ActionBar;
import com.internet.security.evvolor.R;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The devices on the connected Wi-Fi network, from the sticky EventScanWifiDeviceUpdate, with the
 * user's remark where one was given; the list follows each new scan result. Tapping a device
 * opens its DeviceInfoDialog. The "from" extra is -1 when the screen was opened inside the app;
 * opened from a notification, the tools bar or a widget, going back opens the main screen.
 */
public class DevicesNeoActivity extends BaseActivity implements View.OnClickListener {

    private TextView ssidView;
    private TextView countView;
    private TextView emptyView;
    private DeviceListAdapter adapter;
    private DeviceInfoDialog deviceInfoDialog;

    /**
     * The network's SSID as WifiInfo gives it (quoted), the key DeviceDatabase uses; "" when not
     * on Wi-Fi.
     */
    private String ssid = "";
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices_neo);
        StatusBarUtils.translucentStatusBar(this);

        from = getIntent().getIntExtra("from", -1);
        ssid = currentSsid(this);

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ssidView = (TextView) findViewById(R.id.tv_devices_ssid);
        countView = (TextView) findViewById(R.id.tv_devices_count);
        emptyView = (TextView) findViewById(R.id.tv_devices_empty);
        ListView listView = (ListView) findViewById(R.id.lv_devices);
        listView.setEmptyView(emptyView);
        adapter = new DeviceListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDeviceInfo(adapter.rows.get(position).device);
            }
        });

        findViewById(R.id.tv_devices_protect_records).setOnClickListener(this);
        findViewById(R.id.tv_devices_offline).setOnClickListener(this);

        String name = NetworkTypes.convertValidString(ssid);
        ssidView.setText(TextUtils.isEmpty(name) ? getString(R.string.devices_neo_no_wifi) : name);

        // The sticky scan result, if any, arrives at once through onEventBackgroundThread.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventBackgroundThread(EventScanWifiDeviceUpdate event) {
        loadRows(event);
    }

    /**
     * A remark or tag edited here or on another screen changes what the rows show.
     */
    public void onEventBackgroundThread(EventDeviceInfoChanged event) {
        loadRows(EventBus.getDefault().getStickyEvent(EventScanWifiDeviceUpdate.class));
    }

    /**
     * Builds the rows off the main thread, since each device's remark comes from the database.
     */
    private void loadRows(final EventScanWifiDeviceUpdate event) {
        if (event == null) {
            return;
        }
        final List<DeviceRow> rows = new ArrayList<DeviceRow>();
        if (event.devices != null) {
            DeviceDatabase database = DeviceDatabase.getInstance(this);
            for (EventScanWifiDeviceUpdate.DeviceInfo device : new ArrayList<EventScanWifiDeviceUpdate.DeviceInfo>(event.devices)) {
                if (device == null) {
                    continue;
                }
                DeviceRow row = new DeviceRow();
                row.device = device;
                DeviceBean bean = database.queryDeviceBean(device.mac, ssid);
                if (bean != null) {
                    row.remark = bean.remark;
                    row.customCategoryName = bean.getCustomCategoryName();
                }
                rows.add(row);
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                adapter.rows.clear();
                adapter.rows.addAll(rows);
                adapter.notifyDataSetChanged();
                // A negative count marks the final result; until then the scan is still running.
                countView.setText(event.deviceCount < 0
                        ? getString(R.string.devices_neo_count, rows.size())
                        : getString(R.string.devices_neo_scanning, rows.size()));
            }
        });
    }

    private void showDeviceInfo(EventScanWifiDeviceUpdate.DeviceInfo device) {
        DeviceBean deviceBean = DeviceDatabase.getInstance(this).queryDeviceBean(device.mac, ssid);
        if (deviceBean == null) {
            return;
        }
        if (deviceInfoDialog == null) {
            deviceInfoDialog = new DeviceInfoDialog(this);
            deviceInfoDialog.setDeviceInfoListener(new DeviceInfoDialog.DeviceInfoListener() {
                @Override
                public void onDeviceRemarkSet(String remark) {
                    EventBus.getDefault().post(new EventDeviceInfoChanged(deviceInfoDialog.getData()));
                }

                @Override
                public void onDeviceKnownChanged(int tag) {
                    EventBus.getDefault().post(new EventDeviceInfoChanged(deviceInfoDialog.getData()));
                }
            });
        }
        if (!deviceInfoDialog.isShowing()) {
            deviceInfoDialog.setData(deviceBean, ssid);
            deviceInfoDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_devices_protect_records:
                if (!TextUtils.isEmpty(ssid)) {
                    startActivity(ActivityNavigator.getSpyProtect(this, ssid, -1));
                }
                break;
            case R.id.tv_devices_offline:
                ActivityNavigator.toDeviceOffline(this, ssid);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (from != -1) {
            ActivityNavigator.toMain(this, 0);
        }
        finish();
        super.onBackPressed();
    }

    /**
     * The connected network's SSID as WifiInfo gives it, the form DeviceScanner stores devices
     * under; "" when not on Wi-Fi or when the SSID is hidden.
     */
    static String currentSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (wifiInfo == null || wifiInfo.getIpAddress() == 0) {
            return "";
        }
        String ssid = wifiInfo.getSSID();
        return ssid == null || ssid.equals("<unknown ssid>") ? "" : ssid;
    }

    static final class DeviceRow {
        EventScanWifiDeviceUpdate.DeviceInfo device;
        String remark;
        String customCategoryName;
    }

    final class DeviceListAdapter extends BaseAdapter {
        final List<DeviceRow> rows = new ArrayList<DeviceRow>();

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(DevicesNeoActivity.this).inflate(R.layout.item_devices_neo, parent, false);
                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_device_icon);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_device_title);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_device_name);
                holder.vendorView = (TextView) convertView.findViewById(R.id.tv_device_vendor);
                holder.ipView = (TextView) convertView.findViewById(R.id.tv_device_ip);
                holder.macView = (TextView) convertView.findViewById(R.id.tv_device_mac);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DeviceRow row = rows.get(position);
            EventScanWifiDeviceUpdate.DeviceInfo device = row.device;

            // The title is the remark, else the custom category name, else the category's name.
            Object[] attr = OnlineWifiInfo.getCategoryAttribute(device.category);
            if (!TextUtils.isEmpty(row.remark)) {
                holder.titleView.setText(row.remark);
            } else if (!TextUtils.isEmpty(row.customCategoryName)) {
                holder.titleView.setText(row.customCategoryName);
            } else if (attr != null) {
                holder.titleView.setText((Integer) attr[0]);
            } else {
                holder.titleView.setText("");
            }
            if (attr != null) {
                // Category 4 always uses the fixed windows drawable.
                if (device.category == 4) {
                    holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.windows));
                } else {
                    OnlineWifiInfo.setDeviceImag(DevicesNeoActivity.this, holder.iconView, (Integer) attr[1], (Integer) attr[2]);
                }
            } else {
                holder.iconView.setImageDrawable(null);
            }

            // The phone itself (category 1) shows no network name.
            String name = device.customName;
            if (TextUtils.isEmpty(name)) {
                name = device.hostname;
            }
            holder.nameView.setText(device.category == 1 || name == null ? "" : name);
            holder.vendorView.setText(device.vendor == null ? "" : device.vendor);
            holder.ipView.setText(device.ip == null ? "" : device.ip);
            holder.macView.setText(device.mac == null ? "" : device.mac);
            return convertView;
        }

        final class ViewHolder {
            ImageView iconView;
            TextView titleView;
            TextView nameView;
            TextView vendorView;
            TextView ipView;
            TextView macView;
        }
    }
}
