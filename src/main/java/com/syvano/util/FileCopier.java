/*
 * Copies one file to another path by streaming it through an 8 KB buffer, creating the target
 * folder first; an existing target is overwritten. An IOException is logged and reported as false,
 * and the finally block closes both streams through StreamUtils.
 */
package com.syvano.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopier {

    /**
     * Copies src over dst, creating dst's folder. Returns false, after logging, if the copy
     * failed.
     */
    public static boolean copyFile(File src, File dst) {
        // parent is null for a bare file name, and then no folder is made.
        File parent = dst.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            // Reached only after the whole source has been read to its end and flushed.
            return true;
        } catch (IOException e) {
            Log.w("FileCopier", "copy failed: " + src + " -> " + dst, e);
            return false;
        } finally {
            StreamUtils.close(in);
            StreamUtils.close(out);
        }
    }
}
