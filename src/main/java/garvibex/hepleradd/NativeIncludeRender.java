/*
 * Loads an Audience Network native ad and lets the SDK build its view at one of four fixed
 * template heights, chosen by pos, inside a LinearLayout found by name. initNative starts the
 * load. On success, the callback renders the view and appends it; on error, it hides the layout.
 * The ad is kept in a public static field that each call replaces.
 */
package garvibex.hepleradd;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;

import garvibex.modder.ModUtils;

import wid.pub.Utils;

public class NativeIncludeRender {

    public static NativeAd nativeAd;

    /**
     * pos selects the template: 0 gives HEIGHT_100, 1 HEIGHT_120, 2 HEIGHT_300 and 3 HEIGHT_400,
     * so pos 2 renders the 300 template. Any other value still loads the ad but adds nothing to
     * the layout.
     */
    public static void initNative(final Activity activity, final int pos) {
        Log.d("testAds", "id ads truyen vao = " + Utils.getID(activity,"native_ads"));
        // The layout is looked up once, here, and both callbacks use it; the activity must contain
        // a LinearLayout under this name.
        final LinearLayout layout = activity.findViewById(ModUtils.findViewId(activity,"ll_native_include_render"));
        nativeAd = new NativeAd(activity, Utils.getID(activity,"native_ads"));
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Visibility changes only on error; on success the layout keeps whatever
                // visibility it already had.
                layout.setVisibility(View.GONE);
                Log.d("testAds", "error ads : " + adError.getErrorMessage());

            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("testAds", "onAdLoaded ads ");

                if (pos == 0) {
                    View adView = NativeAdView.render(activity, (NativeAd) ad, NativeAdView.Type.HEIGHT_100);
                    // Each successful load appends a new view, so views from earlier calls stay in
                    // the layout.
                    layout.addView(adView);
                }
                if (pos == 1) {
                    View adView = NativeAdView.render(activity, (NativeAd) ad, NativeAdView.Type.HEIGHT_120);
                    layout.addView(adView);
                }
                if (pos == 2) {
                    View adView = NativeAdView.render(activity, (NativeAd) ad, NativeAdView.Type.HEIGHT_300);
                    layout.addView(adView);
                }
                if (pos == 3) {
                    View adView = NativeAdView.render(activity, (NativeAd) ad, NativeAdView.Type.HEIGHT_400);
                    layout.addView(adView);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("testAds", "onAdClicked ads ");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("testAds", "onLoggingImpression ads ");
            }
        });
        nativeAd.loadAd();

    }
}
