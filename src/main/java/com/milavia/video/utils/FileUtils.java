package com.milavia.video.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.milavia.video.download.DownloadCache;
import com.milavia.video.mvp.mainlist.video.cache.ProxyCacheProvider;
import com.syvano.Feed;

import java.io.File;

public class FileUtils {

    /**
     * A path that is not an http(s) URL is taken as a file on this device.
     */
    public static boolean isLocalFile(String path) {
        // Anything starting with "http" counts as remote, https included. Null or empty is never
        // local.
        return !TextUtils.isEmpty(path) && !path.startsWith("http");
    }

    public static boolean exists(String path) {
        // Remote URLs never report as existing.
        return isLocalFile(path) && new File(path).exists();
    }

    /**
     * Records the saved file of the feed (its local path, or the proxy cache file a remote feed was
     * downloaded into) so the feed shows as downloaded, and lets the media scanner pick it up.
     */
    public static void onFeedDownloaded(Context context, Feed feed) {
        // A remote feed maps to its proxy cache file, so this must run after the download has
        // finished.
        File file = isLocalFile(feed.fileUrl) ? new File(feed.fileUrl)
                : ProxyCacheProvider.getProxyCache().getCacheFile(feed.fileUrl);
        DownloadCache.getInstance().addCacheEntry(feed, file.getAbsolutePath());
        // Asks the media scanner to index the file so gallery apps can see it.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
