// Stand-in for Facebook Audience Network 4.x's com.facebook.ads.NativeAd (not served by any
// registry): a native ad whose parts the app lays out itself.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

/**
 * A native ad that never loads: each loadAd reports "No fill" to the listener on the main thread.
 * Having no ad, its texts and icon are null.
 */
public class NativeAd implements Ad {
    private AdListener adListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (listener != null) {
                    listener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    /**
     * Drops the listener; a load still pending then reports nothing.
     */
    public void destroy() {
        adListener = null;
    }

    public Image getAdIcon() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdSubtitle() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    /**
     * Without an ad there is nothing to open, so the view gets no click handling.
     */
    public void registerViewForInteraction(View view) {
    }

    /**
     * Leaves the view as it is: there is no image to download.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    /**
     * An image of an ad. None is ever made, as no ad loads.
     */
    public static class Image {
        private Image() {
        }
    }
}
