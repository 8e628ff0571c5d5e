package com.evvolor.pronetcut.tunnel;

import com.evvolor.pronetcut.tunnel.TcbCache.UdpFlow;
import com.evvolor.pronetcut.utils.LogUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Reads the replies of forwarded UDP flows and sends each to the device as an IP packet from the
 * remote end, on the write queue unflipped, position at its end. Runs until interrupted.
 */
public final class UdpInputTask implements Callable<String> {

    private static final String TAG = "nmlogs";
    private static final int HEADER_SIZE = Packet.IP4_HEADER_SIZE + Packet.UDP_HEADER_SIZE;

    private final ConcurrentLinkedQueue<ByteBuffer> outputQueue;
    private final Selector selector;

    public UdpInputTask(ConcurrentLinkedQueue<ByteBuffer> outputQueue, Selector selector) {
        this.outputQueue = outputQueue;
        this.selector = selector;
    }

    @Override
    public String call() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                if (selector.select(50) == 0) {
                    // Lets UdpOutputTask register new channels, which waits for select to return.
                    Thread.sleep(10);
                    continue;
                }
                Iterator<SelectionKey> keys = selector.selectedKeys().iterator();
                while (keys.hasNext() && !Thread.currentThread().isInterrupted()) {
                    SelectionKey key = keys.next();
                    keys.remove();
                    try {
                        if (key.isValid() && key.isReadable()) {
                            receive((UdpFlow) key.attachment());
                        }
                    } catch (CancelledKeyException e) {
                        // The flow was closed meanwhile.
                    }
                }
            }
        } catch (InterruptedException e) {
            // Stopped.
        } catch (ClosedSelectorException e) {
            // The service released its resources.
        } catch (IOException e) {
            LogUtils.error(TAG, "udp in: " + e.getMessage());
        }
        return "stopped";
    }

    private void receive(UdpFlow flow) {
        ByteBuffer buffer = BufferPool.acquire();
        buffer.position(HEADER_SIZE);
        int read;
        try {
            read = flow.channel.read(buffer);
        } catch (IOException e) {
            // For example the remote port is unreachable.
            BufferPool.release(buffer);
            TcbCache.closeUdpFlow(flow);
            return;
        }
        if (read <= 0) {
            BufferPool.release(buffer);
            return;
        }
        Packet.writeUdp(buffer, flow.remoteAddress, flow.remotePort, flow.deviceAddress, flow.devicePort, read);
        outputQueue.offer(buffer);
    }
}
