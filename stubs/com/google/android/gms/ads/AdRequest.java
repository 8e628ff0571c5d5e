// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (not served by any
// registry): the targeting of one ad request, which AdLoader.loadAd takes.
package com.google.android.gms.ads;

/**
 * A request with no targeting; built only through its Builder.
 */
public final class AdRequest {
    /**
     * The error code of a request that got no ad.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
