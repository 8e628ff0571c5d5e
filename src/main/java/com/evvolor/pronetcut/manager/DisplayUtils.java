package com.evvolor.pronetcut.manager;

import android.content.res.Resources;

/**
 * Density conversion without a Context, using the system display metrics.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /** dp to pixels with the system display density, rounded: 16 dp at density 2 is 32 px. */
    public static int dp2Px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
