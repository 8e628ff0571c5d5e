// Stand-in for Facebook Audience Network 4.x's com.facebook.ads.Ad (not served by any registry):
// the common type of the ad objects handed to AdListener.
package com.facebook.ads;

/**
 * Implemented by AdView and NativeAd; the callers use no member of it.
 */
public interface Ad {
}
