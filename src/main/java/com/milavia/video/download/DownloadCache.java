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

/**
 * Singleton that tracks running download ids by URL, plus feed-id to path entries mirrored in the
 * DownloadMediaDao table.
 */
public class DownloadCache {

    private static DownloadCache instance = null;
    private Map<String, Integer> downloadIds = new HashMap<>();

    private DaoProvider<KeyValue> cacheTable = DaoProvider.forClass(DownloadMediaDao.class);

    private List<KeyValue> cachedEntries = new LinkedList<>();

    private DownloadCache() { }

    public static DownloadCache getInstance() {
        // Double-checked creation: the lock is taken only while the instance is still null.
        if(instance == null) {
            synchronized (DownloadCache.class) {
                if(instance == null) {
                    instance = new DownloadCache();
                }
            }
        }

        return instance;
    }

    public void download(Feed feed, DownloadAdapter listener) {
        if(feed != null) {
            // The feed is recorded before any cache lookup or download starts.
            FeedProxyCache.getInstance().recordFeed(feed);

            File tmp = null;
            if(feed.isVideo()) {
                // Videos use the proxy cache file for their URL.
                tmp = ProxyCacheProvider.getProxyCache().getCacheFile(feed.fileUrl);
            } else if(feed.isImage()) {
                // Images prefer the locally resolved file and fall back to the proxy cache file
                // when it is absent.
                tmp = ShareHelper.resolveLocalFile(feed);
                if(tmp == null || !tmp.exists()) {
                    tmp = ProxyCacheProvider.getProxyCache().getCacheFile(feed.fileUrl);
                }
            }

            Log.e("", "### download cache file : " + tmp + ", url : " + feed.fileUrl);

            final File file = tmp;

            // The download starts only when no existing file was found.
            if((file == null || !file.exists())) {

                final BaseDownloadTask task = FileDownloader.a().a(feed.fileUrl)
                        .a(file.getAbsolutePath())
                        .a(100)
                        .a(listener);
                task.c();
                // The id is stored under the URL so cancelDownload can find it; a second download
                // of the same URL replaces the earlier id.
                downloadIds.put(feed.fileUrl, task.e());
            } else { // update view status
                if(listener != null) {
                    // The file already exists: a stub task reports 100 of 100 and then completion,
                    // so views show the finished state without a network request.
                    EmptyDownloadTask steamTask = new EmptyDownloadTask(feed.fileUrl);
                    steamTask.a(file.getAbsolutePath());
                    listener.b(steamTask, 100, 100);
                    listener.a(steamTask);
                }
            }
        }
    }


    /**
     * An entry is added only when an equal one is not already listed, and the memory list and the
     * table are kept in step.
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
     * An unknown URL is ignored; a cancelled URL is forgotten.
     */
    public final void cancelDownload(String url) {
        if(downloadIds.containsKey(url)) {
            FileDownloader.a().a(downloadIds.get(url));
            downloadIds.remove(url);
        }
    }

    /**
     * The feed id is matched case-insensitively. An entry whose file is missing or empty is
     * removed from both the list and the table.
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

                if(!cached) {
                    cachedEntries.remove(keyValue);
                    cacheTable.delete("feed_id=?", new String[] {keyValue.key});
                }
            }
        }

        return cached;
    }

    /**
     * Appends the table rows to the list, so calling this twice duplicates the entries.
     */
    public void loadEntries() {
        cachedEntries.addAll(cacheTable.query().list());
    }


    /**
     * Task stub handed to the listener when the file is already cached locally.
     */
    public static class EmptyDownloadTask implements BaseDownloadTask {

        /**
         * The path stays empty until a(String) sets it; a() and the other setters return null
         * instead of this.
         */
        private String path;
        private String url;

        public EmptyDownloadTask(String url) {
            this.path = "";
            this.url = url;
        }

        @Override
        public c_2 a() {
            return null;
        }

        @Override
        public BaseDownloadTask a(int callbackProgressTimes) {
            return null;
        }

        @Override
        public BaseDownloadTask a(FileDownloadListener listener) {
            return null;
        }

        @Override
        public BaseDownloadTask a(String path) {
            // The only setter that stores its value and returns the task, which the cached path
            // relies on.
            this.path = path;
            return this;
        }

        @Override
        public boolean b() {
            return false;
        }

        @Override
        public int c() {
            return 0;
        }

        @Override
        public boolean d() {
            return false;
        }

        @Override
        public int e() {
            return 0;
        }

        @Override
        public String f() {
            return url;
        }

        @Override
        public int g() {
            return 0;
        }

        @Override
        public int h() {
            return 0;
        }

        @Override
        public String i() {
            return path;
        }

        @Override
        public boolean j() {
            return false;
        }

        @Override
        public String k() {
            return null;
        }

        @Override
        public String l() {
            return null;
        }

        @Override
        public FileDownloadListener m() {
            return null;
        }

        @Override
        public int n() {
            return 0;
        }

        @Override
        public long o() {
            return 0;
        }

        @Override
        public int p() {
            return 0;
        }

        @Override
        public long q() {
            return 0;
        }

        @Override
        public byte r() {
            return 0;
        }

        @Override
        public boolean s() {
            return false;
        }

        @Override
        public Throwable t() {
            return null;
        }

        @Override
        public Object u() {
            return null;
        }

        @Override
        public int v() {
            return 0;
        }

        @Override
        public int w() {
            return 0;
        }

        @Override
        public boolean x() {
            return false;
        }

        @Override
        public boolean y() {
            return false;
        }

        @Override
        public boolean z() {
            return false;
        }
    }
}
