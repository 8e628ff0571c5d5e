/*
 * Lists ProtectRecord entries for SpyProtectActivity, grouping consecutive rows under a header for
 * each day and record type. getView compares each record with the one before it to choose a header
 * type. RecordViewHolder.fillView uses that type to show or hide the day header, divider and date,
 * counts same-day records of the same type for the title, and fills in the device details. Tapping
 * a device row looks the device up in DeviceDatabase by MAC and the activity's SSID and opens one
 * DeviceInfoDialog shared by all rows. The dialog's callbacks post EventDeviceInfoChanged on the
 * EventBus and send a new remark back to the row that opened it.
 */
package com.evvolor.pronetcut.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.activity.SpyProtectActivity;
import com.evvolor.pronetcut.beans.ProtectRecord;
import com.evvolor.pronetcut.database.DeviceBean;
import com.evvolor.pronetcut.database.DeviceDatabase;
import com.evvolor.pronetcut.dialog.DeviceInfoDialog;
import com.evvolor.pronetcut.eventbus.message.EventDeviceInfoChanged;
import com.evvolor.pronetcut.utils.CachePackageNames;
import com.evvolor.pronetcut.view.FontIconView;

import java.util.ArrayList;
import java.util.List;

public final class SpyProtectRecordAdapter extends BaseAdapter {
    /**
     * Owned by the adapter: setData and addData copy entries in with addAll, so later changes to
     * the caller's list are not seen here.
     */
    final List<ProtectRecord> records = new ArrayList<ProtectRecord>();
    final LayoutInflater inflater;
    final SpyProtectActivity activity;

    public SpyProtectRecordAdapter(SpyProtectActivity spyProtectActivity) {
        activity = spyProtectActivity;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the contents by clearing and then appending through addData, so passing null leaves
     * the adapter empty.
     */
    public void setData(List<ProtectRecord> newRecords) {
        records.clear();
        addData(newRecords);
    }

    /**
     * Appends without removing duplicates and ignores null; it does not notify the list view.
     */
    public void addData(List<ProtectRecord> newRecords) {
        if (newRecords != null) {
            records.addAll(newRecords);
        }
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int i) {
        return records.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        RecordViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_spy_protect_record, null);
            viewHolder = new RecordViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RecordViewHolder) convertView.getTag();
        }
        // Header types: 0 for the first row; 1 when the day differs from the previous row's (or
        // that row has no day); -1 for the same day with a different record type; 2 for the same
        // day and type. Example: rows day1/type1, day1/type1, day1/type2 and day2/type1 get 0, 2,
        // -1 and 1.
        final int headerType;
        ProtectRecord record = records.get(index);
        if (index > 0) {
            final ProtectRecord lastRecord = records.get(index - 1);
            final String lastRecordDay = lastRecord.getRecordDay();
            if (lastRecordDay == null || !lastRecordDay.equals(record.getRecordDay()))
                headerType = 1;
            else
                headerType = lastRecord.getRecordType() != record.getRecordType() ? -1 : 2;
        } else {
            headerType = 0;
        }
        viewHolder.fillView(record, headerType);
        return convertView;
    }

    /**
     * Holds the views of one row and the record currently bound to it. The click listener reads
     * record when the tap happens, so it acts on whatever fillView bound last.
     */
    class RecordViewHolder {
        ProtectRecord record;

        View rootView;
        View dividerView;
        View dayHeaderView;

        FontIconView iconView;
        TextView titleView;
        TextView dateView;

        View deviceLayout;
        ImageView deviceImageView;
        TextView ipView;
        TextView categoryView;
        TextView vendorView;
        TextView nameView;
        TextView findTimeView;
        ImageView unreadIcon;
        TextView connectRateView;

        public RecordViewHolder(View view) {
            rootView = view;
            dividerView = view.findViewById(R.id.v_divider);
            dayHeaderView = view.findViewById(R.id.ll_day_header);
            iconView = (FontIconView) view.findViewById(R.id.font_icon_title);
            titleView = (TextView) view.findViewById(R.id.tv_record_title);
            dateView = (TextView) view.findViewById(R.id.tv_date);
            deviceLayout = view.findViewById(R.id.rl_item_device);
            deviceImageView = (ImageView) view.findViewById(R.id.deviceimg);
            ipView = (TextView) view.findViewById(R.id.tv_ip);
            categoryView = (TextView) view.findViewById(R.id.deviceCategory);
            vendorView = (TextView) view.findViewById(R.id.vendor);
            nameView = (TextView) view.findViewById(R.id.name);
            findTimeView = (TextView) view.findViewById(R.id.tv_find_time);
            unreadIcon = (ImageView) view.findViewById(R.id.iv_unread);
            connectRateView = (TextView) view.findViewById(R.id.tv_connect_rate);
            // Acts only when the database returns a DeviceBean for this MAC and SSID; otherwise
            // the tap does nothing and the record stays unread.
            deviceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (record != null) {
                        DeviceBean deviceBean = DeviceDatabase.getInstance(activity).queryDeviceBean(record.getMac(), activity.getSSID());
                        if (deviceBean != null) {
                            // The dialog is created once and kept in the adapter field, so its
                            // listener is registered once and finds the row to update through
                            // extra.
                            if (deviceInfoDialog == null) {
                                deviceInfoDialog = new DeviceInfoDialog(activity);
                                deviceInfoDialog.setDeviceInfoListener(new DeviceInfoDialog.DeviceInfoListener() {
                                    @Override
                                    public void onDeviceKnownChanged(int known) {
                                        final String log = "蹭网保护记录--" + DeviceAdapter.getKnownActionLog(known);
                                        // The event carries the dialog's current data rather than
                                        // the known value itself.
                                        de.greenrobot.event.EventBus.getDefault().post(new EventDeviceInfoChanged(deviceInfoDialog.getData()));
                                    }

                                    @Override
                                    public void onDeviceRemarkSet(String remark) {
                                        de.greenrobot.event.EventBus.getDefault().post(new EventDeviceInfoChanged(deviceInfoDialog.getData()));
                                        // extra points at the holder that last opened the dialog,
                                        // so the new remark is shown on that row.
                                        if (deviceInfoDialog.extra != null && deviceInfoDialog.extra instanceof RecordViewHolder) {
                                            ((RecordViewHolder) deviceInfoDialog.extra).setRemark(remark);
                                        }
                                    }
                                });
                            }
                            // A tap while the dialog is already open does not rebind it, but the
                            // record is still marked read below.
                            if (!deviceInfoDialog.isShowing()) {
                                deviceInfoDialog.setData(deviceBean, activity.getSSID());
                                deviceInfoDialog.extra = RecordViewHolder.this;
                                deviceInfoDialog.show();
                            }
                            record.setRead(true);
                            unreadIcon.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        /**
         * Stores the remark on the record. An empty remark falls back to the custom category name,
         * and then to OnlineWifiInfo.getCategoryName for the record's category.
         */
        public void setRemark(String remark) {
            if (record != null) {
                record.setRemark(remark);
                if (TextUtils.isEmpty(remark)) {
                    String customCategoryName = record.getCustomCategoryName();
                    if (TextUtils.isEmpty(customCategoryName)) {
                        categoryView.setText(OnlineWifiInfo.getCategoryName(record.getCategory()));
                    } else {
                        categoryView.setText(customCategoryName);
                    }
                } else {
                    categoryView.setText(record.getRemark());
                }
            }
        }

        public void fillView(ProtectRecord data, int headerType) {
            record = data;
            if (record != null) {
                rootView.setVisibility(View.VISIBLE);
                final int recordType = record.getRecordType();
                // Type 2 continues the group above it, so it draws no header. Every other type
                // shows the header, with the divider only when a new day starts.
                if (headerType == 2) {
                    dayHeaderView.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                } else {
                    dayHeaderView.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(headerType == 1 ? View.VISIBLE : View.GONE);
                    // Counts records with this day and type across the whole list, stopping at the
                    // first record from another day once the count is above zero. In the example
                    // in getView, the day1/type2 row counts 1 and stops at the day2 row.
                    int recordCount = 0;
                    final String day = record.getRecordDay();
                    if (!TextUtils.isEmpty(day)) {
                        for (ProtectRecord r : records) {
                            if (day.equals(r.getRecordDay())) {
                                if (r.getRecordType() == recordType) recordCount++;
                            } else {
                                if (recordCount > 0) break;
                            }
                        }
                    }
                    // Types 1 and 2 each pick their own title string, filled with the count, and
                    // their own ARGB icon colour; any other type gets an empty title.
                    if (recordType == 1) {
                        titleView.setText(Html.fromHtml(activity.getString(R.string.device_protect_item_title_newdev, recordCount)));
                        iconView.setTextColor(0xffeba90b);
                    } else if (recordType == 2) {
                        titleView.setText(Html.fromHtml(activity.getString(R.string.device_protect_item_title_blackdev, recordCount)));
                        iconView.setTextColor(0xfff55223);
                    } else {
                        titleView.setText("");
                    }
                    // A -1 row starts a second group on the same day, so it hides the date that
                    // the group above already shows.
                    if (headerType == -1) {
                        dateView.setVisibility(View.GONE);
                    } else {
                        dateView.setVisibility(View.VISIBLE);
                        dateView.setText(record.getFormatRecordDay(activity));
                    }
                }
                // A last-connect time of zero leaves the find time blank. Otherwise, type 1 uses
                // the find-time string and other types use the last-find-time string.
                if (record.getLastConnectTime() == 0) {
                    findTimeView.setText("");
                } else {
                    findTimeView.setText(activity.getString(recordType == 1 ? R.string.device_protect_item_find_time : R.string.device_protect_item_last_find_time, record.getFormatLastConnectTime()));
                }
                // Shows the read state, which the click handler sets to true.
                unreadIcon.setVisibility(record.isRead() ? View.GONE : View.VISIBLE);
                if (recordType == 2) {
                    connectRateView.setVisibility(View.VISIBLE);
                    connectRateView.setText(Html.fromHtml(activity.getString(R.string.device_protect_item_connect_rate, record.getConnectRate())));
                } else {
                    connectRateView.setVisibility(View.GONE);
                }
                // devAttr[0] is used as a string resource id for the category name, and devAttr[1]
                // and devAttr[2] are passed to setDeviceImag. A null result blanks only the
                // category text and leaves the other device views as they were last bound.
                final Object[] devAttr = OnlineWifiInfo.getCategoryAttribute(record.getCategory());
                if (devAttr != null) {
                    // Uses the same order as setRemark: the remark first, then the custom category
                    // name, then the category's default name.
                    if (TextUtils.isEmpty(record.getRemark())) {
                        final String customCategoryName = record.getCustomCategoryName();
                        if (TextUtils.isEmpty(customCategoryName)) {
                            categoryView.setText(activity.getString(((Integer) devAttr[0])));
                        } else {
                            categoryView.setText(customCategoryName);
                        }
                    } else {
                        categoryView.setText(record.getRemark());
                    }
                    // Category 4 shows the windows drawable instead of going through
                    // setDeviceImag.
                    if (record.getCategory() == 4){
                        deviceImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.windows));
                    }else{
                        OnlineWifiInfo.setDeviceImag(activity, deviceImageView, (Integer) devAttr[1], (Integer) devAttr[2]);
                    }
                            
                    String vendor = record.getVendor();
                    if(vendor != null){
                        // Removes every keyword in CachePackageNames.vendorKeywords from the
                        // vendor text; the result is then trimmed and wrapped in parentheses.
                        String[] keyWords = CachePackageNames.vendorKeywords;
                        for(String key : keyWords){
                            if(vendor.contains(key)){
                                vendor = vendor.replace(key, "");
                            }
                        }
                    }
                    // A null vendor shows an empty label instead of parentheses.
                    if(vendor != null){
                        vendor = vendor.trim();
                        vendorView.setText("(" +vendor + ")");
                    }else{
                         vendorView.setText("");
                    }
                    // The IP view is filled with the record's MAC.
                    ipView.setText(record.getMac());
                    // Category 1 leaves the name blank; all other categories show
                    // getDisplayName().
                    if(record.getCategory() == 1){
                        nameView.setText("");
                    }else{
                        nameView.setText(record.getDisplayName());
                    }
                    
                } else {
                    categoryView.setText("");
                }
            } else {
                rootView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared by every row's click listener; it is created on the first tap that finds a device.
     */
    DeviceInfoDialog deviceInfoDialog;
}
