// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (API before v19; not served
// by any registry): callbacks of an ad request.
package com.google.android.gms.ads;

/**
 * Every callback does nothing unless overridden.
 */
public abstract class AdListener {
    public AdListener() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
