/*
 * Shows a 50dp-high Audience Network banner inside an activity's layout. initBanner finds the
 * container view, creates the banner with the placement ID from Utils.getID and starts loading it.
 * When loading succeeds, the listener shows the container and adds the banner to it; on error, it
 * hides the container. The banner is kept in a static field so that destroyBannerAds can release
 * it later.
 */
package garvibex.hepleradd;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

import garvibex.modder.ModUtils;

import wid.pub.Utils;

public class BannerInclude {

    /**
     * Null until the first initBanner call, and replaced by each later call, so destroyBannerAds
     * releases only the latest banner.
     */
    public static com.facebook.ads.AdView adView;

    public static void initBanner(final Activity mcontext) {
        Log.d("testAds","id: " + Utils.getID(mcontext,"banner"));
        // Precondition: the activity's layout must hold a LinearLayout under this name, or the
        // cast fails or the callbacks below act on a null container.
        final LinearLayout bannerLayout = (LinearLayout) mcontext
                .findViewById(ModUtils.findViewId(mcontext,"ll_banner_layout"));

        adView = new com.facebook.ads.AdView(mcontext, Utils.getID(mcontext,"banner"),
                com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        // Set the listener for the ad
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("testAds","onError ads " + adError.getErrorMessage());
                bannerLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("testAds","onAdLoaded ads ");
                bannerLayout.setVisibility(View.VISIBLE);
                // The banner is added only after it loads, so a failed load leaves nothing in the
                // hidden container.
                bannerLayout.addView((View) ad);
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
     * Does nothing if initBanner was never called.
     */
    public static void destroyBannerAds() {
        if (adView != null) {
            adView.destroy();
        }
    }
}
