/*
 * Stream helpers. readString drains a stream into memory and closes it, and close shuts any
 * Closeable while skipping null and ignoring close errors; FileCopier uses close as well.
 */
package com.syvano.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    /**
     * Reads the stream to its end as UTF-8 and closes it.
     */
    public static String readString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The bytes are decoded once at the end, so a multi-byte character split across two
            // buffer reads still comes out whole.
            return out.toString("UTF-8");
        } finally {
            close(in);
        }
    }

    static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
