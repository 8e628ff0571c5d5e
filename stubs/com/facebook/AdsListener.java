// Stand-in for the injected ad SDK's com.facebook.AdsListener (not served by any registry):
// callbacks of AdConfig's full-screen and banner ads.
package com.facebook;

/**
 * Called on the main thread. Every argument is non-null: the ad type asked for, and for onError a
 * message.
 */
public interface AdsListener {
    void onLoaded(String type);

    void onError(String type, String error);

    void onDismissed(String type);
}
