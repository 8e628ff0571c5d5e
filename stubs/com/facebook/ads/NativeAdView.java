// Stand-in for Facebook Audience Network 4.x's com.facebook.ads.NativeAdView (not served by any
// registry): renders a native ad in one of the ready-made templates.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * Template rendering. No ad ever loads, so there is no content to draw: render gives an empty view
 * that takes no room.
 */
public class NativeAdView {
    private NativeAdView() {
    }

    public static View render(Context context, NativeAd nativeAd, Type type) {
        View view = new View(context);
        view.setVisibility(View.GONE);
        return view;
    }

    /**
     * The templates, named after their height in dp.
     */
    public enum Type {
        HEIGHT_100,
        HEIGHT_120,
        HEIGHT_300,
        HEIGHT_400
    }
}
