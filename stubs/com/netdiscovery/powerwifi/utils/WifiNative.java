// Stand-in for the native library behind com.netdiscovery.powerwifi.utils.WifiNative (not served by
// any registry): measures directory trees, in Java.
package com.netdiscovery.powerwifi.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;

/**
 * Adds up file sizes under a directory. Symbolic links are not followed, so a linked directory
 * neither counts twice nor loops. mkillme stops the walks running at that moment.
 */
public class WifiNative {
    private static final WifiNative INSTANCE = new WifiNative();

    /**
     * Raised by mkillme. A walk stops once this differs from the value it started with.
     */
    private volatile int stopCount;

    private WifiNative() {
    }

    public static WifiNative GetInstance() {
        return INSTANCE;
    }

    /**
     * The total length in bytes of the regular files in the tree at path, or of path itself when it
     * is a file. 0 for a missing path. Unreadable directories count as empty. A walk stopped by
     * mkillme returns what it had added up so far.
     */
    public long mgetpathsize(String path) {
        int startedAt = stopCount;
        File root = new File(path);
        if (root.isFile()) {
            return root.length();
        }
        long total = 0;
        ArrayDeque<File> directories = new ArrayDeque<File>();
        if (root.isDirectory()) {
            directories.push(root);
        }
        while (!directories.isEmpty() && stopCount == startedAt) {
            File[] children = directories.pop().listFiles();
            if (children == null) {
                continue;
            }
            for (File child : children) {
                if (isSymbolicLink(child)) {
                    continue;
                }
                if (child.isDirectory()) {
                    directories.push(child);
                } else if (child.isFile()) {
                    total += child.length();
                }
            }
        }
        return total;
    }

    /**
     * Stops every walk in progress; later calls of mgetpathsize run in full.
     */
    public void mkillme() {
        stopCount++;
    }

    /**
     * A file whose canonical path differs from that of its name in its canonical parent is a link
     * (java.nio.file is missing before API 26).
     */
    private static boolean isSymbolicLink(File file) {
        try {
            File parent = file.getParentFile();
            File inCanonicalParent = parent == null ? file
                    : new File(parent.getCanonicalFile(), file.getName());
            return !inCanonicalParent.getCanonicalFile().equals(inCanonicalParent.getAbsoluteFile());
        } catch (IOException e) {
            return true;
        }
    }
}
