// Stand-in for Facebook Audience Network 4.x's com.facebook.ads.AdSize (not served by any
// registry): the size of a banner.
package com.facebook.ads;

/**
 * Banner sizes. The stand-in's banners stay empty, so a size changes nothing.
 */
public class AdSize {
    /**
     * Full width, 50 dp high.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
