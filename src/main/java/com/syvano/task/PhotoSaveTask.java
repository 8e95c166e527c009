package com.syvano.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.milavia.video.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import de.greenrobot.event.EventBus;

/**
 * Writes a bitmap as a JPEG to the given path on its own thread, lets the media scanner know of
 * the file and posts the path on the bus.
 */
public class PhotoSaveTask extends Thread {

    private final Context context;
    private final Bitmap bitmap;
    private final String path;

    public PhotoSaveTask(Context context, Bitmap bitmap, String path) {
        super("PhotoSaveTask");
        this.context = context;
        this.bitmap = bitmap;
        this.path = path;
    }

    @Override
    public void run() {
        if (bitmap == null) {
            // Without a bitmap, nothing is written, scanned or posted.
            return;
        }
        File file = new File(path);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG at quality 90 of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, nothing is broadcast or posted, so subscribers never hear of this path.
            return;
        } finally {
            // Closed before the scan broadcast so the scanner sees the finished file.
            IoUtils.closeQuietly(out);
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        // Posted from this worker thread; subscribers receive the path as a plain String event.
        EventBus.getDefault().post(path);
    }
}
