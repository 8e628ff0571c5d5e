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
    static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int errorCode;
    private final String errorMessage;

    AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * The SDK's code of the reason: 1001 for no fill.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
