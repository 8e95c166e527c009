package com.milavia.video.mvp.main.videolist.status.scanner;

import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.milavia.video.download.DownloadCache;
import com.milavia.video.mvp.main.videolist.FeedsPresenter.FeedsView;
import com.milavia.video.mvp.main.videolist.status.StatusTagPresenter.StatusTagView;
import com.milavia.video.utils.ListUtils;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.syvano.CateTag;
import com.syvano.Feed;
import com.syvano.FeedCategory;
import com.syvano.events.EventTracker;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WhatsAppStatusScanner implements StatusScanner {

    private static String statusDir = "";

    static {
        statusDir = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses";
        Log.e("", "### whatsapp status media : " + statusDir);
    }

    private final WeakReference<FeedsView> viewRef;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // The scan thread adds while the main thread clears, so every call on the list is synchronized.
    private final List<Feed> feeds = Collections.synchronizedList(new ArrayList<Feed>());
    boolean scanDone = false;
    private volatile boolean scanning = false;

    public WhatsAppStatusScanner(FeedsView view) {
        this.viewRef = new WeakReference<FeedsView>(view);
    }

    private Feed buildFeed(File file) {
        Feed feed = Feed.create();
        feed.type = "video";
        feed.fileUrl = file.getAbsolutePath();
        feed.shareUrl = "http://www.shortclips.example/m/";
        feed.id = feed.fileUrl;
        feed.category = new FeedCategory();
        feed.category.addTag(new CateTag("-1","-1"));
        return feed;
    }

    private void postFeed(final Feed feed) {
        if(hasView()) {
            // Delivery runs on the main thread; the view is looked up again there because the weak
            // reference may have cleared after the check.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    FeedsView srcView = viewRef.get();
                    if (srcView instanceof StatusTagView) {
                        StatusTagView view = (StatusTagView) srcView;
                        view.onWhatsAppFeedAdded(feed);
                    }
                }
            });
        }
    }

    private void processFiles(List<File> files) {
        for(File f : files) {
            Feed feed = buildFeed(f);
            // Feeds are compared as Feed objects; the id is the absolute path, so a rescan into a
            // non-empty list skips files already added.
            if(feeds.contains(feed)) {
                continue;
            }
            ImageSize size = resolveVideoSize(f);
            // Files whose size could not be read stay at 0x0 and are dropped, so the reported
            // count may be lower than the number of files.
            if(size.getWidth() > 0 && size.getHeight() > 0) {
                feed.width = size.getWidth();
                feed.height = size.getHeight();
                feeds.add(feed);
                // the first five feeds are delivered as a list, later ones one by one
                if (!scanDone && feeds.size() == 5) {
                    postFeedList();
                }
                if (!scanDone && feeds.size() > 5) {
                    postFeed(feed);
                }
            }
        }
        Bundle bundle = new Bundle();
        // The count is tracked once per scan, after every file is processed.
        bundle.putInt("count",feeds != null ? feeds.size() : 0);
        EventTracker.track("status_count",bundle);
    }

    private ImageSize resolveVideoSize(File file) {
        long begin = System.currentTimeMillis();
        int width = 0;
        int height =  0;
        int rotateDegree = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            // A missing width or height throws here; the catch keeps any value already read, so a
            // half-read size becomes 0 and is dropped.
            width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                String rotate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                rotateDegree = Integer.valueOf(rotate);
            }
        } catch(Throwable throwable){
            throwable.printStackTrace();
            Log.e("","### resolveVideoSize Throwable : " +throwable);
        }  finally {
            // Runs even after a failure so the native retriever is always released.
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        // a video turned by a quarter or three quarters reports its dimensions swapped
        return rotateDegree % 180 != 0 ? new ImageSize(height, width) : new ImageSize(width, height);
    }

    private void scanFiles() {
        File dir = new File(statusDir);
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String name = pathname.getName().toLowerCase();
                return name.endsWith(".mp4");
            }
        });
        if(files != null) {
            // The 200 cap only feeds this check; every matching file is still processed below.
            int min = Math.min(files.length, 200);
            // True when the folder holds five files or fewer; then the whole list is posted once
            // after processing instead of at the fifth feed.
            scanDone = min <= 5;
            List<File> fileList = Arrays.asList(files);
            Collections.sort(fileList, new ModifiedTimeComparator());
            processFiles(fileList);
        }
        // Fewer than five readable feeds were never posted as the first page, so they go now.
        if(scanDone || (files != null && feeds.size() < 5)) {
            postFeedList();
        }
    }

    private void postFeedList() {
        if(hasView()) {
            // A copy is posted, so the view never touches the list the scanner thread adds to.
            final List<Feed> page = new ArrayList<>(feeds);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The view is looked up again here, as the weak reference may have cleared
                    // after the check.
                    FeedsView view = viewRef.get();
                    if (view != null) {
                        view.onDataLoaded(page,false);
                    }
                }
            });
        }
    }

    private boolean hasView() {
        return viewRef != null && viewRef.get() != null;
    }


    @Override
    public void clear() {
        feeds.clear();
        // Drops any feed posts not yet run, so a cleared list is not refilled by queued callbacks,
        // and the view, so a scan still running posts nothing more.
        mainHandler.removeCallbacksAndMessages(null);
        viewRef.clear();
    }

    @Override
    public void startScan(String key) {
        // A non-empty list is reused as is; only an empty one starts a new scan thread, and none
        // while a scan runs.
        if(ListUtils.isNotEmpty(feeds)) {
            postFeedList();
        }else if(!scanning){
            scanning = true;
            Thread thread = new Thread("whatsapp_media_scanner"){
                @Override
                public void run() {
                    try {
                        scanFiles();
                        DownloadCache.getInstance().loadEntries();
                    } finally {
                        scanning = false;
                    }
                }
            };
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
        }
    }

    public static final class ModifiedTimeComparator implements Comparator<File> {
        private int compareLong(long a, long b) {
            return a < b ? -1 : a == b ? 0 : 1;
        }

        // newest files first
        public int compareModified(File a, File b) {
            // Arguments are swapped so larger modification times sort first.
            return this.compareLong(b.lastModified(), a.lastModified());
        }

        @Override public int compare(File a, File b) {
            return this.compareModified(a, b);
        }
    }
}
