/*
 * Loads a 50dp-high Audience Network banner into a container the caller supplies, instead of one
 * found by name. initBanner takes the context from that container, creates the banner and starts
 * loading it. On success, the listener shows the container and adds the banner to it; on error, it
 * hides the container. The banner and its context stay in static fields, and each call replaces
 * them.
 */
package garvibex.hepleradd;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

import wid.pub.Utils;

public class BannerViewGroup {

    public static com.facebook.ads.AdView adView;
    public static Context context;

    public static void initBanner(final ViewGroup container){

        context = container.getContext();
        // Precondition: the container's context must be an Activity because it is cast for
        // Utils.getID; any other Context throws ClassCastException here.
        Log.d("testAds","id: " + Utils.getID((Activity) context,"banner"));

        adView = new com.facebook.ads.AdView(context, Utils.getID((Activity) context,"banner"),
                com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        // Set the listener for the ad
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("testAds","onError ads " + adError.getErrorMessage());
                container.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("testAds","onAdLoaded ads ");
                container.setVisibility(View.VISIBLE);
                // Adds the banner held in the static field, not the callback's ad argument.
                container.addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("testAds","onAdClicked ads ");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("testAds","onLoggingImpression ads ");
            }
        });

        // Request an ad
        adView.loadAd();
    }

    /**
     * Releases only the banner from the most recent initBanner call, and does nothing before the
     * first call.
     */
    public static void destroyBannerAds() {
        if (adView != null) {
            adView.destroy();
        }
    }
}
