// Stand-in for the injected ad SDK's com.facebook.RequestListener (not served by any registry):
// the end of App.start.
package com.facebook;

/**
 * Called once on the main thread with a status and a non-null message.
 */
public interface RequestListener {
    void onFinish(int status, String message);
}
