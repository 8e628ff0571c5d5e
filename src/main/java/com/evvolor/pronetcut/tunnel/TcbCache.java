package com.evvolor.pronetcut.tunnel;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.AbstractSelectableChannel;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The forwarder's open flows: a TCP control block per device connection and a UDP flow per
 * device socket and remote end, each with the protected channel that carries it to the network.
 * Both maps keep the most recently used MAX_ENTRIES flows and close the channel of any flow they
 * drop.
 */
public final class TcbCache {

    private static final int MAX_ENTRIES = 64;
    static final long SEQUENCE_MASK = 0xFFFFFFFFL;

    /** TCP states of a forwarded connection, as seen from the forwarder's side. */
    enum Status {
        /** Device's SYN received, connecting to the remote end. */
        SYN_SENT,
        /** Remote connected, SYN-ACK sent, waiting for the device's ACK. */
        SYN_RECEIVED,
        ESTABLISHED,
        /** Device sent FIN; remote data still flows to the device. */
        CLOSE_WAIT,
        /** Both sides finished; waiting for the device to acknowledge our FIN. */
        LAST_ACK,
        /** Remote finished and our FIN went to the device; waiting for the device's FIN. */
        FIN_WAIT
    }

    /** One forwarded TCP connection. Guarded by its own lock. */
    static final class Tcb {
        final String key;
        final InetAddress deviceAddress;
        final int devicePort;
        final InetAddress remoteAddress;
        final int remotePort;
        final SocketChannel channel;
        Status status;
        /** Next sequence number sent to the device. */
        long mySequenceNum;
        /** Next sequence number expected from the device. */
        long myAcknowledgementNum;
        /** The device's last acknowledgement and window. */
        long theirAcknowledgementNum;
        int theirWindow;

        Tcb(String key, InetAddress deviceAddress, int devicePort, InetAddress remoteAddress, int remotePort,
                SocketChannel channel) {
            this.key = key;
            this.deviceAddress = deviceAddress;
            this.devicePort = devicePort;
            this.remoteAddress = remoteAddress;
            this.remotePort = remotePort;
            this.channel = channel;
        }

        /** Bytes sent to the device and not yet acknowledged. */
        int inFlight() {
            return (int) ((mySequenceNum - theirAcknowledgementNum) & SEQUENCE_MASK);
        }

        /** Queues a segment from the remote end to the device; buffer already holds payloadSize bytes after the headers. */
        void sendToDevice(ConcurrentLinkedQueue<ByteBuffer> queue, ByteBuffer buffer, int flags, int payloadSize) {
            Packet.writeTcp(buffer, remoteAddress, remotePort, deviceAddress, devicePort, flags, mySequenceNum,
                    myAcknowledgementNum, payloadSize);
            queue.offer(buffer);
        }

        /** Queues a segment without payload. */
        void sendToDevice(ConcurrentLinkedQueue<ByteBuffer> queue, int flags) {
            sendToDevice(queue, BufferPool.acquire(), flags, 0);
        }
    }

    /** One forwarded UDP flow. */
    static final class UdpFlow {
        final String key;
        final InetAddress deviceAddress;
        final int devicePort;
        final InetAddress remoteAddress;
        final int remotePort;
        final DatagramChannel channel;

        UdpFlow(String key, InetAddress deviceAddress, int devicePort, InetAddress remoteAddress, int remotePort,
                DatagramChannel channel) {
            this.key = key;
            this.deviceAddress = deviceAddress;
            this.devicePort = devicePort;
            this.remoteAddress = remoteAddress;
            this.remotePort = remotePort;
            this.channel = channel;
        }
    }

    private static final Map<String, Tcb> tcbs = new LinkedHashMap<String, Tcb>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Tcb> eldest) {
            if (size() > MAX_ENTRIES) {
                closeQuietly(eldest.getValue().channel);
                return true;
            }
            return false;
        }
    };

    private static final Map<String, UdpFlow> udpFlows = new LinkedHashMap<String, UdpFlow>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, UdpFlow> eldest) {
            if (size() > MAX_ENTRIES) {
                closeQuietly(eldest.getValue().channel);
                return true;
            }
            return false;
        }
    };

    private TcbCache() {
    }

    static String key(InetAddress deviceAddress, int devicePort, InetAddress remoteAddress, int remotePort) {
        return deviceAddress.getHostAddress() + ":" + devicePort + "-" + remoteAddress.getHostAddress() + ":" + remotePort;
    }

    static Tcb getTcb(String key) {
        synchronized (tcbs) {
            return tcbs.get(key);
        }
    }

    static void putTcb(Tcb tcb) {
        synchronized (tcbs) {
            tcbs.put(tcb.key, tcb);
        }
    }

    /** Forgets the connection and closes its channel. */
    static void closeTcb(Tcb tcb) {
        synchronized (tcbs) {
            if (tcbs.get(tcb.key) == tcb) {
                tcbs.remove(tcb.key);
            }
        }
        closeQuietly(tcb.channel);
    }

    static UdpFlow getUdpFlow(String key) {
        synchronized (udpFlows) {
            return udpFlows.get(key);
        }
    }

    static void putUdpFlow(UdpFlow flow) {
        synchronized (udpFlows) {
            udpFlows.put(flow.key, flow);
        }
    }

    static void closeUdpFlow(UdpFlow flow) {
        synchronized (udpFlows) {
            if (udpFlows.get(flow.key) == flow) {
                udpFlows.remove(flow.key);
            }
        }
        closeQuietly(flow.channel);
    }

    /** Closes and forgets every TCP connection and UDP flow. */
    public static void cleanTcbCache() {
        List<AbstractSelectableChannel> channels = new ArrayList<AbstractSelectableChannel>();
        synchronized (tcbs) {
            for (Tcb tcb : tcbs.values()) {
                channels.add(tcb.channel);
            }
            tcbs.clear();
        }
        synchronized (udpFlows) {
            for (UdpFlow flow : udpFlows.values()) {
                channels.add(flow.channel);
            }
            udpFlows.clear();
        }
        for (AbstractSelectableChannel channel : channels) {
            closeQuietly(channel);
        }
    }

    private static void closeQuietly(AbstractSelectableChannel channel) {
        try {
            if (channel != null) {
                channel.close();
            }
        } catch (IOException ignored) {
        }
    }
}
