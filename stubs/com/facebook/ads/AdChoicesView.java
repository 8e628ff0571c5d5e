// Stand-in for Facebook Audience Network 4.x's com.facebook.ads.AdChoicesView (not served by any
// registry): the AdChoices badge of a native ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * Draws nothing and takes no room: no ad ever loads, so there is no badge to show.
 */
public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
