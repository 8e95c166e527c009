package com.milavia.video.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Feed cover thumbnails arrive as base64 image data; these turn them into bitmaps or JPEG files.
 */
public class BitmapUtil {

    /**
     * Returns null when the data is empty or is not a decodable image.
     */
    public static Bitmap decodeBase64Bitmap(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        try {
            // Malformed base64 throws IllegalArgumentException and is caught. Bytes that are not
            // an image make decodeByteArray return null.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the decoded thumbnail to file as JPEG; false when nothing could be decoded or written.
     */
    public static boolean saveBase64AsJpeg(String base64, File file) {
        Bitmap bitmap = decodeBase64Bitmap(base64);
        if (bitmap == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG at quality 90. compress returns false if the bitmap cannot be written to the
            // stream.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed even when compress fails. A failing close is ignored and does
            // not change the result.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
