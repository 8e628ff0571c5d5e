// Stand-in for Facebook Audience Network 4.x's com.facebook.ads.AdListener (not served by any
// registry): callbacks of a banner or native ad request.
package com.facebook.ads;

/**
 * Callbacks of AdView and NativeAd, called on the main thread.
 */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
