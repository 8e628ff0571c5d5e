package com.evvolor.pronetcut.tunnel;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reusable direct buffers for the packets between the VPN interface and the network. Each holds
 * one IP packet; released buffers are cleared and kept, up to MAX_POOLED of them.
 */
public final class BufferPool {

    public static final int BUFFER_SIZE = 16384;
    private static final int MAX_POOLED = 64;

    private static final ConcurrentLinkedQueue<ByteBuffer> pool = new ConcurrentLinkedQueue<ByteBuffer>();
    private static final AtomicInteger pooled = new AtomicInteger();

    private BufferPool() {
    }

    /** A cleared buffer of BUFFER_SIZE bytes: position 0, limit at the capacity. */
    public static ByteBuffer acquire() {
        ByteBuffer buffer = pool.poll();
        if (buffer == null) {
            return ByteBuffer.allocateDirect(BUFFER_SIZE);
        }
        pooled.decrementAndGet();
        return buffer;
    }

    /** Gives a buffer back; it must not be used afterwards. */
    public static void release(ByteBuffer buffer) {
        if (buffer == null || buffer.capacity() != BUFFER_SIZE || !buffer.isDirect()) {
            return;
        }
        buffer.clear();
        if (pooled.incrementAndGet() <= MAX_POOLED) {
            pool.offer(buffer);
        } else {
            pooled.decrementAndGet();
        }
    }

    /** Drops the pooled buffers. */
    public static void clear() {
        pool.clear();
        pooled.set(0);
    }
}
