// Stand-in for the injected ad SDK's com.google.GReceiver (not served by any registry): starts the
// SDK's background ad receiver.
package com.google;

import android.app.Activity;

/**
 * There is no ad service behind it, so start registers and starts nothing.
 */
public class GReceiver {
    private GReceiver() {
    }

    public static void start(Activity activity) {
    }
}
