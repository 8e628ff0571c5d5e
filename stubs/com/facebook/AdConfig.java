// Stand-in for the injected ad SDK's com.facebook.AdConfig (not served by any registry): loads and
// shows full-screen and banner ads by type name.
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * There is no ad server, so every load or show is answered with onError(type, "no ad") on the main
 * thread, through the listener set when the answer is delivered. Nothing is shown.
 */
public class AdConfig {
    private static final String NO_AD = "no ad";
    private static final String EXIT_TYPE = "exit";
    private static final String BANNER_TYPE = "banner";

    private static volatile AdsListener adsListener;

    private AdConfig() {
    }

    public static void setAdListener(AdsListener listener) {
        adsListener = listener;
    }

    public static void loadAds(String type, Activity activity) {
        answerNoAd(type);
    }

    public static void showAds(String type, Activity activity) {
        answerNoAd(type);
    }

    public static void loadAndShowAds(String type, Activity activity) {
        answerNoAd(type);
    }

    public static void loadExitAds(Activity activity) {
        answerNoAd(EXIT_TYPE);
    }

    public static void showExitAds(Activity activity) {
        answerNoAd(EXIT_TYPE);
    }

    /**
     * pos is the corner the banner would sit in.
     */
    public static void showBanner(Activity activity, int pos) {
        answerNoAd(BANNER_TYPE);
    }

    private static void answerNoAd(String type) {
        final String adType = type != null ? type : "";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdsListener listener = adsListener;
                if (listener != null) {
                    listener.onError(adType, NO_AD);
                }
            }
        });
    }
}
