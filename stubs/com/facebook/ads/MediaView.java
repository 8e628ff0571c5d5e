// Stand-in for Facebook Audience Network 4.x's com.facebook.ads.MediaView (not served by any
// registry): the view showing a native ad's image or video.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stays empty: no ad ever loads, so there is no media to show. Usable from layouts.
 */
public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
    }
}
