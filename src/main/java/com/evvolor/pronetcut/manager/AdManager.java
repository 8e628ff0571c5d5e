package com.evvolor.pronetcut.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The native ad slot of one screen: a Facebook Audience Network native ad or an AdMob native
 * content/app-install ad, asked for in the order PriorityListManager gives for the placement.
 * <p>
 * Each network is asked in turn through its SDK (Audience Network's NativeAd, AdMob's AdLoader),
 * with the placement name as the ad unit id; its answer reaches the callback on the main thread.
 * A failure is reported and the next network asked; a load ends the walk. The SDK stand-ins of
 * this build answer every request "no fill", so nothing is inflated and the screen keeps its
 * layout without an ad.
 */
public class AdManager {

    /** Facebook package whose presence lets Audience Network ads be asked for. */
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    /** Error code of a Facebook request that got no ad (AdError.NO_FILL_ERROR_CODE). */
    public static final int FB_ERROR_NO_FILL = 1001;

    /** Error code of an AdMob request that got no ad (AdRequest.ERROR_CODE_NO_FILL). */
    public static final int ADMOB_ERROR_NO_FILL = 3;

    public Context context;
    public Activity activity;

    /** Placement name ("HOME", "RESULT", "LOCK_SCREEN", ...), set by AdConfig2.setAdId. */
    public String placement;

    /** Whether Facebook native ads may be asked for. */
    public boolean facebookEnabled = true;
    /** Whether AdMob native ads may be asked for. */
    public boolean admobEnabled = true;
    /** Ask Facebook before the networks the priority list puts ahead of it. */
    public boolean facebookFirst;

    /** Layout a Facebook native ad is inflated into. */
    public int facebookLayoutId;
    /** Layout an AdMob native content ad is inflated into. */
    public int admobContentLayoutId;
    /** Layout an AdMob native app-install ad is inflated into. */
    public int admobInstallLayoutId;

    /** An activity's content view; the ad slot is looked up in it. */
    public View rootView;
    /** The view holding the ad slot, for screens that are not a whole activity. */
    public View adContainer;
    /** View resized to make room once an ad is shown. */
    public View sizeChangeView;
    /** Title shown above the ad once one is shown. */
    public View adTitleView;

    /** Ad width in pixels; 0 means the slot's own width. */
    public int adWidth;
    /** Horizontal space in pixels taken from the screen width around the ad. */
    public int adMargin;
    /** Whether a shown ad gets a close button. */
    public boolean showCloseButton = true;
    /** Close button size in dp. */
    public int closeSize;
    /** Banner-style ad rather than a full native block. */
    public boolean isBanner = true;
    /** Replace a shown ad with a new one on refreshAd. */
    public boolean autoRefresh = true;
    /** Ask for an ad already in initAd rather than on the first refreshAd. */
    public boolean preload = true;

    private AdCallback callback;

    public AdManager() {
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    /**
     * Set up once the fields are filled; asks for an ad right away when preload is set.
     */
    public void initAd() {
        if (preload) {
            requestAd();
        }
    }

    /**
     * Asks for an ad for the placement.
     */
    public void refreshAd() {
        requestAd();
    }

    /**
     * Whether the Facebook app is installed.
     */
    public static boolean hasFBApp(Context context) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Asks the networks in priority order, from the first.
     */
    private void requestAd() {
        final AdCallback target = callback;
        if (target == null) {
            return;
        }
        requestFrom(target, networkOrder(), 0);
    }

    /**
     * Asks the network at index; its failure is reported and the next network asked, its ad
     * ends the walk.
     */
    private void requestFrom(final AdCallback target, final List<String> networks, final int index) {
        if (index >= networks.size()) {
            return;
        }
        Context ctx = context != null ? context : activity;
        String unitId = placement != null ? placement : "";
        if ("facebook".equals(networks.get(index))) {
            NativeAd nativeAd = new NativeAd(ctx, unitId);
            nativeAd.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    target.onFbFailed(adError != null ? adError.getErrorCode() : FB_ERROR_NO_FILL);
                    requestFrom(target, networks, index + 1);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    target.onFbLoaded();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    target.onFbClicked();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            nativeAd.loadAd();
        } else {
            new AdLoader.Builder(ctx, unitId).withAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    target.onAdmobFailed(errorCode);
                    requestFrom(target, networks, index + 1);
                }

                @Override
                public void onAdLoaded() {
                    target.onAdmobLoaded();
                }

                @Override
                public void onAdOpened() {
                    target.onAdmobOpened();
                }
            }).build().loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * The enabled networks, each once, as "facebook" or "admob", in the order of the placement's
     * priority list; all enabled networks when the list names none of them.
     */
    private List<String> networkOrder() {
        List<String> order = new ArrayList<String>();
        Context ctx = context != null ? context : activity;
        if (ctx != null) {
            List<String> priority = PriorityListManager.initInstance()
                    .getPriorityList(ctx, placement != null ? placement : "");
            for (String entry : priority) {
                String network = entry != null && entry.toLowerCase().startsWith("admob") ? "admob"
                        : "facebook".equalsIgnoreCase(entry) ? "facebook" : null;
                if (network != null && isEnabled(network) && !order.contains(network)) {
                    order.add(network);
                }
            }
        }
        if (order.isEmpty()) {
            if (facebookEnabled) {
                order.add("facebook");
            }
            if (admobEnabled) {
                order.add("admob");
            }
        }
        if (facebookFirst && order.remove("facebook")) {
            order.add(0, "facebook");
        }
        return order;
    }

    private boolean isEnabled(String network) {
        return "facebook".equals(network) ? facebookEnabled : admobEnabled;
    }

    /**
     * Ad events of one AdManager; every method does nothing unless overridden.
     */
    public static class AdCallback {

        public void onAdmobLoaded() {
        }

        public void onAdmobOpened() {
        }

        public void onAdmobFailed(int errorCode) {
        }

        public void onFbLoaded() {
        }

        public void onFbClicked() {
        }

        public void onFbFailed(int errorCode) {
        }

        /** Result of inflating a Facebook ad into facebookLayoutId. */
        public void onFbInflate(int errorCode) {
        }

        /** The close button of a shown ad was tapped. */
        public void onClosedClick() {
        }
    }
}
