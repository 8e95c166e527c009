/*
 * Process-wide singleton that gets a feed's media file onto disk and remembers which feeds have a
 * usable local file. download picks the target file (the proxy cache file for the URL or, for
 * images, a local file from ShareHelper when one exists), starts a FileDownloader task only when
 * that file is missing, and keeps the task id by URL for cancelDownload; an existing file is
 * reported at once through an EmptyDownloadTask. Feed-id/path KeyValue pairs live both in
 * cachedEntries and the DownloadMediaDao table: loadEntries copies the table into memory,
 * addCacheEntry writes to both, and hasCache checks the file and drops stale pairs.
 */
package com.milavia.video.download;

import android.text.TextUtils;
import android.util.Log;

import com.milavia.video.mvp.main.presenter.ShareHelper;
import com.milavia.video.mvp.mainlist.video.cache.FeedProxyCache;
import com.milavia.video.mvp.mainlist.video.cache.ProxyCacheProvider;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.simple.database.dao.provider.DaoProvider;
import com.syvano.Feed;
import com.syvano.KeyValue;
import com.syvano.dao.DownloadMediaDao;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DownloadCache {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile DownloadCache instance = null;
    /**
     * Feed URL to FileDownloader task id; a second download of the same URL overwrites the earlier
     * id.
     */
    private Map<String, Integer> downloadIds = new HashMap<>();

    private DaoProvider<KeyValue> cacheTable = DaoProvider.forClass(DownloadMediaDao.class);

    /**
     * Empty until loadEntries or addCacheEntry fills it, so hasCache returns false for every feed
     * before then.
     */
    private List<KeyValue> cachedEntries = new LinkedList<>();

    private DownloadCache() { }

    public static DownloadCache getInstance() {
        if(instance == null) {
            synchronized (DownloadCache.class) {
                // This second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if(instance == null) {
                    instance = new DownloadCache();
                }
            }
        }

        return instance;
    }

    public void download(Feed feed, DownloadAdapter listener) {
        if(feed != null) {
            FeedProxyCache.getInstance().recordFeed(feed);

            File tmp = null;
            if(feed.isVideo()) {
                tmp = ProxyCacheProvider.getProxyCache().getCacheFile(feed.fileUrl);
            } else if(feed.isImage()) {
                // Images prefer a local file from ShareHelper; a null or absent one falls back to
                // the proxy cache file for the URL.
                tmp = ShareHelper.resolveLocalFile(feed);
                if(tmp == null || !tmp.exists()) {
                    tmp = ProxyCacheProvider.getProxyCache().getCacheFile(feed.fileUrl);
                }
            } else {
                // Any other kind of feed also downloads into the proxy cache file for its URL.
                tmp = ProxyCacheProvider.getProxyCache().getCacheFile(feed.fileUrl);
            }

            Log.e("", "### download cache file : " + tmp + ", url : " + feed.fileUrl);

            final File file = tmp;

            // The network is used only when the resolved file is not on disk; an existing file,
            // however it got there, goes straight to the listener callbacks.
            if((file == null || !file.exists())) {

                // Writes straight to the resolved cache path and asks for up to 100 progress
                // callbacks to the given listener.
                final BaseDownloadTask task = FileDownloader.getImpl().create(feed.fileUrl)
                        .setPath(file.getAbsolutePath())
                        .setCallbackProgressTimes(100)
                        .setListener(listener);
                task.start();
                // Recorded after start so cancelDownload can find the task by URL; only
                // cancelDownload removes it.
                downloadIds.put(feed.fileUrl, task.getId());
            } else { // update view status
                // With no listener, an already existing file produces no callback at all.
                if(listener != null) {
                    // Stub carrying the URL and the existing path, so the listener can read
                    // getPath or getTargetFilePath as after a real download.
                    EmptyDownloadTask finishedTask = new EmptyDownloadTask(feed.fileUrl);
                    finishedTask.setPath(file.getAbsolutePath());
                    // Reports 100 of 100, a full bar, then completion; these numbers are not the
                    // file's byte size.
                    listener.progress(finishedTask, 100, 100);
                    listener.completed(finishedTask);
                }
            }
        }
    }


    /**
     * Stores a feed-id/path pair once: null feeds, empty ids or paths are ignored, as is a pair
     * already in the list by KeyValue.equals; a new pair goes to memory and to the table.
     */
    public final void addCacheEntry(Feed feed, String path) {
        if(feed != null && !TextUtils.isEmpty(feed.id) && !TextUtils.isEmpty(path)) {
            KeyValue item = new KeyValue(feed.id, path);
            if(!cachedEntries.contains(item)) {
                cachedEntries.add(item);

                // save to db
                cacheTable.insert(item);
            }
        }
    }

    /**
     * Pauses the tracked task through FileDownloader and forgets its id; a URL with no tracked
     * task is ignored.
     */
    public final void cancelDownload(String url) {
        if(downloadIds.containsKey(url)) {
            FileDownloader.getImpl().pause(downloadIds.get(url));
            downloadIds.remove(url);
        }
    }

    /**
     * True only if a pair with this feed id exists, compared ignoring case, and its path names a
     * file that exists with non-zero length; null feeds or empty ids give false.
     */
    public boolean hasCache(Feed feed) {
        boolean cached = false;
        if(feed != null && !TextUtils.isEmpty(feed.id)) {
            KeyValue keyValue = null;
            for(KeyValue item : cachedEntries) {
                if(item.key.equalsIgnoreCase(feed.id)) {
                    keyValue = item;
                    break;
                }
            }

            if(keyValue != null && !TextUtils.isEmpty(keyValue.value)) {
                File file = new File(keyValue.value);
                cached = file.exists() && file.length() > 0;

                // A stale pair, such as a deleted or 0-byte file, is removed from memory and from
                // the table by feed_id; a pair with an empty path is neither checked nor removed.
                if(!cached) {
                    cachedEntries.remove(keyValue);
                    cacheTable.delete("feed_id=?", new String[] {keyValue.key});
                }
            }
        }

        return cached;
    }

    /**
     * Appends every table row without clearing the list first, so a second call adds the same rows
     * again.
     */
    public void loadEntries() {
        cachedEntries.addAll(cacheTable.query().list());
    }


    /**
     * Task stub handed to the listener when the file is already cached locally.
     */
    public static class EmptyDownloadTask implements BaseDownloadTask {

        /**
         * The path stays empty until setPath(String) sets it; the other setters return null
         * instead of this.
         */
        private String path;
        private String url;

        public EmptyDownloadTask(String url) {
            // Starts as an empty string so getPath and getTargetFilePath never return null before
            // setPath.
            this.path = "";
            this.url = url;
        }

        @Override
        public BaseDownloadTask setMinIntervalUpdateSpeed(int arg0) {
            return null;
        }

        @Override
        public BaseDownloadTask setPath(String path) {
            // Stores the path and returns this; download calls it before invoking the listener.
            this.path = path;
            return this;
        }

        @Override
        public BaseDownloadTask setPath(String path, boolean pathAsDirectory) {
            return null;
        }

        @Override
        public BaseDownloadTask setListener(FileDownloadListener listener) {
            return null;
        }

        @Override
        public BaseDownloadTask setCallbackProgressTimes(int callbackProgressTimes) {
            return null;
        }

        @Override
        public BaseDownloadTask setCallbackProgressMinInterval(int arg0) {
            return null;
        }

        @Override
        public BaseDownloadTask setCallbackProgressIgnored() {
            return null;
        }

        @Override
        public BaseDownloadTask setTag(Object arg0) {
            return null;
        }

        @Override
        public BaseDownloadTask setTag(int arg0, Object arg1) {
            return null;
        }

        @Override
        public BaseDownloadTask setForceReDownload(boolean arg0) {
            return null;
        }

        @Override
        public BaseDownloadTask setFinishListener(BaseDownloadTask.FinishListener arg0) {
            return null;
        }

        @Override
        public BaseDownloadTask addFinishListener(BaseDownloadTask.FinishListener arg0) {
            return null;
        }

        @Override
        public boolean removeFinishListener(BaseDownloadTask.FinishListener arg0) {
            return false;
        }

        @Override
        public BaseDownloadTask setAutoRetryTimes(int arg0) {
            return null;
        }

        @Override
        public BaseDownloadTask addHeader(String arg0, String arg1) {
            return null;
        }

        @Override
        public BaseDownloadTask addHeader(String arg0) {
            return null;
        }

        @Override
        public BaseDownloadTask removeAllHeaders(String arg0) {
            return null;
        }

        @Override
        public BaseDownloadTask setSyncCallback(boolean arg0) {
            return null;
        }

        @Override
        public BaseDownloadTask setWifiRequired(boolean arg0) {
            return null;
        }

        @Override
        public int ready() {
            return 0;
        }

        @Override
        public BaseDownloadTask.InQueueTask asInQueueTask() {
            return null;
        }

        @Override
        public boolean reuse() {
            return false;
        }

        @Override
        public boolean isUsing() {
            return false;
        }

        @Override
        public boolean isRunning() {
            return false;
        }

        @Override
        public boolean isAttached() {
            return false;
        }

        @Override
        public int start() {
            // Starts nothing and returns 0, since this task is only built when the file is already
            // on disk.
            return 0;
        }

        @Override
        public boolean pause() {
            return false;
        }

        @Override
        public boolean cancel() {
            return false;
        }

        @Override
        public int getId() {
            // Returns 0; this task is never started or stored in downloadIds, so cancelDownload
            // never sees it.
            return 0;
        }

        @Override
        public int getDownloadId() {
            return 0;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public int getCallbackProgressTimes() {
            return 0;
        }

        @Override
        public int getCallbackProgressMinInterval() {
            return 0;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public boolean isPathAsDirectory() {
            return false;
        }

        @Override
        public String getFilename() {
            return null;
        }

        @Override
        public String getTargetFilePath() {
            // Same value as getPath, because the path names the file itself and isPathAsDirectory
            // reports false.
            return path;
        }

        @Override
        public FileDownloadListener getListener() {
            return null;
        }

        @Override
        public int getSoFarBytes() {
            return 0;
        }

        @Override
        public int getSmallFileSoFarBytes() {
            return 0;
        }

        @Override
        public long getLargeFileSoFarBytes() {
            return 0;
        }

        @Override
        public int getTotalBytes() {
            return 0;
        }

        @Override
        public int getSmallFileTotalBytes() {
            return 0;
        }

        @Override
        public long getLargeFileTotalBytes() {
            return 0;
        }

        @Override
        public int getSpeed() {
            return 0;
        }

        @Override
        public byte getStatus() {
            // Status stays 0, so the completed callback, not getStatus, marks the finished state.
            return 0;
        }

        @Override
        public boolean isForceReDownload() {
            return false;
        }

        @Override
        public Throwable getEx() {
            return null;
        }

        @Override
        public Throwable getErrorCause() {
            return null;
        }

        @Override
        public boolean isReusedOldFile() {
            return false;
        }

        @Override
        public Object getTag() {
            return null;
        }

        @Override
        public Object getTag(int arg0) {
            return null;
        }

        @Override
        public boolean isContinue() {
            return false;
        }

        @Override
        public boolean isResuming() {
            return false;
        }

        @Override
        public String getEtag() {
            return null;
        }

        @Override
        public int getAutoRetryTimes() {
            return 0;
        }

        @Override
        public int getRetryingTimes() {
            return 0;
        }

        @Override
        public boolean isSyncCallback() {
            return false;
        }

        @Override
        public boolean isLargeFile() {
            return false;
        }

        @Override
        public boolean isWifiRequired() {
            return false;
        }
    }
}
