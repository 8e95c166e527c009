/*
 * Builds the list of local video folders on a background thread and posts it on EventBus as
 * VideoFolder events. startScan loads the folder definitions from LocalVideoConfig and reads the
 * cached LocalVideo rows. ScanThread then fills the folders from that cache and posts them with
 * false. Next it walks external storage for .mp4, .mov and .3gp files, reads each file's metadata,
 * assigns the file to a folder, rewrites the cache table and posts again with true. The folders,
 * scannedFiles and the scanning flag are shared between the calling thread and ScanThread, and
 * scanning keeps a second scan from starting while one is running.
 */
package com.milavia.video.mvp.main.videolist.localvideo;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.milavia.video.base.BasePresenter;
import com.milavia.video.config2.LocalVideoConfig;
import com.milavia.video.mvp.main.videolist.localvideo.model.VideoFolder;
import com.milavia.video.mvp.main.videolist.status.scanner.WhatsAppStatusScanner;
import com.milavia.video.utils.DeviceInfo;
import com.simple.database.callback.DataCallback;
import com.simple.database.dao.provider.DaoProvider;
import com.syvano.dao.LocalVideoDao;
import com.syvano.events.EventTracker;
import com.syvano.localvideo.LocalVideo;
import com.syvano.localvideo.LocalVideoFolder;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class LocalVideoPresenter extends BasePresenter<Object> {
    /**
     * Video files found in the current scan; the list is cleared at the start of each scan and
     * filled through addVideoFile, which skips duplicates.
     */
    private final List<File> scannedFiles = new LinkedList<File>();
    /**
     * Folder definitions from LocalVideoConfig; ScanThread adds videos to them, and every
     * VideoFolder event carries this list.
     */
    private List<LocalVideoFolder> folders = new LinkedList<LocalVideoFolder>();

    private DaoProvider<LocalVideo> videoDao = DaoProvider.forClass(LocalVideoDao.class);

    /**
     * Volatile, so the scan thread's reset in finally is seen by other threads that call
     * startScan.
     */
    private volatile boolean scanning = false;

    /**
     * Uses SystemClock.currentThreadTimeMillis, which counts the calling thread's CPU time rather
     * than wall time, so start must come from the same clock on the same thread.
     */
    private Bundle buildScanStats(long start) {
        Bundle scanStats = new Bundle();
        long timeSpent = SystemClock.currentThreadTimeMillis() - start;
        long totalSize = DeviceInfo.getTotalStorageSize();
        scanStats.putLong("time_millis", timeSpent);
        scanStats.putLong("storage_byte_size", totalSize);

        Log.e("", "### scan complete local video folder duration: " + timeSpent);
        Log.e("", "### scan storage byte size: " + totalSize);
        return scanStats;
    }

    /**
     * Returns the first folder that contains the file and otherwise falls back to the last folder;
     * it returns null only when there are no folders. For example, with folders [A, B] and a file
     * in neither, B is returned.
     */
    private LocalVideoFolder findFolder(String path) {
        LocalVideoFolder result = null;
        for (LocalVideoFolder localFolder : folders) {
            if (localFolder.containsFile(new File(path))) {
                result = localFolder;
                break;
            }
        }
        if (result == null && folders.size() > 0) {
            result = folders.get(folders.size() - 1);
        }
        return result;
    }

    /**
     * Synchronized so the contains check and the add are not interleaved; contains on a LinkedList
     * is linear in the number of files found so far.
     */
    private synchronized void addVideoFile(File pathname) {
        if (isVideoFile(pathname) && !scannedFiles.contains(pathname)) {
            scannedFiles.add(pathname);
        }
    }

    private void loadFolders(Context context) {
        // Clearing first stops the config folders from being appended a second time on a later
        // scan.
        folders.clear();
        folders.addAll(LocalVideoConfig.getInstance(context).getApps());
    }

    private class ScanThread extends Thread {
        /**
         * Cached rows read by startScan; if this is null, no cached result is posted before the
         * fresh scan.
         */
        private final List<LocalVideo> cachedVideos;

        public ScanThread(List<LocalVideo> videos) {
            cachedVideos = videos;
        }

        @Override
        public void run() {
            // The flag is cleared in finally, so an early return or an exception still lets later
            // scans run.
            scanning = true;
            try {
                // 先展示上次扫描的缓存
                loadCachedVideos(cachedVideos);

                // 再更新缓存
                scannedFiles.clear();
                // The clock starts after the cache has been posted, so the reported scan time
                // excludes it.
                final long start = SystemClock.currentThreadTimeMillis();
                File sdcard = Environment.getExternalStorageDirectory();
                List<File> storages = new ArrayList<File>();
                // listFiles returns null when the storage root cannot be listed, and Arrays.asList
                // then throws. The catch posts the folders with true and ends the scan, and the
                // finally still clears scanning.
                try {
                    storages = Arrays.asList(sdcard.listFiles());
                } catch (Throwable e) {
                    EventBus.getDefault().post(new VideoFolder(folders, true));
                    return;
                }
                // An empty storage root skips both scanning and parsing, so saveFolders does not
                // run and the cache table is left as it was, while a count of 0 is still reported
                // and the folders are still posted.
                if (storages != null && storages.size() > 0) {
                    long t1 = System.currentTimeMillis();
                    for (File file : storages) {
                        scanDirectory(file);
                    }
                    long t2 = System.currentTimeMillis();
                    Log.e("", "### scan takes : " + (t2 - t1) + ", count : " + scannedFiles.size());
                    t1 = System.currentTimeMillis();
                    parseVideos();
                    t2 = System.currentTimeMillis();
                    Log.e("", "### parse duration : " + (t2 - t1));
                }
                Bundle stats = new Bundle();
                stats.putInt("count", scannedFiles.size());
                EventTracker.track("local_video_scan_result", stats);

                Bundle scanStats = buildScanStats(start);
                EventTracker.track("local_video_scan_time", scanStats);

                VideoFolder vf = new VideoFolder(folders, true);
                EventBus.getDefault().post(vf);
            } finally {
                scanning = false;
            }
        }

        private void parseVideos() {
            // Files are sorted with the status scanner's modified-time comparator before parsing,
            // so videos reach their folders in that order.
            Collections.sort(scannedFiles, new WhatsAppStatusScanner.ModifiedTimeComparator());
            for (File file : scannedFiles) {
                // A new retriever is made for each file and released in finally, whether parsing
                // succeeds or not.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(file.getAbsolutePath());
                    String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // A missing duration makes Long.valueOf throw; the catch logs the error and
                    // skips the file, so no such file reaches a folder.
                    long duration = Long.valueOf(durationStr);
                    String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

                    int height = 0;
                    int width = 0;
                    int rotation = 0;

                    if (!TextUtils.isEmpty(widthStr) && !"null".equalsIgnoreCase(widthStr)) {
                        width = Integer.valueOf(widthStr);
                    }
                    if (!TextUtils.isEmpty(heightStr) && !"null".equalsIgnoreCase(heightStr)) {
                        height = Integer.valueOf(heightStr);
                    }
                    // Rotation is read only on API 17 and up; on older devices rotation stays 0
                    // and the dimensions are stored unswapped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        String rotationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                        if (!TextUtils.isEmpty(rotationString) && !"null".equalsIgnoreCase(rotationString)) {
                            rotation = Integer.valueOf(rotationString);
                        }
                    }
                    // Files with a zero or negative duration are dropped, as are files when no
                    // folder exists at all.
                    if (duration > 0) {
                        LocalVideoFolder folder = findFolder(file.getAbsolutePath());
                        if (folder != null) {
                            LocalVideo localVideo = new LocalVideo(file.getAbsolutePath(), duration);
                            // A quarter or three-quarter turn swaps width and height, e.g.
                            // 1920x1080 with rotation 90 is stored as 1080 wide and 1920 high.
                            if (rotation % 180 != 0) {
                                localVideo.width = height;
                                localVideo.height = width;
                            } else {
                                localVideo.width = width;
                                localVideo.height = height;
                            }
                            folder.addVideo(localVideo, false);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    try {
                        retriever.release();
                    } catch (java.io.IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The cache table is rewritten only after a full parse, from the folder contents,
            // which also include the cached videos loaded earlier in this run.
            saveFolders();
        }

        /**
         * Recurses depth-first into every subdirectory, and a directory whose listFiles returns
         * null is skipped. Files at any depth go to addVideoFile, which filters them by extension.
         */
        private void scanDirectory(File sourceFile) {
            if (sourceFile != null) {
                if (sourceFile.isDirectory()) {
                    File[] files = sourceFile.listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            File item = files[i];
                            if (item.isDirectory()) {
                                scanDirectory(item);
                            } else {
                                addVideoFile(item);
                            }
                        }
                    }
                } else {
                    addVideoFile(sourceFile);
                }
            }
        }

        /**
         * Cache entries whose file no longer exists are skipped, so deleted videos are already
         * missing from the first post.
         */
        private void loadCachedVideos(List<LocalVideo> videos) {
            if (videos != null) {
                long start = SystemClock.currentThreadTimeMillis();
                Log.e("", "### cache local video count : " + videos.size());
                for (LocalVideo video : videos) {
                    LocalVideoFolder folder = findFolder(video.getPath());
                    if (folder != null && video.file.exists()) {
                        folder.addVideo(video, true);
                    }
                }
                Bundle readyTimeBundle = new Bundle();
                long readyTimeMillis = SystemClock.currentThreadTimeMillis() - start;
                readyTimeBundle.putLong("time_millis", readyTimeMillis);
                EventTracker.track("local_video_ready_time", readyTimeBundle);

                Log.e("", "### parse ready local video folder duration: " + readyTimeMillis);
                // Posted with false, while the posts after scanning use true, so subscribers can
                // tell the cached result from the fresh one.
                EventBus.getDefault().post(new VideoFolder(folders, false));
            }
        }

        private void saveFolders() {
            // All rows are deleted first, so the table ends up holding exactly the videos of the
            // non-empty folders.
            videoDao.getDao().deleteAll();
            for (LocalVideoFolder folder : folders) {
                if (folder != null && folder.getVideoCount() > 0) {
                    videoDao.insertAll(folder.getVideos());
                }
            }
        }
    }

    /**
     * Matches on the lower-cased extension only, so "CLIP.MP4" counts too; file content is not
     * checked here, but parseVideos later drops files without a readable duration.
     */
    private static boolean isVideoFile(File file) {
        return file != null
                && (file.getName().toLowerCase().endsWith(".mp4") || file.getName().toLowerCase().endsWith(".mov")
                || file.getName().toLowerCase().endsWith(".3gp"));
    }

    public void startScan(Context context) {
        // Scans only when local video is enabled in config and no scan is running, as the folders
        // are shared with the scan thread; the application context is used so no activity is held
        // by the folders.
        if (context == null || scanning || !LocalVideoConfig.getInstance(context).isEnabled()) {
            return;
        }
        loadFolders(context.getApplicationContext());

        videoDao.load(new DataCallback<List<LocalVideo>>() {
            @Override
            public void onLoaded(List<LocalVideo> value) {
                // Skips starting a scan while one is running; the flag is set here on the main
                // thread, where every callback runs, so two callbacks cannot both start one.
                if (!scanning) {
                    scanning = true;
                    new ScanThread(value).start();
                }
            }
        });
    }

    /**
     * Same rewrite as ScanThread.saveFolders, but callable from outside the thread; it reads
     * folders without a lock, so a call made during a scan writes whatever has been added so far.
     */
    public void saveFolders() {
        videoDao.getDao().deleteAll();
        for (LocalVideoFolder folder : folders) {
            if (folder != null && folder.getVideoCount() > 0) {
                videoDao.insertAll(folder.getVideos());
            }
        }
    }
}
