// Stand-in for Facebook Audience Network 4.x's com.facebook.ads.AdError (not served by any
// registry): why an ad did not load.
package com.facebook.ads;

/**
 * The reason passed to AdListener.onError.
 */
public class AdError {
    /**
     * The stand-in's only answer: no ad is available for the request.
     */
    static final AdError NO_FILL = new AdError("No fill");

    private final String errorMessage;

    AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
