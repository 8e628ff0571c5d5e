package com.evvolor.pronetcut.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.internet.security.evvolor.R;
import com.evvolor.pronetcut.view.FontIconView;

/**
 * How the device lists show a LAN device's category (the DeviceInfoQuerier.deviceClassify code):
 * its name and its icon, a glyph of the "squatters" icon font in the category's colour.
 */
public final class OnlineWifiInfo {

    /**
     * Name, icon glyph and colour resources by category code: 0 other, 1 this phone, 2 Apple
     * computer (it answers with a NetBIOS name), 3 other Apple device, 4 computer, 5 phone or
     * tablet, 6 home device (TV, player, printer, network storage).
     */
    private static final int[][] CATEGORY_ATTRIBUTES = {
            {R.string.device_category_other, R.string.device_category_icon_other, R.color.device_category_color_other},
            {R.string.device_category_my_device, R.string.device_category_icon_my_device, R.color.device_category_color_my_device},
            {R.string.device_category_mac, R.string.device_category_icon_mac, R.color.device_category_color_apple},
            {R.string.device_category_apple, R.string.device_category_icon_apple, R.color.device_category_color_apple},
            {R.string.device_category_pc, R.string.device_category_icon_pc, R.color.device_category_color_pc},
            {R.string.device_category_mobile, R.string.device_category_icon_mobile, R.color.device_category_color_mobile},
            {R.string.device_category_home, R.string.device_category_icon_home, R.color.device_category_color_home},
    };

    /**
     * Icon size used when the view has no fixed size, in dp.
     */
    private static final int DEFAULT_ICON_DP = 40;

    private OnlineWifiInfo() {
    }

    /**
     * {name string id, icon glyph string id, colour id} as Integers for a category; null for a
     * code no category has.
     */
    public static Object[] getCategoryAttribute(int category) {
        if (category < 0 || category >= CATEGORY_ATTRIBUTES.length) {
            return null;
        }
        int[] attributes = CATEGORY_ATTRIBUTES[category];
        return new Object[]{Integer.valueOf(attributes[0]), Integer.valueOf(attributes[1]),
                Integer.valueOf(attributes[2])};
    }

    /**
     * The string id of the category's name; an unknown code gets the name of "other".
     */
    public static int getCategoryName(int category) {
        if (category < 0 || category >= CATEGORY_ATTRIBUTES.length) {
            return CATEGORY_ATTRIBUTES[0][0];
        }
        return CATEGORY_ATTRIBUTES[category][0];
    }

    /**
     * Draws the icon glyph (a string id) in the colour (a colour id) into the view, as large as
     * the view's fixed width, or 40 dp.
     */
    public static void setDeviceImag(Context context, ImageView imageView, int iconRes, int colorRes) {
        if (context == null || imageView == null) {
            return;
        }
        int size = 0;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params != null && params.width > 0) {
            size = params.width;
        }
        if (size <= 0) {
            size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_ICON_DP,
                    context.getResources().getDisplayMetrics());
        }
        imageView.setImageBitmap(FontIconView.toBitmap(context, "squatters", context.getString(iconRes), size,
                context.getResources().getColor(colorRes)));
    }
}
