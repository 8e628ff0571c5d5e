package com.evvolor.pronetcut.tunnel;

import android.net.VpnService;

import com.evvolor.pronetcut.tunnel.Packet.TCPHeader;
import com.evvolor.pronetcut.tunnel.TcbCache.Status;
import com.evvolor.pronetcut.tunnel.TcbCache.Tcb;
import com.evvolor.pronetcut.utils.LogUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The device side of forwarded TCP: takes the device's TCP packets, plays the remote end's part of
 * the TCP handshake and teardown, opens a protected SocketChannel per connection and writes the
 * device's data to it. Replies (SYN-ACK, ACK, RST) go to the write queue; remote data is read by
 * TcpInputTask. Runs until interrupted.
 */
public final class TcpOutputTask implements Callable<String> {

    private static final String TAG = "nmlogs";

    private final ConcurrentLinkedQueue<Packet> inputQueue;
    private final ConcurrentLinkedQueue<ByteBuffer> outputQueue;
    private final Selector selector;
    private final VpnService vpnService;
    private final Random random = new Random();

    public TcpOutputTask(ConcurrentLinkedQueue<Packet> inputQueue, ConcurrentLinkedQueue<ByteBuffer> outputQueue,
            Selector selector, VpnService vpnService) {
        this.inputQueue = inputQueue;
        this.outputQueue = outputQueue;
        this.selector = selector;
        this.vpnService = vpnService;
    }

    @Override
    public String call() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                Packet packet = inputQueue.poll();
                if (packet == null) {
                    Thread.sleep(10);
                    continue;
                }
                try {
                    process(packet);
                } catch (ClosedSelectorException e) {
                    throw e;
                } catch (IOException e) {
                    LogUtils.error(TAG, "tcp out: " + e.getMessage());
                } finally {
                    BufferPool.release(packet.backingBuffer);
                }
            }
        } catch (InterruptedException e) {
            // Stopped.
        } catch (ClosedSelectorException e) {
            // The service released its resources.
        }
        return "stopped";
    }

    private void process(Packet packet) throws IOException, InterruptedException {
        TCPHeader tcp = packet.tcpHeader;
        InetAddress deviceAddress = packet.ipHeader.sourceAddress;
        InetAddress remoteAddress = packet.ipHeader.destinationAddress;
        String key = TcbCache.key(deviceAddress, tcp.sourcePort, remoteAddress, tcp.destinationPort);
        ByteBuffer payload = packet.backingBuffer;
        Tcb tcb = TcbCache.getTcb(key);
        if (tcb == null) {
            if (tcp.isSYN() && !tcp.isACK()) {
                openConnection(key, packet);
            } else if (!tcp.isRST()) {
                resetUnknown(packet, payload.remaining());
            }
            return;
        }
        synchronized (tcb) {
            if (tcp.isSYN()) {
                processDuplicateSyn(tcb, tcp);
            } else if (tcp.isRST()) {
                TcbCache.closeTcb(tcb);
            } else {
                processSegment(tcb, tcp, payload);
            }
        }
    }

    private void openConnection(String key, Packet packet) throws IOException {
        TCPHeader tcp = packet.tcpHeader;
        SocketChannel channel = SocketChannel.open();
        Tcb tcb = new Tcb(key, packet.ipHeader.sourceAddress, tcp.sourcePort, packet.ipHeader.destinationAddress,
                tcp.destinationPort, channel);
        tcb.mySequenceNum = random.nextInt() & TcbCache.SEQUENCE_MASK;
        tcb.theirAcknowledgementNum = tcb.mySequenceNum;
        tcb.myAcknowledgementNum = (tcp.sequenceNumber + 1) & TcbCache.SEQUENCE_MASK;
        tcb.theirWindow = tcp.window;
        synchronized (tcb) {
            try {
                channel.configureBlocking(false);
                vpnService.protect(channel.socket());
                boolean connected = channel.connect(new InetSocketAddress(tcb.remoteAddress, tcb.remotePort));
                TcbCache.putTcb(tcb);
                if (connected) {
                    tcb.status = Status.SYN_RECEIVED;
                    tcb.sendToDevice(outputQueue, TCPHeader.SYN | TCPHeader.ACK);
                    tcb.mySequenceNum = (tcb.mySequenceNum + 1) & TcbCache.SEQUENCE_MASK;
                } else {
                    tcb.status = Status.SYN_SENT;
                    selector.wakeup();
                    channel.register(selector, SelectionKey.OP_CONNECT, tcb);
                }
            } catch (IOException e) {
                tcb.sendToDevice(outputQueue, TCPHeader.RST | TCPHeader.ACK);
                TcbCache.closeTcb(tcb);
            }
        }
    }

    /** A SYN on a known connection: a retransmission while connecting, otherwise a reset. */
    private void processDuplicateSyn(Tcb tcb, TCPHeader tcp) {
        long expected = (tcp.sequenceNumber + 1) & TcbCache.SEQUENCE_MASK;
        if (tcb.status == Status.SYN_SENT) {
            tcb.myAcknowledgementNum = expected;
        } else if (tcb.status == Status.SYN_RECEIVED && tcb.myAcknowledgementNum == expected) {
            // The SYN-ACK is sent again with its own sequence number.
            tcb.mySequenceNum = (tcb.mySequenceNum - 1) & TcbCache.SEQUENCE_MASK;
            tcb.sendToDevice(outputQueue, TCPHeader.SYN | TCPHeader.ACK);
            tcb.mySequenceNum = (tcb.mySequenceNum + 1) & TcbCache.SEQUENCE_MASK;
        } else {
            tcb.sendToDevice(outputQueue, TCPHeader.RST | TCPHeader.ACK);
            TcbCache.closeTcb(tcb);
        }
    }

    private void processSegment(Tcb tcb, TCPHeader tcp, ByteBuffer payload) throws IOException, InterruptedException {
        if (tcp.isACK()) {
            tcb.theirAcknowledgementNum = tcp.acknowledgementNumber;
            tcb.theirWindow = tcp.window;
        }
        switch (tcb.status) {
        case SYN_SENT:
            // Nothing is accepted before the remote end has answered.
            return;
        case SYN_RECEIVED:
            if (!tcp.isACK()) {
                return;
            }
            tcb.status = Status.ESTABLISHED;
            break;
        case LAST_ACK:
            if (tcp.acknowledgementNumber == tcb.mySequenceNum) {
                TcbCache.closeTcb(tcb);
            }
            return;
        default:
            break;
        }

        int payloadSize = payload.remaining();
        if (payloadSize > 0 || tcp.isFIN()) {
            int offset = (int) ((tcp.sequenceNumber - tcb.myAcknowledgementNum) & TcbCache.SEQUENCE_MASK);
            // A positive offset is a gap (data beyond what was received); a negative one a
            // retransmission, of which only the part past what was received is forwarded.
            int skip = -offset;
            if (offset > 0 || skip > payloadSize || (skip == payloadSize && skip > 0 && !tcp.isFIN())) {
                tcb.sendToDevice(outputQueue, TCPHeader.ACK);
                updateReadInterest(tcb);
                return;
            }
            payload.position(payload.position() + skip);
            payloadSize -= skip;
        }
        boolean complete = true;
        if (payloadSize > 0) {
            if (tcb.status == Status.ESTABLISHED || tcb.status == Status.FIN_WAIT) {
                try {
                    // Only what the socket takes now is acknowledged; the device sends the rest again.
                    payloadSize = tcb.channel.write(payload);
                    complete = !payload.hasRemaining();
                } catch (IOException e) {
                    tcb.sendToDevice(outputQueue, TCPHeader.RST | TCPHeader.ACK);
                    TcbCache.closeTcb(tcb);
                    return;
                }
            }
            tcb.myAcknowledgementNum = (tcb.myAcknowledgementNum + payloadSize) & TcbCache.SEQUENCE_MASK;
        }

        if (tcp.isFIN() && complete) {
            processFin(tcb);
        } else if (payloadSize > 0) {
            tcb.sendToDevice(outputQueue, TCPHeader.ACK);
        }
        updateReadInterest(tcb);
    }

    private void processFin(Tcb tcb) throws IOException {
        tcb.myAcknowledgementNum = (tcb.myAcknowledgementNum + 1) & TcbCache.SEQUENCE_MASK;
        tcb.sendToDevice(outputQueue, TCPHeader.ACK);
        if (tcb.status == Status.FIN_WAIT) {
            TcbCache.closeTcb(tcb);
        } else if (tcb.status == Status.ESTABLISHED) {
            tcb.status = Status.CLOSE_WAIT;
            try {
                tcb.channel.socket().shutdownOutput();
            } catch (IOException ignored) {
            }
        }
    }

    /** Reads from the remote end while the device's window has room, and only then. */
    private void updateReadInterest(Tcb tcb) throws IOException {
        if (!tcb.channel.isOpen() || (tcb.status != Status.ESTABLISHED && tcb.status != Status.CLOSE_WAIT)) {
            return;
        }
        int ops = tcb.inFlight() < tcb.theirWindow ? SelectionKey.OP_READ : 0;
        SelectionKey key = tcb.channel.keyFor(selector);
        if (key == null || !key.isValid()) {
            selector.wakeup();
            tcb.channel.register(selector, ops, tcb);
        } else if (key.interestOps() != ops) {
            key.interestOps(ops);
            selector.wakeup();
        }
    }

    /** Answers a segment of no known connection with a reset. */
    private void resetUnknown(Packet packet, int payloadSize) {
        TCPHeader tcp = packet.tcpHeader;
        ByteBuffer buffer = BufferPool.acquire();
        if (tcp.isACK()) {
            Packet.writeTcp(buffer, packet.ipHeader.destinationAddress, tcp.destinationPort,
                    packet.ipHeader.sourceAddress, tcp.sourcePort, TCPHeader.RST, tcp.acknowledgementNumber, 0, 0);
        } else {
            long ack = tcp.sequenceNumber + payloadSize + (tcp.isSYN() ? 1 : 0) + (tcp.isFIN() ? 1 : 0);
            Packet.writeTcp(buffer, packet.ipHeader.destinationAddress, tcp.destinationPort,
                    packet.ipHeader.sourceAddress, tcp.sourcePort, TCPHeader.RST | TCPHeader.ACK, 0,
                    ack & TcbCache.SEQUENCE_MASK, 0);
        }
        outputQueue.offer(buffer);
    }
}
