package com.evvolor.pronetcut.tunnel;

import android.net.VpnService;

import com.evvolor.pronetcut.tunnel.Packet.UDPHeader;
import com.evvolor.pronetcut.tunnel.TcbCache.UdpFlow;
import com.evvolor.pronetcut.utils.LogUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Sends the device's UDP datagrams to the network, each flow (device socket and remote end) over
 * its own protected, connected DatagramChannel, registered on the selector for UdpInputTask to
 * read the replies. Runs until interrupted.
 */
public final class UdpOutputTask implements Callable<String> {

    private static final String TAG = "nmlogs";

    private final ConcurrentLinkedQueue<Packet> inputQueue;
    private final Selector selector;
    private final VpnService vpnService;

    public UdpOutputTask(ConcurrentLinkedQueue<Packet> inputQueue, Selector selector, VpnService vpnService) {
        this.inputQueue = inputQueue;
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
                    send(packet);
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

    private void send(Packet packet) {
        UDPHeader udp = packet.udpHeader;
        InetAddress deviceAddress = packet.ipHeader.sourceAddress;
        InetAddress remoteAddress = packet.ipHeader.destinationAddress;
        String key = TcbCache.key(deviceAddress, udp.sourcePort, remoteAddress, udp.destinationPort);
        UdpFlow flow = TcbCache.getUdpFlow(key);
        try {
            if (flow == null || !flow.channel.isOpen()) {
                DatagramChannel channel = DatagramChannel.open();
                flow = new UdpFlow(key, deviceAddress, udp.sourcePort, remoteAddress, udp.destinationPort, channel);
                try {
                    vpnService.protect(channel.socket());
                    channel.connect(new InetSocketAddress(remoteAddress, udp.destinationPort));
                    channel.configureBlocking(false);
                } catch (IOException e) {
                    channel.close();
                    throw e;
                }
                TcbCache.putUdpFlow(flow);
            }
            if (flow.channel.keyFor(selector) == null) {
                selector.wakeup();
                flow.channel.register(selector, SelectionKey.OP_READ, flow);
            }
            // A datagram goes out whole or not at all.
            flow.channel.write(packet.backingBuffer);
        } catch (IOException e) {
            LogUtils.error(TAG, "udp out: " + e.getMessage());
            if (flow != null) {
                TcbCache.closeUdpFlow(flow);
            }
        }
    }
}
