// Stand-in for the injected ad SDK's com.facebook.App (not served by any registry): starts the ad
// library for a publisher team.
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * There is no ad server to start with: start reports failure (STATUS_NO_AD_SERVICE, "no ad") to
 * the listener on the main thread, and sets nothing up.
 */
public class App {
    /**
     * The status given when no ad service could be started.
     */
    private static final int STATUS_NO_AD_SERVICE = -1;

    private App() {
    }

    public static void start(Activity activity, int team, final RequestListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(STATUS_NO_AD_SERVICE, "no ad");
            }
        });
    }
}
