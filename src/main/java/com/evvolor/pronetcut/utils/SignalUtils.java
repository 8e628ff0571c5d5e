package com.evvolor.pronetcut.utils;

/**
 * Mobile signal bars from the GSM signal strength (ASU, 0 to 31, 99 unknown) that
 * SignalStrength.getGsmSignalStrength reports.
 */
public final class SignalUtils {

    private SignalUtils() {
    }

    /**
     * Bars from 0 to levels. The strength first gets Android's GSM level 0 to 4 (2 or less, or 99:
     * 0; from 12: 4; from 8: 3; from 5: 2; else 1), which is then scaled to levels bars, rounding
     * up, so any signal shows at least one bar: with 3 bars, ASU 4 gives 1, 6 gives 2, 9 gives 3.
     */
    public static int getSignalLevel(int strength, int levels) {
        int level;
        if (strength <= 2 || strength == 99) {
            level = 0;
        } else if (strength >= 12) {
            level = 4;
        } else if (strength >= 8) {
            level = 3;
        } else if (strength >= 5) {
            level = 2;
        } else {
            level = 1;
        }
        return (level * levels + 3) / 4;
    }
}
