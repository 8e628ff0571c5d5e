/*
 * Loads a Facebook Audience Network native ad and shows it in v through the SDK's template
 * renderer, with pos choosing the template height. The ad unit id is looked up through
 * Utils.getID, which needs the view's context to be an Activity. On error the whole container v is
 * hidden; on load one rendered view is added to v.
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
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;

import wid.pub.Utils;

public class NativeViewGroupFBRender {
    public static Context context;
    public static NativeAd nativeAd;
    public static void initNative(final ViewGroup v,final int pos){
        context= v.getContext();

        Log.d("testAds","id ads truyen vao = "+Utils.getID((Activity) context, "native_ads"));
        nativeAd = new NativeAd(v.getContext(), Utils.getID((Activity) context, "native_ads"));

        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Ad error callback
                v.setVisibility(View.GONE);
                Log.d("testAds","error ads : "+error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback

                Log.d("testAds","onAdLoaded ads ");
                NativeAd nativeAd = (NativeAd) ad;
                // pos maps to a template height: 0 gives HEIGHT_100, 1 HEIGHT_120, 2 HEIGHT_300, 3
                // HEIGHT_400; any other value loads the ad but adds no view.
                if (pos==0){

                    // NativeAdView.render builds the complete ad view from the loaded ad, so no
                    // layout of our own is needed.
                    View adView = NativeAdView.render(v.getContext(), nativeAd, NativeAdView.Type.HEIGHT_100);
                    v.addView(adView);

                }
                if (pos==1){

                    View adView = NativeAdView.render(v.getContext(), nativeAd, NativeAdView.Type.HEIGHT_120);
                    v.addView(adView);

                }
                if (pos==2){

                    View adView = NativeAdView.render(v.getContext(), nativeAd, NativeAdView.Type.HEIGHT_300);
                    v.addView(adView);

                }
                if (pos==3){

                    View adView = NativeAdView.render(v.getContext(), nativeAd, NativeAdView.Type.HEIGHT_400);
                    v.addView(adView);

                }

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("testAds","onAdClicked ads ");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("testAds","onLoggingImpression ads ");
            }
        });

        nativeAd.loadAd();
    }
}
