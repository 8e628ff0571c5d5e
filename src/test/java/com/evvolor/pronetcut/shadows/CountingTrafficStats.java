package com.evvolor.pronetcut.shadows;

import android.net.TrafficStats;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Test shadow of TrafficStats: Robolectric's own answers -1 for every figure and has no setter.
 * Each uid holds received and sent byte counters that a test sets or lets grow; the totals are
 * the sums over the uids, and the mobile figures are the part a test puts on mobile data.
 */
@Implements(TrafficStats.class)
public class CountingTrafficStats {

    private static final Map<Integer, long[]> UIDS = new HashMap<>();
    private static long mobileRx;
    private static long mobileTx;

    public static synchronized void reset() {
        UIDS.clear();
        mobileRx = 0;
        mobileTx = 0;
    }

    /** Adds bytes to a uid's counters; mobile ones count toward the mobile totals too. */
    public static synchronized void add(int uid, long rx, long tx, boolean mobile) {
        long[] bytes = UIDS.computeIfAbsent(uid, key -> new long[2]);
        bytes[0] += rx;
        bytes[1] += tx;
        if (mobile) {
            mobileRx += rx;
            mobileTx += tx;
        }
    }

    @Implementation
    protected static synchronized long getUidRxBytes(int uid) {
        long[] bytes = UIDS.get(uid);
        return bytes == null ? TrafficStats.UNSUPPORTED : bytes[0];
    }

    @Implementation
    protected static synchronized long getUidTxBytes(int uid) {
        long[] bytes = UIDS.get(uid);
        return bytes == null ? TrafficStats.UNSUPPORTED : bytes[1];
    }

    @Implementation
    protected static synchronized long getTotalRxBytes() {
        long sum = 0;
        for (long[] bytes : UIDS.values()) {
            sum += bytes[0];
        }
        return sum;
    }

    @Implementation
    protected static synchronized long getTotalTxBytes() {
        long sum = 0;
        for (long[] bytes : UIDS.values()) {
            sum += bytes[1];
        }
        return sum;
    }

    @Implementation
    protected static synchronized long getMobileRxBytes() {
        return mobileRx;
    }

    @Implementation
    protected static synchronized long getMobileTxBytes() {
        return mobileTx;
    }
}
