// Stand-in for Facebook Audience Network 4.x's com.facebook.ads.AdSettings (not served by any
// registry): process-wide ad settings.
package com.facebook.ads;

/**
 * Process-wide settings. No ad server is reached, so they change no answer.
 */
public class AdSettings {
    private AdSettings() {
    }

    /**
     * Does nothing: test devices only matter to an ad server.
     */
    public static void addTestDevice(String deviceIdHash) {
    }
}
