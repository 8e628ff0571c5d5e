/*
 * Displays one network device in a dialog: an icon chosen by device type or category, an editable
 * remark, known and black tag toggles, and a list of info rows. Callers must call setData before
 * show, because show does nothing while no bean is set. setData rebuilds the rows that the inner
 * DeviceInfoAdapter renders. Tag clicks and a remark edit, which is saved on dismiss, are written
 * to DeviceDatabase first. The bean and the DeviceInfoListener are updated only when that write
 * reports success.
 */
package com.evvolor.pronetcut.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.adapter.OnlineWifiInfo;
import com.evvolor.pronetcut.database.DeviceBean;
import com.evvolor.pronetcut.database.DeviceDatabase;
import com.evvolor.pronetcut.utils.LayoutUtils;
import com.evvolor.pronetcut.view.FontIconView;

import java.util.ArrayList;
import java.util.List;

public final class DeviceInfoDialog extends SafeDialog implements OnClickListener {

    // Row types shown in the info list
    private static final int ITEM_DEVICE_MAC = 1;
    private static final int ITEM_DEVICE_IPV4 = 2;
    private static final int ITEM_DEVICE_CATEGORY = 3;
    private static final int ITEM_DEVICE_VENDOR = 4;
    private static final int ITEM_DEVICE_NETNAME = 5;
    private static final int ITEM_DEVICE_FIRSTSCAN = 6;
    private static final int ITEM_DEVICE_LASTSCAN = 7;
    private static final int ITEM_DEVICE_MDNS = 8;

    /**
     * Rows in display order as built by setData. The type constants only select the title and
     * value handling in getView; they do not set the order.
     */
    private final List<DeviceInfoItem> infoItems = new ArrayList<DeviceInfoItem>();

    Context context;
    private ImageView iconView;
    private EditText remarkEdit;
    private TextView knownTextView;
    private TextView blackTextView;
    private Button closeButton;
    private ListView infoListView;

    /**
     * The device currently shown, null until setData. It is also read by the dismiss listener and
     * by the category row in getView.
     */
    private DeviceBean deviceBean;

    public Object extra;

    private DeviceInfoListener infoListener;

    /**
     * Bright and dim versions of the two tag icons, built once in the constructor.
     * updateTagDrawables picks one from each pair based on the current tag.
     */
    private Drawable knownDrawable;
    private Drawable knownDrawableDim;
    private Drawable blackDrawable;
    private Drawable blackDrawableDim;

    private DeviceInfoAdapter infoAdapter;

    public DeviceInfoDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Unlike the other dialogs, this one reads both the margin and the cap from dimension
        // resources as whole pixels.
        int margin = resources.getDimensionPixelOffset(R.dimen.dp16);
        int x = dm.widthPixels - margin;
        int x2 = resources.getDimensionPixelOffset(R.dimen.dp339);
        // The smaller width wins. If the screen were 700 px and the dimensions resolved to 32 and
        // 678 px, x would be 668 and the dialog 668 px wide.
        int dlgWidth = x2 <= x ? x2 : x;
        LayoutParams params = new LayoutParams(dlgWidth, LayoutParams.MATCH_PARENT);
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_device_info, null),
                params);
        this.context = context;
        iconView = (ImageView) findViewById(R.id.wifi_icon_view);
        remarkEdit = (EditText) findViewById(R.id.et_remark);
        knownTextView = (TextView) findViewById(R.id.tv_tag_known);
        blackTextView = (TextView) findViewById(R.id.tv_tag_black);
        closeButton = (Button) findViewById(R.id.btn_close);
        infoListView = (ListView) findViewById(R.id.lv_infos);
        infoAdapter = new DeviceInfoAdapter();
        infoListView.setAdapter(infoAdapter);
        // Gives initial focus to the known tag rather than the remark field.
        knownTextView.requestFocus();
        closeButton.setOnClickListener(this);
        knownTextView.setOnClickListener(this);
        blackTextView.setOnClickListener(this);
        // Runs on every dismiss, including those triggered by tag clicks and the close button.
        // This is where any remark edit gets saved.
        setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (deviceBean != null) {
                    String newRemark = remarkEdit.getText().toString();
                    // The EditText's text is never null, so a null stored remark always counts as
                    // changed. For example, a null remark with an empty field writes "" to the
                    // database.
                    if (!newRemark.equals(deviceBean.remark)) {
                        // The bean's remark and the listener are updated only if the database
                        // reports success. On failure, the edit is silently dropped.
                        if (DeviceDatabase.getInstance(getContext()).setDeviceRemark(deviceBean.mac,
                                newRemark)) {
                            deviceBean.remark = newRemark;
                            if (infoListener != null) {
                                infoListener.onDeviceRemarkSet(newRemark);
                            }
                        }
                    }
                }
            }
        });

        // One size serves as both the glyph bitmap size and the drawable bounds.
        int dim24 = context.getResources().getDimensionPixelSize(R.dimen.dp24);
        // Each tag has a bright color for the selected state, and both tags share one dim color
        // for the unselected state.
        knownDrawable = getTextDrawable(getContext(), R.string.icon_device_white_list, dim24,
                0xFF80BC20);
        knownDrawableDim = getTextDrawable(getContext(), R.string.icon_device_white_list, dim24, 0xFFAAACB4);
        blackDrawable = getTextDrawable(getContext(), R.string.icon_device_black_list, dim24,
                0xFFF55223);
        blackDrawableDim = getTextDrawable(getContext(), R.string.icon_device_black_list, dim24, 0xFFAAACB4);
    }

    public void setDeviceInfoListener(DeviceInfoListener listener) {
        infoListener = listener;
    }

    public DeviceBean getData() {
        return deviceBean;
    }

    public void setData(DeviceBean device, String myDevicelable) {
        deviceBean = device;
        // The rows are cleared even when device is null. A null device leaves an empty list and a
        // bean that makes show refuse to open.
        infoItems.clear();
        if (deviceBean != null) {
            remarkEdit.setText(deviceBean.remark);
            updateTagDrawables(deviceBean.tag);
            // deviceType 2 always uses the gateway icon. Otherwise the category lookup gives an
            // array whose index 1 is the icon string, index 2 is the color, and index 0 is the
            // name that getView shows. Category 4 uses the windows drawable instead. An unknown
            // category leaves the previous icon in place.
            if (device.deviceType == 2) {
                OnlineWifiInfo.setDeviceImag(getContext(), iconView,
                        R.string.icon_squatters_gateway, R.color.devides_icon_gateway_color);
            } else {
                Object[] iconID = OnlineWifiInfo.getCategoryAttribute(deviceBean.category);
                if (iconID != null) {
                    if (deviceBean.category == 4) {
                        iconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.windows));
                    } else {
                        OnlineWifiInfo.setDeviceImag(getContext(), iconView, (Integer) iconID[1],
                                (Integer) iconID[2]);
                    }
                }
            }
            // For example, a device with no NetBIOS or mDNS name gets six rows: category, vendor,
            // IP, MAC, first scan, last scan. A device with both names gets eight.
            infoItems.add(new DeviceInfoItem(ITEM_DEVICE_CATEGORY, deviceBean.category));
            infoItems.add(new DeviceInfoItem(ITEM_DEVICE_VENDOR, deviceBean.vendor));
            infoItems.add(new DeviceInfoItem(ITEM_DEVICE_IPV4, deviceBean.ip));
            if (!TextUtils.isEmpty(deviceBean.netbiosName)) {
                infoItems.add(new DeviceInfoItem(ITEM_DEVICE_NETNAME, deviceBean.netbiosName));
            }
            if (!TextUtils.isEmpty(deviceBean.mdnsName)) {
                infoItems.add(new DeviceInfoItem(ITEM_DEVICE_MDNS, deviceBean.mdnsName));
            }
            infoItems.add(new DeviceInfoItem(ITEM_DEVICE_MAC, deviceBean.mac));
            infoItems.add(new DeviceInfoItem(ITEM_DEVICE_FIRSTSCAN, deviceBean.getFirstScanTime()));
            infoItems.add(new DeviceInfoItem(ITEM_DEVICE_LASTSCAN, deviceBean.getUpdateScanTime()));
            if (deviceBean.isNew) {
                // Only the database's new-device flag is cleared, scoped by myDevicelable.
                // deviceBean.isNew keeps its value.
                DeviceDatabase.getInstance(getContext()).clearWifiDeviceNew(deviceBean.mac, myDevicelable);
            }
        }
    }

    @Override
    public void show() {
        // Without a bean the dialog is not shown at all.
        if (deviceBean != null) {
            super.show();
            // The remark field stays disabled for 500 ms after showing. Then it loses focus, the
            // known tag takes focus, and editing is re-enabled.
            remarkEdit.setEnabled(false);
            remarkEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    remarkEdit.clearFocus();
                    knownTextView.requestFocus();
                    remarkEdit.setEnabled(true);
                }
            }, 500);
        }
    }

    /**
     * Tags are a single value, so at most one icon is bright: 1 lights the known icon, 2 lights
     * the black icon, and any other value dims both.
     */
    private void updateTagDrawables(int tag) {
        if (tag == 1) {
            knownTextView.setCompoundDrawables(null, knownDrawable, null, null);
        } else {
            knownTextView.setCompoundDrawables(null, knownDrawableDim, null, null);
        }
        if (tag == 2) {
            blackTextView.setCompoundDrawables(null, blackDrawable, null, null);
        } else {
            blackTextView.setCompoundDrawables(null, blackDrawableDim, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_tag_known:
            // Category 1 devices ignore tag clicks. Clicking known sets tag 1 from either 0 or 2,
            // and clicking it again clears the tag to 0.
            if (deviceBean != null && deviceBean.category != 1) {
                if (deviceBean.tag != 1) {
                    if (DeviceDatabase.getInstance(getContext()).setDeviceKnow(deviceBean.mac,
                            1)) {
                        deviceBean.tag = 1;
                        updateTagDrawables(deviceBean.tag);
                        // The dialog closes only when a listener is set. Closing also runs the
                        // remark-saving dismiss listener.
                        if (infoListener != null) {
                            infoListener.onDeviceKnownChanged(deviceBean.tag);
                            this.dismiss();
                        }
                    }
                } else {
                    if (DeviceDatabase.getInstance(getContext()).setDeviceKnow(deviceBean.mac,
                            0)) {
                        deviceBean.tag = 0;
                        updateTagDrawables(deviceBean.tag);
                        if (infoListener != null) {
                            infoListener.onDeviceKnownChanged(deviceBean.tag);
                            this.dismiss();
                        }
                    }
                }
            }
            break;
        case R.id.tv_tag_black:
            // Mirrors the known tag using value 2. Selecting black replaces a known tag because
            // both go through setDeviceKnow.
            if (deviceBean != null && deviceBean.category != 1) {
                if (deviceBean.tag != 2) {
                    if (DeviceDatabase.getInstance(getContext()).setDeviceKnow(deviceBean.mac,
                            2)) {
                        deviceBean.tag = 2;
                        updateTagDrawables(deviceBean.tag);
                        if (infoListener != null) {
                            infoListener.onDeviceKnownChanged(deviceBean.tag);
                            dismiss();
                        }
                    }
                } else {
                    if (DeviceDatabase.getInstance(getContext()).setDeviceKnow(deviceBean.mac,
                            0)) {
                        deviceBean.tag = 0;
                        updateTagDrawables(deviceBean.tag);
                        if (infoListener != null) {
                            infoListener.onDeviceKnownChanged(deviceBean.tag);
                            dismiss();
                        }
                    }
                }
            }
            break;
        case R.id.btn_close:
            dismiss();
            break;
        }
    }

    /**
     * One info row. The value is an Integer for the category row and is cast to String for every
     * other row type in getView.
     */
    final class DeviceInfoItem {
        int type;
        Object value;

        public DeviceInfoItem(int type, Object value) {
            this.type = type;
            this.value = value;
        }
    }

    /**
     * Reads infoItems directly, so the list's contents at draw time decide what is shown.
     */
    final class DeviceInfoAdapter extends BaseAdapter {

        /**
         * In a reversed layout the content text aligns left; otherwise it aligns right.
         */
        final boolean layoutReverse = LayoutUtils.isLayoutReverse(getContext());

        final int iconPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2 * 16,
                getContext().getResources().getDisplayMetrics());

        @Override
        public int getCount() {
            return infoItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View convert = convertView;
            InfoViewHolder holder = null;
            // Standard view-holder reuse: a row is inflated only when no recycled view is offered,
            // and its TextViews are cached in the tag.
            if (convert == null) {
                convert = getLayoutInflater().inflate(R.layout.item_device_info, null);
                holder = new InfoViewHolder();
                holder.titleView = (TextView) convert.findViewById(R.id.tv_title);
                holder.contentView = (TextView) convert.findViewById(R.id.tv_content);
                // Gravity is set once at inflation and stays valid on reuse because every row uses
                // the same alignment.
                holder.contentView.setGravity(layoutReverse ? Gravity.LEFT : Gravity.RIGHT);
                convert.setTag(holder);
            } else {
                holder = (InfoViewHolder) convert.getTag();
            }
            DeviceInfoItem item = infoItems.get(position);
            if (item != null) {
                switch (item.type) {
                case ITEM_DEVICE_IPV4:
                    holder.titleView.setText(R.string.device_info_title_ip);
                    // These casts assume the row value is a String, as setData stores for IP, MAC,
                    // vendor and the name rows.
                    holder.contentView.setText((String) item.value);
                    break;
                case ITEM_DEVICE_MAC:
                    holder.titleView.setText(R.string.device_info_title_mac);
                    holder.contentView.setText((String) item.value);
                    break;
                case ITEM_DEVICE_VENDOR:
                    holder.titleView.setText(R.string.device_info_title_vendor);
                    holder.contentView.setText((String) item.value);
                    break;
                case ITEM_DEVICE_FIRSTSCAN:
                    holder.titleView.setText(R.string.device_info_title_firstscan);
                    holder.contentView.setText((String) item.value);
                    break;
                case ITEM_DEVICE_LASTSCAN:
                    holder.titleView.setText(R.string.device_info_title_lastscan);
                    holder.contentView.setText((String) item.value);
                    break;
                case ITEM_DEVICE_CATEGORY:
                    holder.titleView.setText(R.string.device_info_title_category);
                    // A custom category name on the bean takes precedence. Otherwise the name
                    // resource at index 0 of the category lookup is used, and an unknown category
                    // shows empty text.
                    String customCategoryName = deviceBean.getCustomCategoryName();
                    if (TextUtils.isEmpty(customCategoryName)) {
                        Object[] iconID = OnlineWifiInfo.getCategoryAttribute((Integer) item.value);
                        if (iconID != null) {
                            holder.contentView.setText((Integer) iconID[0]);
                        } else {
                            holder.contentView.setText("");
                        }
                    } else {
                        holder.contentView.setText(customCategoryName);
                    }
                    break;
                case ITEM_DEVICE_NETNAME:
                    holder.titleView.setText(R.string.device_info_title_netbios_name);
                    holder.contentView.setText((String) item.value);
                    break;
                case ITEM_DEVICE_MDNS:
                    holder.titleView.setText(R.string.device_info_title_mdns_name);
                    holder.contentView.setText((String) item.value);
                    break;
                default:
                    holder.titleView.setText("");
                    holder.contentView.setText("");
                    break;
                }
            } else {
                holder.titleView.setText("");
                holder.contentView.setText("");
            }

            return convert;
        }

        final class InfoViewHolder {
            TextView titleView;
            TextView contentView;
        }

    }

    /**
     * Both callbacks fire only after a successful database write. onDeviceKnownChanged receives
     * the new tag value: 0, 1 or 2.
     */
    public interface DeviceInfoListener {
        void onDeviceRemarkSet(String remark);

        void onDeviceKnownChanged(int tag);
    }

    /**
     * Renders the string resource's glyph in the "icomoon" font to a square bitmap of the given
     * size and color. Bounds are set because setCompoundDrawables draws using the drawable's
     * existing bounds and does not apply intrinsic ones.
     */
    public static Drawable getTextDrawable(Context context, int icon, int size, int color) {
        Bitmap img = FontIconView.toBitmap(context, "icomoon",
                context.getString(icon), size, color);
        Drawable drawable = new BitmapDrawable(context.getResources(), img);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }
}
