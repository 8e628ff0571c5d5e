package com.evvolor.pronetcut.utils;

import com.evvolor.pronetcut.manager.AdManager;

/**
 * Ad placement settings.
 */
public final class AdConfig2 {

    private AdConfig2() {
    }

    /**
     * Names the placement ("HOME", "RESULT", "LOCK_SCREEN", ...) an AdManager asks ads for; the
     * placement picks the network priority list.
     */
    public static void setAdId(AdManager adManager, String placement) {
        adManager.placement = placement;
    }
}
