package com.evvolor.pronetcut.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File reading.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * All bytes of the file, read to the end of the stream, so it also works for /proc files whose
     * reported length is 0.
     */
    public static byte[] readFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
