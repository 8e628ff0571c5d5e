package com.evvolor.pronetcut.tunnel;

import com.evvolor.pronetcut.tunnel.Packet.TCPHeader;
import com.evvolor.pronetcut.tunnel.TcbCache.Status;
import com.evvolor.pronetcut.tunnel.TcbCache.Tcb;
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
 * The network side of forwarded TCP: waits on the selector for connects to finish (then sends the
 * device its SYN-ACK) and for remote data, which it sends to the device as segments of at most
 * one MSS and no more than the device's window allows; the remote end's close becomes a FIN.
 * Packets go to the write queue unflipped, position at their end. Runs until interrupted.
 */
public final class TcpInputTask implements Callable<String> {

    private static final String TAG = "nmlogs";
    private static final int HEADER_SIZE = Packet.IP4_HEADER_SIZE + Packet.TCP_HEADER_SIZE;

    private final ConcurrentLinkedQueue<ByteBuffer> outputQueue;
    private final Selector selector;

    public TcpInputTask(ConcurrentLinkedQueue<ByteBuffer> outputQueue, Selector selector) {
        this.outputQueue = outputQueue;
        this.selector = selector;
    }

    @Override
    public String call() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                if (selector.select(50) == 0) {
                    // Lets TcpOutputTask register new channels, which waits for select to return.
                    Thread.sleep(10);
                    continue;
                }
                Iterator<SelectionKey> keys = selector.selectedKeys().iterator();
                while (keys.hasNext() && !Thread.currentThread().isInterrupted()) {
                    SelectionKey key = keys.next();
                    keys.remove();
                    try {
                        if (!key.isValid()) {
                            continue;
                        }
                        if (key.isConnectable()) {
                            processConnect(key, (Tcb) key.attachment());
                        } else if (key.isReadable()) {
                            processRead(key, (Tcb) key.attachment());
                        }
                    } catch (CancelledKeyException e) {
                        // The connection was closed meanwhile.
                    }
                }
            }
        } catch (InterruptedException e) {
            // Stopped.
        } catch (ClosedSelectorException e) {
            // The service released its resources.
        } catch (IOException e) {
            LogUtils.error(TAG, "tcp in: " + e.getMessage());
        }
        return "stopped";
    }

    private void processConnect(SelectionKey key, Tcb tcb) {
        synchronized (tcb) {
            try {
                if (tcb.channel.finishConnect()) {
                    tcb.status = Status.SYN_RECEIVED;
                    tcb.sendToDevice(outputQueue, TCPHeader.SYN | TCPHeader.ACK);
                    tcb.mySequenceNum = (tcb.mySequenceNum + 1) & TcbCache.SEQUENCE_MASK;
                    // Remote data is read once the device has completed the handshake.
                    key.interestOps(0);
                }
            } catch (IOException e) {
                tcb.sendToDevice(outputQueue, TCPHeader.RST | TCPHeader.ACK);
                TcbCache.closeTcb(tcb);
            }
        }
    }

    private void processRead(SelectionKey key, Tcb tcb) {
        synchronized (tcb) {
            if (tcb.status != Status.ESTABLISHED && tcb.status != Status.CLOSE_WAIT) {
                key.interestOps(0);
                return;
            }
            int room = tcb.theirWindow - tcb.inFlight();
            if (room <= 0) {
                key.interestOps(0);
                return;
            }
            ByteBuffer buffer = BufferPool.acquire();
            buffer.position(HEADER_SIZE);
            buffer.limit(HEADER_SIZE + Math.min(Packet.MSS, room));
            int read;
            try {
                read = tcb.channel.read(buffer);
            } catch (IOException e) {
                tcb.sendToDevice(outputQueue, buffer, TCPHeader.RST | TCPHeader.ACK, 0);
                TcbCache.closeTcb(tcb);
                return;
            }
            if (read == 0) {
                BufferPool.release(buffer);
                return;
            }
            if (read < 0) {
                // The remote end closed: pass its FIN on.
                key.interestOps(0);
                tcb.sendToDevice(outputQueue, buffer, TCPHeader.FIN | TCPHeader.ACK, 0);
                tcb.mySequenceNum = (tcb.mySequenceNum + 1) & TcbCache.SEQUENCE_MASK;
                tcb.status = tcb.status == Status.CLOSE_WAIT ? Status.LAST_ACK : Status.FIN_WAIT;
                return;
            }
            tcb.sendToDevice(outputQueue, buffer, TCPHeader.PSH | TCPHeader.ACK, read);
            tcb.mySequenceNum = (tcb.mySequenceNum + read) & TcbCache.SEQUENCE_MASK;
            if (tcb.inFlight() >= tcb.theirWindow) {
                key.interestOps(0);
            }
        }
    }
}
