/*
 * Maps a percentage in 5..95 to (95 - i) / 3 clamped to 2..30 (50 gives 15); any other input gives
 * 0.
 */
package com.evvolor.pronetcut.utils;

public final class PercentLevelCalculator {
    public static int percentLevelImprove(int i) {
        if (i < 5 || i > 95) {
            return 0;
        }
        int i2 = (int) (((float) (95 - i)) / 3.0f);
        if (i2 < 2) {
            return 2;
        }
        if (i2 > 30) {
            return 30;
        }
        return i2;
    }
}
