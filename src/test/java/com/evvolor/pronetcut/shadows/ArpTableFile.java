package com.evvolor.pronetcut.shadows;

import com.evvolor.pronetcut.utils.FileUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;

/**
 * Test shadow of FileUtils, whose only file is the ARP table (/proc/net/arp): it reads the table
 * a test sets, by default the header alone (no neighbours). Needs the utils package instrumented:
 * {@code @Config(shadows = ArpTableFile.class, instrumentedPackages = "com.evvolor.pronetcut.utils")}.
 */
@Implements(FileUtils.class)
public class ArpTableFile {

    private static final String HEADER = "IP address       HW type     Flags       HW address            Mask     Device\n";
    private static volatile String table = HEADER;

    public static void reset() {
        table = HEADER;
    }

    /** Adds a resolved neighbour (flags 0x2) on wlan0. */
    public static synchronized void addNeighbour(String ip, String mac) {
        table = table + ip + "        0x1         0x2         " + mac + "     *        wlan0\n";
    }

    @Implementation
    protected static byte[] readFile(String path) throws FileNotFoundException {
        if (!"/proc/net/arp".equals(path)) {
            throw new FileNotFoundException(path);
        }
        return table.getBytes(StandardCharsets.UTF_8);
    }
}
