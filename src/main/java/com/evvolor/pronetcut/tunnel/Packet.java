package com.evvolor.pronetcut.tunnel;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One IP packet read from a buffer: the IPv4 header and, for an unfragmented TCP or UDP packet,
 * its transport header. Parsing leaves the buffer's position at the start of the payload and its
 * limit at the end of the packet. A packet that is not IPv4 gets 0.0.0.0 for both addresses and
 * is neither TCP nor UDP. Also writes the headers of the packets sent back to the device.
 */
public class Packet {

    public static final int IP4_HEADER_SIZE = 20;
    public static final int TCP_HEADER_SIZE = 20;
    public static final int UDP_HEADER_SIZE = 8;

    static final int PROTOCOL_TCP = 6;
    static final int PROTOCOL_UDP = 17;

    /** The maximum TCP payload of a 1500-byte packet, announced to the device in SYN-ACKs. */
    static final int MSS = 1460;
    private static final int WINDOW = 65535;
    private static final long SEQUENCE_MASK = 0xFFFFFFFFL;

    private static final AtomicInteger identification = new AtomicInteger();

    public final IP4Header ipHeader;
    public final TCPHeader tcpHeader;
    public final UDPHeader udpHeader;
    /** The buffer parsed; its remaining bytes are the payload. */
    public final ByteBuffer backingBuffer;

    public Packet(ByteBuffer buffer) throws UnknownHostException {
        backingBuffer = buffer;
        ipHeader = new IP4Header(buffer);
        boolean whole = ipHeader.version == 4 && (ipHeader.flagsAndFragmentOffset & 0x3FFF) == 0;
        tcpHeader = whole && ipHeader.protocol == PROTOCOL_TCP ? new TCPHeader(buffer) : null;
        udpHeader = whole && ipHeader.protocol == PROTOCOL_UDP ? new UDPHeader(buffer) : null;
    }

    public boolean isTCP() {
        return tcpHeader != null;
    }

    public boolean isUDP() {
        return udpHeader != null;
    }

    public static final class IP4Header {
        public final int version;
        public final int headerLength;
        public final int totalLength;
        public final int flagsAndFragmentOffset;
        public final int protocol;
        public final InetAddress sourceAddress;
        public final InetAddress destinationAddress;

        IP4Header(ByteBuffer buffer) throws UnknownHostException {
            int start = buffer.position();
            int versionAndLength = buffer.get() & 0xFF;
            version = versionAndLength >> 4;
            if (version != 4) {
                headerLength = 0;
                totalLength = buffer.limit() - start;
                flagsAndFragmentOffset = 0;
                protocol = -1;
                sourceAddress = InetAddress.getByAddress(new byte[4]);
                destinationAddress = sourceAddress;
                return;
            }
            headerLength = (versionAndLength & 0x0F) * 4;
            buffer.get(); // type of service
            totalLength = buffer.getShort() & 0xFFFF;
            buffer.getShort(); // identification
            flagsAndFragmentOffset = buffer.getShort() & 0xFFFF;
            buffer.get(); // time to live
            protocol = buffer.get() & 0xFF;
            buffer.getShort(); // header checksum
            byte[] address = new byte[4];
            buffer.get(address);
            sourceAddress = InetAddress.getByAddress(address);
            address = new byte[4];
            buffer.get(address);
            destinationAddress = InetAddress.getByAddress(address);
            buffer.position(start + headerLength);
            if (totalLength >= headerLength && start + totalLength < buffer.limit()) {
                buffer.limit(start + totalLength);
            }
        }

        @Override
        public String toString() {
            return "IP4Header{version=" + version + ", headerLength=" + headerLength + ", totalLength=" + totalLength
                    + ", protocol=" + protocol + ", source=" + sourceAddress.getHostAddress()
                    + ", destination=" + destinationAddress.getHostAddress() + "}";
        }
    }

    public static final class TCPHeader {
        public static final int FIN = 0x01;
        public static final int SYN = 0x02;
        public static final int RST = 0x04;
        public static final int PSH = 0x08;
        public static final int ACK = 0x10;

        public final int sourcePort;
        public final int destinationPort;
        public final long sequenceNumber;
        public final long acknowledgementNumber;
        public final int headerLength;
        public final int flags;
        public final int window;

        TCPHeader(ByteBuffer buffer) {
            int start = buffer.position();
            sourcePort = buffer.getShort() & 0xFFFF;
            destinationPort = buffer.getShort() & 0xFFFF;
            sequenceNumber = buffer.getInt() & SEQUENCE_MASK;
            acknowledgementNumber = buffer.getInt() & SEQUENCE_MASK;
            headerLength = ((buffer.get() >> 4) & 0x0F) * 4;
            flags = buffer.get() & 0xFF;
            window = buffer.getShort() & 0xFFFF;
            buffer.position(start + Math.max(headerLength, TCP_HEADER_SIZE));
        }

        public boolean isFIN() {
            return (flags & FIN) != 0;
        }

        public boolean isSYN() {
            return (flags & SYN) != 0;
        }

        public boolean isRST() {
            return (flags & RST) != 0;
        }

        public boolean isACK() {
            return (flags & ACK) != 0;
        }
    }

    public static final class UDPHeader {
        public final int sourcePort;
        public final int destinationPort;

        UDPHeader(ByteBuffer buffer) {
            sourcePort = buffer.getShort() & 0xFFFF;
            destinationPort = buffer.getShort() & 0xFFFF;
            buffer.getShort(); // length
            buffer.getShort(); // checksum
        }
    }

    /**
     * Writes the IPv4 and TCP headers in front of the payloadSize bytes that already sit after
     * them (at IP4_HEADER_SIZE + TCP_HEADER_SIZE), and leaves the position at the end of the packet,
     * unflipped. A SYN carries the MSS option, so its TCP header is 24 bytes; it has no payload.
     */
    static void writeTcp(ByteBuffer buffer, InetAddress source, int sourcePort, InetAddress destination,
            int destinationPort, int flags, long sequenceNumber, long acknowledgementNumber, int payloadSize) {
        int tcpLength = (flags & TCPHeader.SYN) != 0 ? TCP_HEADER_SIZE + 4 : TCP_HEADER_SIZE;
        int total = IP4_HEADER_SIZE + tcpLength + payloadSize;
        buffer.limit(buffer.capacity());
        writeIp4(buffer, source, destination, PROTOCOL_TCP, total);
        int t = IP4_HEADER_SIZE;
        buffer.putShort(t, (short) sourcePort);
        buffer.putShort(t + 2, (short) destinationPort);
        buffer.putInt(t + 4, (int) sequenceNumber);
        buffer.putInt(t + 8, (int) acknowledgementNumber);
        buffer.put(t + 12, (byte) ((tcpLength / 4) << 4));
        buffer.put(t + 13, (byte) flags);
        buffer.putShort(t + 14, (short) WINDOW);
        buffer.putShort(t + 16, (short) 0);
        buffer.putShort(t + 18, (short) 0);
        if (tcpLength > TCP_HEADER_SIZE) {
            buffer.put(t + 20, (byte) 2);
            buffer.put(t + 21, (byte) 4);
            buffer.putShort(t + 22, (short) MSS);
        }
        int length = tcpLength + payloadSize;
        buffer.putShort(t + 16, (short) checksum(pseudoHeaderSum(source, destination, PROTOCOL_TCP, length), buffer, t, length));
        buffer.position(total);
    }

    /**
     * Writes the IPv4 and UDP headers in front of the payloadSize bytes that already sit after them
     * (at IP4_HEADER_SIZE + UDP_HEADER_SIZE), and leaves the position at the end of the packet,
     * unflipped.
     */
    static void writeUdp(ByteBuffer buffer, InetAddress source, int sourcePort, InetAddress destination,
            int destinationPort, int payloadSize) {
        int length = UDP_HEADER_SIZE + payloadSize;
        int total = IP4_HEADER_SIZE + length;
        buffer.limit(buffer.capacity());
        writeIp4(buffer, source, destination, PROTOCOL_UDP, total);
        int u = IP4_HEADER_SIZE;
        buffer.putShort(u, (short) sourcePort);
        buffer.putShort(u + 2, (short) destinationPort);
        buffer.putShort(u + 4, (short) length);
        buffer.putShort(u + 6, (short) 0);
        int sum = checksum(pseudoHeaderSum(source, destination, PROTOCOL_UDP, length), buffer, u, length);
        // 0 means "no checksum" in UDP, so a computed 0 is sent as its other form.
        buffer.putShort(u + 6, (short) (sum == 0 ? 0xFFFF : sum));
        buffer.position(total);
    }

    private static void writeIp4(ByteBuffer buffer, InetAddress source, InetAddress destination, int protocol, int total) {
        buffer.put(0, (byte) 0x45);
        buffer.put(1, (byte) 0);
        buffer.putShort(2, (short) total);
        buffer.putShort(4, (short) identification.incrementAndGet());
        buffer.putShort(6, (short) 0x4000); // don't fragment
        buffer.put(8, (byte) 64);
        buffer.put(9, (byte) protocol);
        buffer.putShort(10, (short) 0);
        byte[] src = source.getAddress();
        byte[] dst = destination.getAddress();
        for (int i = 0; i < 4; i++) {
            buffer.put(12 + i, src[i]);
            buffer.put(16 + i, dst[i]);
        }
        buffer.putShort(10, (short) checksum(0, buffer, 0, IP4_HEADER_SIZE));
    }

    private static long pseudoHeaderSum(InetAddress source, InetAddress destination, int protocol, int length) {
        long sum = 0;
        byte[] src = source.getAddress();
        byte[] dst = destination.getAddress();
        for (int i = 0; i < 4; i += 2) {
            sum += ((src[i] & 0xFF) << 8) | (src[i + 1] & 0xFF);
            sum += ((dst[i] & 0xFF) << 8) | (dst[i + 1] & 0xFF);
        }
        return sum + protocol + length;
    }

    /** The Internet checksum (RFC 1071) of length bytes at offset, starting from sum. */
    static int checksum(long sum, ByteBuffer buffer, int offset, int length) {
        int i = offset;
        int end = offset + length;
        while (end - i > 1) {
            sum += ((buffer.get(i) & 0xFF) << 8) | (buffer.get(i + 1) & 0xFF);
            i += 2;
        }
        if (i < end) {
            sum += (buffer.get(i) & 0xFF) << 8;
        }
        while ((sum >> 16) != 0) {
            sum = (sum & 0xFFFF) + (sum >> 16);
        }
        return (int) (~sum & 0xFFFF);
    }
}
